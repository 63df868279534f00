/*
 * Shows the signed-in merchant's joint cards in a list. Each time the fragment resumes, an
 * AsyncTask fetches the cards from IcityDataApi off the main thread, copies them into cards_list
 * and posts message 1 to mHandler, whose handler calls initDate to switch the empty placeholder
 * and bind or refresh MyCardAdapter. The adapter and the fragment hold the same list object, so a
 * refresh clears and refills it in place and then notifies. Each row draws the card, its balance
 * and expiry, and opens the detail, recharge, usage-record or verification screen with the row's
 * IDs as extras.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantCardDetailActivity;
import com.bribetor.icity.ui.merchant.MerchantCardRechargeActivity;
import com.bribetor.icity.ui.merchant.MerchantCardUseRecordActivity;
import com.bribetor.icity.ui.merchant.MerchantCardVerificationActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CardFragment extends Fragment {
    /**
     * CARD_RECHARGE and CARD_VERIFICATION are passed as request codes to startActivityForResult in
     * the row click handlers.
     */
    public static final int CARD_RECHARGE = 20002;//充值
    public static final int CARD_RECHARGE_SUCCESS = 20003; //充值成功
    public static final int CARD_VERIFICATION = 50001;//消费核销
    public static final int CARD_VERIFICATION_RESULT = 50003;//消费核销结果

    private boolean first = true;

    private int screenHeight;//屏幕高(px)
    private int screenWidth;//屏幕宽(px)


    /**
     * Host activity, cast to BaseActivity in onCreateView, so hosting this fragment in any other
     * Activity type throws ClassCastException there; it supplies the user account and ID, click
     * events and the Context.
     */
    private BaseActivity context;
    private ListView jc_list;
    private MyCardAdapter jCardAdapter;
    /**
     * Null until the first successful fetch; after that the same instance is cleared and refilled,
     * and it is the list the adapter reads.
     */
    private List<Map<String,Object>> cards_list;

    private RelativeLayout blank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        // Display size in pixels; screenWidth later sizes each card background.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        View root = inflater.inflate(R.layout.fragment_jcard, container, false);
        jc_list = (ListView) root.findViewById(R.id.jc_list);
        blank = (RelativeLayout) root.findViewById(R.id.blank);
        jc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return root;
    }


    private void initView(){

    }

    /**
     * Runs on the main thread through mHandler. A null or empty list shows the blank placeholder
     * in place of the list. The first call creates the adapter with the current list reference,
     * which may be null and which getCount then treats as zero rows; later calls re-point the
     * adapter at cards_list and notify it so the ListView redraws.
     */
    private void initDate(){
        if(cards_list ==null || cards_list.size() == 0){
            blank.setVisibility(View.VISIBLE);
            jc_list.setVisibility(View.GONE);
        }else{
            blank.setVisibility(View.GONE);
            jc_list.setVisibility(View.VISIBLE);
        }

        if (jCardAdapter == null) {
            jCardAdapter = new MyCardAdapter(context, cards_list);
            jc_list.setAdapter(jCardAdapter);
        } else {
            jCardAdapter.setSourceList(cards_list);
            jCardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task on each resume, because an AsyncTask instance can run only once; this also
        // reloads the cards after returning from the recharge or verification screens that the
        // rows start.
        new GetCardsListAsyT().execute();
    }

    /**
     * Bound to the thread that creates the fragment, the main thread; message 1 is the only case
     * acted on, and it triggers initDate.
     */
    Handler mHandler = new Handler( ) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    initDate();
                }
                break;
                default: break;
            }
        }
    };

    /**
     * The String result is the response code, with "0" meaning success as checked in
     * onPostExecute; the fields carry the parsed response from the background step to
     * onPostExecute.
     */
    private class GetCardsListAsyT extends AsyncTask<String, Integer, String> {
        private String res;
        private String resCode;
        private Map<String, Object> initResInfo;
        private List<Map<String,Object>> source;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String user_account = context.getUserAccount();
                String time = TimeHelper.getCurrentTime();
                String user_id = context.getUserId_2();
                String client_type = "2";
                // Request signature: the literal prefix, time, account and user ID joined by
                // colons, hashed with MD5Util.toMD5 and upper-cased; changing the order or the
                // separator changes the signature sent.
                String sign = "icity-merchant" + ":" + time + ":" + user_account + ":" + user_id;
                initResInfo = new IcityDataApi().getCardsList(user_account,time,user_id, MD5Util.toMD5(sign).toUpperCase(),client_type);
                resCode = StringHelper.convertToString(initResInfo.get("res_code"));
                res = StringHelper.convertToString(initResInfo.get("res_msg"));
                // Unchecked cast: a "data" value that is not a List throws ClassCastException,
                // which the catch below turns into code 1.
                source =(List<Map<String,Object>>) initResInfo.get("data");
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception maps to code 1, which onPostExecute treats as failure.
                resCode = "1";
            }
            return resCode;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Success needs code "0" and a non-empty response map. A null code throws
                // NullPointerException here, which the outer catch only logs, so no redraw message
                // is sent.
                if (result.equals("0") && initResInfo != null && !initResInfo.isEmpty() && !"null".equals(initResInfo)) {
                    if (cards_list == null){
                        cards_list = new ArrayList<Map<String, Object>>();
                    }else{
                        // Cleared in place rather than replaced, because the adapter may already
                        // hold this exact list object.
                        cards_list.clear();
                    }
                    if (source != null) {
                        cards_list.addAll(source);
                    }
                } else {
                    // On failure cards_list keeps its previous contents, so the redraw below shows
                    // the last loaded cards or the blank view.
                    Toast.makeText(context, "加载失败,请点击返回后重新进如~~~~", Toast.LENGTH_SHORT).show();
                }

                // Sent in both branches, so the visibility switch and the adapter refresh follow
                // every fetch that reaches this line.
                mHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds each card map to a recycled row view through ServiceHolder.
     */
    class MyCardAdapter extends BaseAdapter {
        private List<Map<String, Object>> mDrawableList = new ArrayList<>();
        private LayoutInflater mInflater;

        private MyCardAdapter(BaseActivity context, List<Map<String, Object>> drawableList) {
            mInflater  = LayoutInflater.from(context);
            // Keeps the caller's list reference in place of the empty initial list; null is
            // allowed.
            mDrawableList = drawableList;
        }

        private void setSourceList(List<Map<String, Object>> drawableList){
            mDrawableList = drawableList;
        }

        @Override
        public int getCount() {
            if(mDrawableList == null){
                return 0;
            }else{
                return mDrawableList.size();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and an empty or null list give null, not an exception.
            if (mDrawableList == null || mDrawableList.size() == 0 || mDrawableList.size()<=position) {
                return null;
            } else {
                return mDrawableList.get(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The map is final so that the click listeners set below capture this row's card.
            final Map<String, Object> map = mDrawableList.get(position);
            ServiceHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_card_list_item_layout, null);
                holder = new ServiceHolder();
                holder.card_bg = (ImageView) convertView.findViewById(R.id.card_bg);
                holder.card_img = (ImageView) convertView.findViewById(R.id.card_img);
                holder.out_of_date_img = (ImageView) convertView.findViewById(R.id.out_of_date_img);
                holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
                holder.card_info = (TextView) convertView.findViewById(R.id.card_info);
                holder.balance_value = (TextView) convertView.findViewById(R.id.balance_value);
                holder.balance_layout = (RelativeLayout) convertView.findViewById(R.id.balance_layout);
                holder.card_outofdate_layout =(RelativeLayout) convertView.findViewById(R.id.card_outofdate_layout);
                holder.card_have_layout = (LinearLayout) convertView.findViewById(R.id.card_have_layout);
                holder.recharge_rl =(RelativeLayout) convertView.findViewById(R.id.recharge_rl);
                holder.used_record_rl = (RelativeLayout) convertView.findViewById(R.id.used_record_rl);
                holder.used_record_rl2 = (RelativeLayout) convertView.findViewById(R.id.used_record_rl2);
                holder.consumption_verification_rl = (RelativeLayout) convertView.findViewById(R.id.consumption_verification_rl);
                holder.card_info_frame = (RelativeLayout) convertView.findViewById(R.id.card_info_frame);
                // The cached holder lets recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ServiceHolder) convertView.getTag();
            }

            String isOutOfDate = StringHelper.convertToString(map.get("is_out_of_date"));
            String card_state = StringHelper.convertToString(map.get("CARD_STATUS"));
            // card background keeps a 690:210 aspect ratio
            ViewGroup.LayoutParams card_bg_lp =  holder.card_bg.getLayoutParams();
            // Width is the screen width minus 30dp; for example, with screenWidth 1080 and dip2px
            // returning 90, the width is 990 and the height is 990*210/690 = 301 after integer
            // division.
            card_bg_lp.width =screenWidth-DisplayUtil.dip2px(context,30);
            card_bg_lp.height = card_bg_lp.width *210/690;
            holder.card_bg.setLayoutParams(card_bg_lp);

            // Only the exact string "true" counts as expired; any other value, including a missing
            // one, uses the normal background.
            if("true".equals(isOutOfDate)){
                holder.card_bg.setImageResource(R.drawable.my_card_out_of_date_bg);
            }else{
                holder.card_bg.setImageResource(R.drawable.my_card_bg);
            }
            String imageUrl = StringHelper.convertToString(map.get("CARD_HEAD_IMG"));
            // Loads the head image asynchronously, with all corners rounded at a 30dp radius
            // converted to pixels, a margin of 0 and a 500 ms cross-fade.
            Glide.with(context)
                    .load(imageUrl)
                    .bitmapTransform(new RoundedCornersTransformation(context,DisplayUtil.dip2px(context,30),0, RoundedCornersTransformation.CornerType.ALL))
                    .crossFade(500)
                    .into(holder.card_img);
            holder.card_name.setText(StringHelper.convertToString(map.get("CARD_NAME")));
            holder.card_info.setText("有效期至:"+StringHelper.convertToString(map.get("OFFLINE_TIME")));


            // Listeners are set on every bind because a recycled row would otherwise keep the
            // previous card's listener.
            holder.card_info_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.viewClick(context, "Event_Merchat_Card");

                    Intent intent = new Intent();
                    intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_ID")));
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.setClass(context, MerchantCardDetailActivity.class);
                    startActivity(intent);
                }
            });


            holder.balance_layout.setVisibility(View.VISIBLE);
            // balance is given in fen; shown in yuan
            String cardBalance=StringHelper.convertToString(map.get("CARD_BALANCE"));
            // For example, "1234" becomes 12.34 and shows as ￥12.34, and "5" shows as ￥0.05.
            // Division by 100 always terminates, so divide without a scale can't throw, but text
            // that BigDecimal can't parse throws NumberFormatException out of getView.
            BigDecimal price1=new BigDecimal(cardBalance);
            price1=price1.divide(new BigDecimal(100));
            DecimalFormat df=new DecimalFormat("0.00");
            String p1=df.format(price1);
            holder.balance_value.setText("￥" +p1);

            // Expired cards hide the action layout and show the expired layout and stamp; both
            // branches set all three views because rows are reused.
            if("true".equals(isOutOfDate)){
                holder.card_have_layout.setVisibility(View.GONE);
                holder.card_outofdate_layout.setVisibility(View.VISIBLE);
                holder.out_of_date_img.setVisibility(View.VISIBLE);
            }else{
                holder.card_outofdate_layout.setVisibility(View.GONE);
                holder.card_have_layout.setVisibility(View.VISIBLE);
                holder.out_of_date_img.setVisibility(View.GONE);
            }

            // Recharge is offered only when the status is exactly "00A".
            if(!"00A".equals(card_state)){
                holder.recharge_rl.setVisibility(View.GONE);
            }else{
                holder.recharge_rl.setVisibility(View.VISIBLE);
            }

            holder.recharge_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_ID")));
                        intent.setClass(context, MerchantCardRechargeActivity.class);
                        // Called on the fragment, so the result comes back to this fragment's
                        // onActivityResult under CARD_RECHARGE.
                        startActivityForResult(intent, CARD_RECHARGE);
                }
            });

            holder.used_record_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.putExtra("cards_user_key", StringHelper.convertToString(map.get("CARDS_USER_KEY")));
                    intent.setClass(context, MerchantCardUseRecordActivity.class);
                    startActivity(intent);
                }
            });

            // A second way into the same usage-record screen, with the same extras as
            // used_record_rl.
            holder.used_record_rl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.putExtra("cards_user_key", StringHelper.convertToString(map.get("CARDS_USER_KEY")));
                    intent.setClass(context, MerchantCardUseRecordActivity.class);
                    startActivity(intent);
                }
            });

            holder.consumption_verification_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_ID")));
                    intent.putExtra("cards_user_key", StringHelper.convertToString(map.get("CARDS_USER_KEY")));
                    intent.setClass(context, MerchantCardVerificationActivity.class);
                    // Started for a result on the fragment under CARD_VERIFICATION.
                    startActivityForResult(intent, CARD_VERIFICATION);
                }
            });




            return convertView;
        }


        /**
         * Holds one row's child views and is stored as that row's tag.
         */
        private class ServiceHolder {
            private ImageView card_bg;
            private ImageView card_img;
            private ImageView out_of_date_img;
            private TextView card_name;
            private TextView card_info;
            private TextView balance_value;
            private RelativeLayout balance_layout;
            private RelativeLayout card_outofdate_layout;
            private LinearLayout card_have_layout;
            private RelativeLayout recharge_rl;
            private RelativeLayout used_record_rl;
            private RelativeLayout used_record_rl2;
            private RelativeLayout consumption_verification_rl;
            private RelativeLayout card_info_frame;
        }
    }
}
