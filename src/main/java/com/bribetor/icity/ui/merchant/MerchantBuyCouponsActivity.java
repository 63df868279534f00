/*
 * Shows one merchant coupon, lets a logged-in user pick a quantity, and hands the order to the
 * payment screen. onCreate and onResume each start getCouponInfoTask, whose result replaces
 * couponResultMap and posts message 1 to mHandler, which runs initData to fill the views, cap the
 * quantity and turn prices from hundredths into units. The buy button either opens login or runs
 * getCouponBuyCheckInfoTask, whose allowed count reaches message 2; that either reloads the coupon
 * or calls payMoney, which builds a JSON order and starts IcityPayActivity. onActivityResult
 * chains the screens: after login it reloads, after payment it opens the success screen, and after
 * the success screen it finishes. Every AsyncTask registers itself in runningTasks so onDestroy
 * can cancel whatever is still in flight.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 优惠券购买
 *
 */
public class MerchantBuyCouponsActivity extends BaseActivity {

    /**
     * Sent as the "from" extra to the login and pay-success screens so they can tell who opened
     * them.
     */
    public static final String JUMP_FROM = "mechantcouponsInfo";

    /**
     * Request codes; onActivityResult reacts only when the result code equals the request code it
     * was started with.
     */
    public static final int LOGIN_RESULT = 10002;
    public static final int PAY_RESULT = 10001;
    public static final int PAY_SUCCESS = 20001;
    private LayoutInflater mInflater;
    private ScrollView scrollView;
    private ImageView couponImg;
    private TextView centerTitle;
    private TextView couponName;
    private TextView merchantNameTextView;
    private RelativeLayout numPlusBtn;
    private RelativeLayout numReduceBtn;
    private TextView couponNum;
    private TextView couponBuyLimit;
    private TextView couponExpiryDate;
    private NoScrollListView serviceInfoListView;
    private CouponServiceInfoAdapter couponServiceInfoAdapter;
    private NoScrollListView ruleListView;
    private CouponRuleInfoAdapter couponRuleInfoAdapter;

    private TextView priceNowTextView;
    private TextView priceOldTextView;
    private RelativeLayout couponBuyBtn;
    private RelativeLayout bottomFrame;
    private RelativeLayout couponCountFrame;
    private RelativeLayout couponCountOutFrame;
    private TextView errorInfoTextView;

    //当前价格
    private BigDecimal priceNow;
    //原价
    private BigDecimal priceOld;
    /**
     * Upper bound for the plus button, set from can_buy_count in initData; while it is 0 (before
     * any load) the plus button does nothing.
     */
    private int maxBuyNum = 0;
    /**
     * Allowed count returned by the purchase check, compared in message 2 with couponNumInteger.
     */
    private int iCanBuyCount = 0;
    /**
     * Chosen quantity, kept at least 1 by the minus button and at most maxBuyNum by the plus
     * button, and reset to 1 on every reload.
     */
    private int couponNumInteger;

    private String from;
    private String couponId;
    private String merchantName;
    /**
     * Latest "data" object from the coupon query; stays null until the first successful load, and
     * the handler relies on that to skip initData.
     */
    private Map<String, Object> couponResultMap;
    private int screenHeight;
    private int screenWidth;
    private BaseActivity context;
    /**
     * Tasks started but not yet finished; each task adds itself in onPreExecute and removes itself
     * in onPostExecute.
     */
    private final List<AsyncTask<String, Void, Map<String, Object>>> runningTasks = new ArrayList<AsyncTask<String, Void, Map<String, Object>>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_buy_coupons_layout);
        context = MerchantBuyCouponsActivity.this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // Default quantity shown before any data arrives.
        couponNumInteger = 1;
        from = getIntent().getStringExtra("from");
        couponId = getIntent().getStringExtra("couponId");
        merchantName = getIntent().getStringExtra("merchantName");
        // finish() does not return from onCreate, so initView and the load below still run in this
        // case.
        if ("".equals(couponId)) {
            finish();
        }
        initView();

        new getCouponInfoTask().execute();
    }

    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        couponImg = (ImageView) findViewById(R.id.coupon_img);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        couponName = (TextView) findViewById(R.id.coupon_name);
        merchantNameTextView = (TextView) findViewById(R.id.merchant_name);
        numPlusBtn = (RelativeLayout) findViewById(R.id.plus);
        numReduceBtn = (RelativeLayout) findViewById(R.id.reduce);
        couponNum = (TextView) findViewById(R.id.coupon_num);
        couponBuyLimit = (TextView) findViewById(R.id.buy_limit);
        couponExpiryDate = (TextView) findViewById(R.id.expiry_date);


        serviceInfoListView = (NoScrollListView) findViewById(R.id.service_info_list);
        ruleListView = (NoScrollListView) findViewById(R.id.rule_list);
        priceNowTextView = (TextView) findViewById(R.id.coupon_pirce_now);
        priceOldTextView = (TextView) findViewById(R.id.coupon_pirce_old);
        couponBuyBtn = (RelativeLayout) findViewById(R.id.coupon_buy_btn);
        couponCountFrame = (RelativeLayout) findViewById(R.id.coupon_count_frame);
        couponCountOutFrame = (RelativeLayout) findViewById(R.id.coupon_count_out_frame);
        errorInfoTextView = (TextView) findViewById(R.id.error_info);
        bottomFrame = (RelativeLayout) findViewById(R.id.bottom_frame);
        // Hidden until initData finds the coupon can still be bought.
        bottomFrame.setVisibility(View.GONE);

        centerTitle.setText("优惠券");

        couponNum.setText(couponNumInteger + "");
        numPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example with maxBuyNum 3: taps move the count 1→2→3 and further taps are
                // ignored.
                if (couponNumInteger < maxBuyNum) {
                    couponNumInteger = couponNumInteger + 1;
                    couponNum.setText(couponNumInteger + "");
                    // Totals shown are recomputed from the per-unit prices each time the count
                    // changes.
                    setPrice();
                }
            }
        });
        numReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count never drops below 1, so the total is never zero for a buyable coupon.
                if (couponNumInteger > 1) {
                    couponNumInteger = couponNumInteger - 1;
                    couponNum.setText(couponNumInteger + "");
                    setPrice();
                }
            }

        });
        couponBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A blank user id is treated as logged out; the login screen returns through
                // LOGIN_RESULT.
                if (StringHelper.isBlank(getUserId_2())) {
                    toLoginWithBack(context);
                } else { //已经是登录状态
                    // The server re-checks the allowed count before paying; the answer is handled
                    // by message 2 in mHandler.
                    new getCouponBuyCheckInfoTask().execute();
                }
            }
        });
    }

    /**
     * 掉支付页
     */
    private void payMoney() {
        Map<String, Object> reqMap = new HashMap<String, Object>();
        // Requires a user id of at least 27 characters, since substring throws otherwise; the
        // order id is the millisecond timestamp followed by the id from index 27 on.
        String orderID = TimeHelper.getCurrentCompactTimeToMillisecond() + getUserId_2().substring(27);  //订单号
        BigDecimal price2 = new BigDecimal(StringHelper.convertToString(couponResultMap.get("COUPONS_PRICE")));
        // COUPONS_PRICE is in hundredths; dividing by 100 always gives an exact BigDecimal, so no
        // rounding mode is needed, e.g. "1250" becomes 12.5 and 3 coupons total 37.5.
        price2 = price2.divide(new BigDecimal(100));

        BigDecimal totalAmount = price2.multiply(new BigDecimal(couponNumInteger));
        String img = StringHelper.convertToString(couponResultMap.get("CUOPONS_IMG"));

        // A coupon without its own image falls back to the configured share image.
        if(img == null || "".equals(img)) {
            img = Configuration.getShareImg();
        }
        reqMap.put("merchant_id", StringHelper.convertToString(couponResultMap.get("COUPONS_MERCHANTID")));
        reqMap.put("order_id", orderID);
        reqMap.put("goods_id", StringHelper.convertToString(couponResultMap.get("COUPONS_KEY")));
        reqMap.put("goods_name", StringHelper.convertToString(couponResultMap.get("COUPONS_NAME")));
        reqMap.put("goods_des", StringHelper.convertToString(couponResultMap.get("COUPONS_CONTENT")));
        reqMap.put("goods_img", img);
        reqMap.put("goods_type", "1");
        reqMap.put("goods_num", couponNumInteger + "");
        // Price and total go in as BigDecimal values and are serialized by JSONUtil with the rest
        // of the map.
        reqMap.put("goods_price", price2);
        reqMap.put("total_amount", totalAmount);
        reqMap.put("order_url", "http://www.shop-portal.example");
        reqMap.put("notify_url", "http://www.shop-portal.example");


        String params = JSONUtil.writeMapJSON(reqMap);
        Intent intent = new Intent();
        intent.putExtra("params", params);
        intent.putExtra("isEncryption", "0");
        intent.setClass(context, IcityPayActivity.class);
        // The payment outcome comes back in onActivityResult under PAY_RESULT.
        startActivityForResult(intent, PAY_RESULT);
    }

    private void initData() {
        final ViewGroup.LayoutParams lp = couponImg.getLayoutParams();
        lp.width = screenWidth;
        // Banner keeps a 375:180 aspect ratio with integer division, e.g. width 1080 gives height
        // 1080*180/375 = 518.
        lp.height = lp.width * 180 / 375;
        couponImg.setLayoutParams(lp);
        String imageUrl = StringHelper.convertToString(couponResultMap.get("CUOPONS_IMG"));
        if (StringUtils.isNotBlank(imageUrl)) {
            Glide.with(context).load(imageUrl).placeholder(R.drawable.merchant_banner_default_img)
                    .error(R.drawable.merchant_banner_default_img).crossFade(500).into(couponImg);
        } else {
            Glide.with(context).load(R.drawable.merchant_banner_default_img)
                    .crossFade(500).into(couponImg);
        }

        couponName.setText(StringHelper.convertToString(couponResultMap.get("COUPONS_NAME")));
        merchantNameTextView.setText(merchantName);
        String canBuyCount = StringHelper.convertToString(couponResultMap.get("can_buy_count"));
        // A count of "0" shows the sold-out frame with the server's tip, hides the buy bar and
        // zeroes both prices so setPrice prints 0.00.
        if ("0".equals(canBuyCount)) {
            couponCountFrame.setVisibility(View.GONE);
            couponCountOutFrame.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.GONE);
            errorInfoTextView.setText(StringHelper.convertToString(couponResultMap.get("tip")));
            priceNow = new BigDecimal(0);
            priceOld = new BigDecimal(0);
        } else {
            couponCountFrame.setVisibility(View.VISIBLE);
            couponCountOutFrame.setVisibility(View.GONE);
            bottomFrame.setVisibility(View.VISIBLE);
            maxBuyNum = StringHelper.convertToInt(canBuyCount);
            //计算支付价格
            BigDecimal price1 = new BigDecimal(StringHelper.convertToString(couponResultMap.get("COUPONS_PRICE")));
            BigDecimal price2 = new BigDecimal(StringHelper.convertToString(couponResultMap.get("COUPONS_COST_PRICE")));
            // Server prices are in hundredths, e.g. 1990 becomes 19.9 and is printed as "¥19.90"
            // by the 0.00 pattern.
            priceNow = price1.divide(new BigDecimal(100));
            priceOld = price2.divide(new BigDecimal(100));
            DecimalFormat df = new DecimalFormat("0.00");
            String p1 = df.format(priceNow);
            String p2 = df.format(priceOld);
            priceNowTextView.setText("¥" + p1);
            priceOldTextView.setText("原价¥" + p2);

        }
        // Both COUPONS_BUY_LIMIT and SURP must convert to integer strings, or parseInt throws
        // NumberFormatException here.
        int maxBuyNumTemp = Integer.parseInt(StringHelper.convertToString(couponResultMap.get("COUPONS_BUY_LIMIT")));
        int SURP = Integer.parseInt(StringHelper.convertToString(couponResultMap.get("SURP")));
        // A limit of 0 or less means no per-account cap, so only the remaining stock is shown.
        if (maxBuyNumTemp <= 0) {
            couponBuyLimit.setText("剩余" + SURP + "份");
        } else {
            couponBuyLimit.setText("每个账号最多购买" + maxBuyNumTemp + "份,剩余" + SURP + "份");
        }
        // Each reload resets the quantity to 1, so a count chosen against an older limit is
        // discarded.
        couponNumInteger = 1;
        couponNum.setText(couponNumInteger + "");
        setPrice();

        couponExpiryDate.setText(StringHelper.convertToString(couponResultMap.get("COUPONS_START_TIME")) + "至" + StringHelper.convertToString(couponResultMap.get("COUPONS_END_TIME")));
        // The adapters read their lists from couponResultMap when constructed, so new ones are
        // built on every reload to pick up the fresh lists.
        couponServiceInfoAdapter = new CouponServiceInfoAdapter();
        serviceInfoListView.setAdapter(couponServiceInfoAdapter);
        couponRuleInfoAdapter = new CouponRuleInfoAdapter();
        ruleListView.setAdapter(couponRuleInfoAdapter);
        // Returns to the top after the content is replaced.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Per-unit price times quantity, e.g. 19.90 × 3 = 59.70; it runs only after initData has set
     * priceNow and priceOld, because the plus and minus guards fail while maxBuyNum is 0 and the
     * count is 1.
     */
    private void setPrice() {
        //计算支付价格
        BigDecimal price1 = priceNow.multiply(new BigDecimal(couponNumInteger));
        BigDecimal price2 = priceOld.multiply(new BigDecimal(couponNumInteger));
        DecimalFormat df = new DecimalFormat("0.00");
        String p1 = df.format(price1);
        String p2 = df.format(price2);
        priceNowTextView.setText("¥" + p1);
        priceOldTextView.setText("原价¥" + p2);
    }

    /**
     * 没有登录情况下跳转到登陆页
     *
     * @param con
     */
    public void toLoginWithBack(Context con) {
        Log.e("toLogin", "------");
        // The result is routed back under LOGIN_RESULT, where the coupon is reloaded for the
        // logged-in user.
        Intent i = new Intent(con, LoginActivity.class);
        i.putExtra("from", JUMP_FROM);
        startActivityForResult(i, LOGIN_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results returned without an Intent are ignored entirely, whatever their codes.
        if (data != null) {
            // After login the per-user counts may differ, so prices are cleared and the buy bar
            // hidden until the reload finishes.
            if (requestCode == LOGIN_RESULT && resultCode == LOGIN_RESULT) {//返回登陆成功
                priceNowTextView.setText("");
                priceOldTextView.setText("");
                bottomFrame.setVisibility(View.GONE);
                new getCouponInfoTask().execute();
            } else if (requestCode == PAY_RESULT && resultCode == PAY_RESULT) {
                String resCode = data.getStringExtra("resCode");
                String resMsg = data.getStringExtra("resMsg");
                // Only resCode "10001" opens the success screen; any other code shows the returned
                // message as a toast.
                if ("10001".equals(resCode)) {
                    Intent i = new Intent(context, MerchantPaySuccessActivity.class);
                    i.putExtra("from", JUMP_FROM);
                    startActivityForResult(i, PAY_SUCCESS);
                } else {
                    Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == PAY_SUCCESS && resultCode == PAY_SUCCESS) {
                // When opened from "mechantDetail", result 30003 with the same "from" value is
                // passed back before closing; otherwise the screen just closes.
                if (null != from && from.equals("mechantDetail")) {
                    Intent it = new Intent();
                    it.putExtra("from", from);
                    setResult(30003, it);
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the front, including after login or payment
        // screens close, so counts and stock stay current.
        new getCouponInfoTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadingDialog();
        // cancel(true) may interrupt a running request; AsyncTask skips onPostExecute for
        // cancelled tasks, so the handler gets no message from them.
        for (AsyncTask<String, Void, Map<String, Object>> task : runningTasks) {
            task.cancel(true);
        }
        runningTasks.clear();
        // Drops queued messages so initData or payMoney cannot run on a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads coupon details for the current user and couponId off the main thread and delivers them
     * through message 1.
     */
    class getCouponInfoTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runningTasks.add(this);
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Log.e("getCouponInfoTask", "doInBackground...");
            // Message 0 has no case in mHandler, so it does nothing.
            mHandler.sendEmptyMessage(0);
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> result = null;
            try {
                // Any exception turns into a null result, which shows the "not found" toast in
                // onPostExecute.
                result = api.getMerchantCouponInfo(getUserId_2(), getUserAccount(), couponId, TimeHelper.getCurrentTime());
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            runningTasks.remove(this);
            if (result != null) {
                // The map is reused and cleared first, so keys from an earlier load never remain.
                if (couponResultMap == null) {
                    couponResultMap = new HashMap<String, Object>();
                } else {
                    couponResultMap.clear();
                }
                // Only the "data" object of the response is kept; its keys are what initData and
                // the adapters read.
                couponResultMap.putAll((Map<String, Object>) result.get("data"));
            } else {
                Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
            }
            // Message 1 is sent on failure too; if an earlier load succeeded, the old data is
            // simply rendered again.
            mHandler.sendEmptyMessage(1);
            dismissLoadingDialog();
        }
    }

    /**
     * Asks the server how many of this coupon the user may still buy, just before paying.
     */
    class getCouponBuyCheckInfoTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runningTasks.add(this);
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Log.e("getCouponInfoTask", "doInBackground...");
            mHandler.sendEmptyMessage(0);
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> result = null;
            try {
                // Any exception becomes a null result, which sets the allowed count to 0 below.
                result = api.getVerifyCouponsByUser(getUserId_2(), getUserAccount(), couponId, TimeHelper.getCurrentTime());
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            runningTasks.remove(this);
            if (result != null) {
                // When the check fails, iCanBuyCount is set to 0, and mHandler compares the
                // chosen count against that.
                iCanBuyCount = StringHelper.convertToInt(((Map<String, Object>) result.get("data")).get("can_buy_count"));
            } else {
                iCanBuyCount = 0;
                Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
            }
            // Sent whether or not the check succeeded, so the pay decision always runs.
            mHandler.sendEmptyMessage(2);
            dismissLoadingDialog();
        }
    }

    /**
     * Built on the main thread with the no-argument constructor, so messages posted by the tasks'
     * background threads are handled on the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Renders the latest coupon data after a load.
                case 1:
                    // 首次加载失败时没有数据可显示
                    if (couponResultMap != null) {
                        initData();
                    }
                    break;
                case 2:
                    // Example: 3 chosen but only 2 allowed gives a toast and a reload, which
                    // resets the quantity to 1; with 2 chosen and 2 allowed, payment starts.
                    if (iCanBuyCount < couponNumInteger) {
                        Toast.makeText(context, "可购买数量不足 T_T ~~~~~", Toast.LENGTH_SHORT).show();
                        new getCouponInfoTask().execute();
                    } else {
                        payMoney();
                    }
                    break;
            }
        }

    };

    /**
     * 优惠券服务信息适配器
     */
    class CouponServiceInfoAdapter extends BaseAdapter {

        /**
         * Rows of service text taken from "contents_list" when the adapter is built; a missing
         * list gives zero rows.
         */
        private List<String> serviceList;

        @SuppressWarnings("unchecked")
        private CouponServiceInfoAdapter() {
            serviceList = (List<String>) couponResultMap.get("contents_list");
        }

        public int getCount() {
            // Reporting 0 for a null list keeps getView from ever being asked for a row.
            return serviceList == null ? 0 : serviceList.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return serviceList == null || serviceList.size() == 0 || serviceList.size() <= position ? null : serviceList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions passed here are always below getCount, so the list is non-null and the
            // index is valid.
            String value = serviceList.get(position).toString();
            ServiceHolder holder = null;
            // Recycled rows reuse the TextView stored in their tag instead of searching the layout
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.merchant_coupon_service_item_layout, null);
                holder = new ServiceHolder();
                holder.info = (TextView) convertView.findViewById(R.id.service_info);
                convertView.setTag(holder);
            } else {
                holder = (ServiceHolder) convertView.getTag();
            }
            holder.info.setText(value);
            return convertView;
        }

        private class ServiceHolder {
            private TextView info;
        }
    }

    /**
     * 优惠券规则适配器
     */
    class CouponRuleInfoAdapter extends BaseAdapter {

        /**
         * Rows of rule text taken from "remarks_list" when the adapter is built; a missing list
         * gives zero rows.
         */
        private List<String> ruleList;

        @SuppressWarnings("unchecked")
        private CouponRuleInfoAdapter() {
            ruleList = (List<String>) couponResultMap.get("remarks_list");
        }

        public int getCount() {
            // Reporting 0 for a null list keeps getView from ever being asked for a row.
            return ruleList == null ? 0 : ruleList.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return ruleList == null || ruleList.size() == 0 || ruleList.size() <= position ? null : ruleList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list ListView asks about here has at least position + 1 entries, since positions
            // stay below getCount.
            String value = ruleList.get(position).toString();
            ServiceHolder holder = null;
            // A fresh row inflates the rule layout and stores its holder as the tag for later
            // reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.merchant_coupon_rule_item_layout, null);
                holder = new ServiceHolder();
                holder.info = (TextView) convertView.findViewById(R.id.rule_info);
                convertView.setTag(holder);
            } else {
                holder = (ServiceHolder) convertView.getTag();
            }
            holder.info.setText(value);
            return convertView;
        }

        /**
         * Separate holder class for rule rows, so the service adapter's holder type is never cast
         * here.
         */
        private class ServiceHolder {
            private TextView info;
        }
    }
}
