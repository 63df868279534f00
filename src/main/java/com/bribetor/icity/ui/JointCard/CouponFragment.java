/*
 * Shows the signed-in user's coupons. A background task requests the coupon list from the server
 * and sorts the response into outdated, usable and consumed lists. A handler message then chooses
 * between the list and a blank placeholder. Only the usable list backs the on-screen adapter, and
 * tapping a row opens the validation screen with that coupon's keys and codes. The expired frame
 * instead forwards the outdated and consumed lists as parcelable extras. The three lists are
 * created in onCreateView and shared with the task, which clears and refills them in place so the
 * adapter's reference to useful_list stays valid.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantCouponsValidateActivity;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * 联名卡优惠券
 */

public class CouponFragment extends Fragment {

    private ListView cou_listview;
    private RelativeLayout couponsExpriedFrame;
    private JCouponAdapter jCouponAdapter;
    private RelativeLayout blank;
    private BaseActivity context;
    /**
     * These three lists are refilled by the task in onPostExecute. Outdated and consumed entries
     * are never shown in this fragment; they are only handed to the expired-coupon screen.
     */
    private ArrayList<JCouponsInformation> outdate_list;
    private ArrayList<JCouponsInformation> useful_list;
    private ArrayList<JCouponsInformation> consume_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fetch starts as soon as the fragment is created, and onResume starts another one, so
        // the first display runs two requests.
        new GetCouponsListAsyT().execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fresh empty lists are made each time the view is built. The adapter created below keeps
        // a reference to useful_list, so later fills must change this same object rather than
        // replace it.
        outdate_list = new ArrayList<>();
        useful_list = new ArrayList<>();
        consume_list = new ArrayList<>();
        // The host must be a BaseActivity or this cast throws. Its account, user id and event
        // methods are used by the click handlers and by the task.
        context = (BaseActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_coupon_layout, container, false);
        couponsExpriedFrame = (RelativeLayout) view.findViewById(R.id.coupon_exipired_frame);
        cou_listview = (ListView) view.findViewById(R.id.cou_listview);
        blank = (RelativeLayout) view.findViewById(R.id.blank);
        jCouponAdapter = new JCouponAdapter(context, useful_list, false);
        cou_listview.setAdapter(jCouponAdapter);
        cou_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reports the tap to the host activity under this event name before navigating.
                context.viewClick(context, "Event_Coupon_MyCard_Check");
                // Position i indexes useful_list directly, which lines up because the adapter is
                // backed by that same list.
                JCouponsInformation temp = useful_list.get(i);
                Intent intent = new Intent();
                intent.putExtra("couponId", temp.getCoupons_key());
                intent.putExtra("couponName", temp.getCoupons_name());

                intent.putExtra("merchantName", temp.getMerchant_name());
                intent.putExtra("couponsCodeKey", temp.getCoupons_code_key());
                intent.putExtra("couponsCode", temp.getCoupons_code());
                intent.putExtra("couponsCodeNew", temp.getCoupons_code_new());

                intent.setClass(context, MerchantCouponsValidateActivity.class);
                startActivity(intent);
            }
        });
        couponsExpriedFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.viewClick(context, "Event_Unuse_Coupon_MyCard_Check");
                Intent intent_expried = new Intent(getActivity(), MerchantExpiredCouponActivity.class);
                // JCouponsInformation must be Parcelable for these extras. The lists are sent as
                // they stand at tap time, so they reflect the last fetch that completed.
                intent_expried.putParcelableArrayListExtra("outdate_list", outdate_list);
                intent_expried.putParcelableArrayListExtra("consume_list", consume_list);
                startActivity(intent_expried);
            }
        });
        return view;
    }

    /**
     * Message 1 is sent after every fetch that finishes onPostExecute without an exception. It
     * swaps the list for the blank view when there are no usable coupons.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Only the usable list is checked. For example, a response with 3 outdated and
                    // 0 usable coupons still shows the blank view.
                    if (useful_list.size() == 0) {
                        cou_listview.setVisibility(View.GONE);
                        blank.setVisibility(View.VISIBLE);
                    } else {
                        cou_listview.setVisibility(View.VISIBLE);
                        blank.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on each resume. The notify right after runs before the task finishes, so it
        // only redraws what the lists already hold, and the task notifies again once usable data
        // is filled.
        new GetCouponsListAsyT().execute();
        jCouponAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the coupon list off the main thread and rebuilds the three lists in onPostExecute on
     * the main thread. The returned string is the server's res_code, or "1" when any exception
     * occurs.
     */
    private class GetCouponsListAsyT extends AsyncTask<String, Integer, String> {
        private String resCode = "";
        private String res = "";
        private Map<String, Object> initResInfo;
        @SuppressWarnings("rawtypes")
        private Object source;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                String user_account = context.getUserAccount();
                String time = TimeHelper.getCurrentTime();
                String user_id = context.getUserId_2();
                String client_type = "2";
                // The signature input joins a fixed prefix, the current time, the account and the
                // user id with colons. It is MD5-hashed and upper-cased below, and the same time
                // value is sent alongside it.
                String sign = "icity-merchant:" + time + ":" + user_account + ":" + user_id;
                initResInfo = new IcityDataApi().getCouponsList(user_account, time, user_id, MD5Util.toMD5(sign).toUpperCase(), client_type);
                resCode = StringHelper.convertToString(initResInfo.get("res_code"));
                res = StringHelper.convertToString(initResInfo.get("res_msg"));
                // The data payload is kept untyped here and cast to a map only after the result
                // code has been checked.
                source = initResInfo.get("data");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes code "1", including a null response map that throws on get.
                // onPostExecute treats that code as not successful and leaves the lists untouched.
                resCode = "1";
            }
            return resCode;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Only code "0" rebuilds the lists. Otherwise the previous contents remain, and
                // the handler still re-evaluates visibility.
                if (result.equals("0")) {
                    if (null != initResInfo && !initResInfo.isEmpty() && !("null").equals(initResInfo)) {
                        // The lists are cleared before refilling so that repeated fetches, from
                        // creation and from each resume, do not duplicate entries.
                        outdate_list.clear();
                        useful_list.clear();
                        consume_list.clear();
                        Map<String, Object> result_map = (Map<String, Object>) source;
                        // Any of the three category keys may be absent. A null list is skipped,
                        // which leaves that category empty after the clear.
                        ArrayList<Map<String, String>> result_outdate_list = (ArrayList<Map<String, String>>) result_map.get("outof_date_coupons_list");
                        if (result_outdate_list != null) {
                            for (int i = 0; i < result_outdate_list.size(); i++) {
                                Map<String, String> result_outdate_item = result_outdate_list.get(i);
                                JCouponsInformation jc = new JCouponsInformation();
                                // Each field is read by its upper-case server key and passed
                                // through convertToString. The same mapping is repeated for usable
                                // and consumed entries.
                                jc.setUser_id(StringHelper.convertToString(result_outdate_item.get("USER_ID")));
                                jc.setOut_trade_no(StringHelper.convertToString(result_outdate_item.get("OUT_TRADE_NO")));
                                jc.setCoupons_code_key(StringHelper.convertToString(result_outdate_item.get("COUPONS_CODE_KEY")));
                                jc.setCoupons_code(StringHelper.convertToString(result_outdate_item.get("COUPONS_CODE")));
                                jc.setCoupons_code_new(StringHelper.convertToString(result_outdate_item.get("COUPONS_CODE_NEW")));
                                jc.setCreate_time(StringHelper.convertToString(result_outdate_item.get("CREATE_TIME")));
                                jc.setCoupons_key(StringHelper.convertToString(result_outdate_item.get("COUPONS_KEY")));
                                jc.setCoupons_name(StringHelper.convertToString(result_outdate_item.get("COUPONS_NAME")));
                                jc.setCuopons_img(StringHelper.convertToString(result_outdate_item.get("CUOPONS_IMG")));
                                jc.setCoupons_end_time(StringHelper.convertToString(result_outdate_item.get("COUPONS_END_TIME")));
                                jc.setCoupons_price(StringHelper.convertToString(result_outdate_item.get("COUPONS_PRICE")));
                                jc.setCoupons_cost_price(StringHelper.convertToString(result_outdate_item.get("COUPONS_COST_PRICE")));
                                jc.setMerchant_name(StringHelper.convertToString(result_outdate_item.get("MERCHANT_NAME")));
                                outdate_list.add(jc);
                            }
                        }
                        ArrayList<Map<String, String>> result_useful_list = (ArrayList<Map<String, String>>) result_map.get("useful_coupons_list");
                        if (result_useful_list != null) {
                            for (int i = 0; i < result_useful_list.size(); i++) {
                                Map<String, String> result_useful_item = result_useful_list.get(i);
                                JCouponsInformation jc = new JCouponsInformation();
                                jc.setUser_id(StringHelper.convertToString(result_useful_item.get("USER_ID")));
                                jc.setOut_trade_no(StringHelper.convertToString(result_useful_item.get("OUT_TRADE_NO")));
                                jc.setCoupons_code_key(StringHelper.convertToString(result_useful_item.get("COUPONS_CODE_KEY")));
                                jc.setCoupons_code(StringHelper.convertToString(result_useful_item.get("COUPONS_CODE")));
                                jc.setCoupons_code_new(StringHelper.convertToString(result_useful_item.get("COUPONS_CODE_NEW")));
                                jc.setCreate_time(StringHelper.convertToString(result_useful_item.get("CREATE_TIME")));
                                jc.setCoupons_key(StringHelper.convertToString(result_useful_item.get("COUPONS_KEY")));
                                jc.setCoupons_name(StringHelper.convertToString(result_useful_item.get("COUPONS_NAME")));
                                jc.setCuopons_img(StringHelper.convertToString(result_useful_item.get("CUOPONS_IMG")));
                                jc.setCoupons_end_time(StringHelper.convertToString(result_useful_item.get("COUPONS_END_TIME")));
                                jc.setCoupons_price(StringHelper.convertToString(result_useful_item.get("COUPONS_PRICE")));
                                jc.setCoupons_cost_price(StringHelper.convertToString(result_useful_item.get("COUPONS_COST_PRICE")));
                                jc.setMerchant_name(StringHelper.convertToString(result_useful_item.get("MERCHANT_NAME")));
                                useful_list.add(jc);
                            }
                            // Only the usable list backs the adapter, so the notify sits in this
                            // branch alone.
                            jCouponAdapter.notifyDataSetChanged();
                        }
                        ArrayList<Map<String, String>> result_consume_list = (ArrayList<Map<String, String>>) result_map.get("consume_coupons_list");
                        if (result_consume_list != null) {
                            for (int i = 0; i < result_consume_list.size(); i++) {
                                Map<String, String> result_consume_item = result_consume_list.get(i);
                                JCouponsInformation jc = new JCouponsInformation();
                                jc.setUser_id(StringHelper.convertToString(result_consume_item.get("USER_ID")));
                                jc.setOut_trade_no(StringHelper.convertToString(result_consume_item.get("OUT_TRADE_NO")));
                                jc.setCoupons_code_key(StringHelper.convertToString(result_consume_item.get("COUPONS_CODE_KEY")));
                                jc.setCoupons_code(StringHelper.convertToString(result_consume_item.get("COUPONS_CODE")));
                                jc.setCoupons_code_new(StringHelper.convertToString(result_consume_item.get("COUPONS_CODE_NEW")));
                                jc.setCreate_time(StringHelper.convertToString(result_consume_item.get("CREATE_TIME")));
                                jc.setCoupons_key(StringHelper.convertToString(result_consume_item.get("COUPONS_KEY")));
                                jc.setCoupons_name(StringHelper.convertToString(result_consume_item.get("COUPONS_NAME")));
                                jc.setCuopons_img(StringHelper.convertToString(result_consume_item.get("CUOPONS_IMG")));
                                jc.setCoupons_end_time(StringHelper.convertToString(result_consume_item.get("COUPONS_END_TIME")));
                                jc.setCoupons_price(StringHelper.convertToString(result_consume_item.get("COUPONS_PRICE")));
                                jc.setCoupons_cost_price(StringHelper.convertToString(result_consume_item.get("COUPONS_COST_PRICE")));
                                jc.setMerchant_name(StringHelper.convertToString(result_consume_item.get("MERCHANT_NAME")));
                                consume_list.add(jc);
                            }
                        }
                    }
                }
                // The message is sent on success and on failure alike, so visibility always
                // follows whatever useful_list holds at this point.
                mHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                // Exceptions from the casts or parsing are only printed. The lists may then be
                // partly filled, and the visibility message is skipped.
                e.printStackTrace();
            }
        }
    }
}
