/*
 * Lists a user's expired and consumed coupons on one scrolling page, using two JCouponOutAdapter
 * instances over lists passed in as Parcelable intent extras. initView hides each section when its
 * list is empty and shows the blank view only when both are empty. It then wires item clicks: an
 * expired coupon opens the overdue-coupon page for a result, and a consumed one opens the merchant
 * coupon page. onActivityResult uses the returned coupon code key to remove matching entries from
 * the expired list shared with its adapter, then refreshes that adapter.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantBuyCouponsActivity;
import com.bribetor.icity.ui.merchant.MerchantCouponsOverdueActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;

public class MerchantExpiredCouponActivity extends BaseActivity {

    /**
     * Request code sent with the overdue-coupon page, so that onActivityResult can recognise its
     * reply.
     */
    public static final int COUPONS_OVERDUE = 30002;
    /**
     * Holds this activity so the anonymous listeners, where "this" means the listener, can still
     * build intents against it.
     */
    private BaseActivity context;

    private ScrollView scroll_view;

    private NoScrollListView expired_listview;
    private NoScrollListView consume_listview;
    private JCouponOutAdapter jCouponExpiredAdapter;
    private JCouponOutAdapter jCouponCousumeAdapter;

    private ArrayList<JCouponsInformation> outdate_list;
    private ArrayList<JCouponsInformation> consume_list;

    private TextView centerTitle;

    private RelativeLayout blank;
    private Intent context_intent;

    private LinearLayout consumeFrame;
    private LinearLayout expiredFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_expired_coupon_layout);
        context = this;

        initView();

    }

    private void initView() {

        centerTitle = (TextView) findViewById(R.id.centerTitle);
        centerTitle.setText("失效优惠券");
        consumeFrame = (LinearLayout) findViewById(R.id.consumption_frame);
        expiredFrame = (LinearLayout) findViewById(R.id.expired_frame);
        blank = (RelativeLayout) findViewById(R.id.blank);
        consume_listview = (NoScrollListView)findViewById(R.id.consume_listview);
        expired_listview = (NoScrollListView)findViewById(R.id.expired_listview);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        context_intent = getIntent();
        // The code below calls size() on both lists, so whoever starts this page must supply both
        // extras; empty lists are allowed.
        outdate_list = context_intent.getParcelableArrayListExtra("outdate_list");
        consume_list = context_intent.getParcelableArrayListExtra("consume_list");

        // 当没有失效的优惠券和消费的优惠券时
        if (outdate_list.size() == 0 && consume_list.size() == 0) {
            blank.setVisibility(View.VISIBLE);
        }else{
            blank.setVisibility(View.GONE);
        }

        // 当没有失效的优惠券时隐藏失效的优惠券框架
        if (outdate_list.size() == 0) {
            expiredFrame.setVisibility(View.GONE);
        }else{
            expiredFrame.setVisibility(View.VISIBLE);
        }

        // 当没有消费的优惠券时隐藏消费的优惠券框架
        if (consume_list.size() == 0) {
            consumeFrame.setVisibility(View.GONE);
        }else{
            consumeFrame.setVisibility(View.VISIBLE);
        }

        // The lists are shared with the adapters by reference, so removing an item from
        // outdate_list and calling notifyDataSetChanged updates the rows.
        jCouponExpiredAdapter = new JCouponOutAdapter(getApplicationContext(), outdate_list, true);
        jCouponCousumeAdapter = new JCouponOutAdapter(getApplicationContext(), consume_list, false);
        expired_listview.setAdapter(jCouponExpiredAdapter);
        consume_listview.setAdapter(jCouponCousumeAdapter);

        Log.e("-----------", "outdate_list --- count = " + outdate_list.size());
        Log.e("-----------", "consume_list --- count = " + consume_list.size());

        expired_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes outdate_list directly; this matches the rows because the list
                // view and the adapter read the same list.
                JCouponsInformation temp = outdate_list.get(i);
                Intent intent = new Intent();
                intent.putExtra("couponId", temp.getCoupons_key());
                intent.putExtra("couponName", temp.getCoupons_name());
                intent.putExtra("couponsCodeKey", temp.getCoupons_code_key());
                intent.putExtra("couponOverdueDate", temp.getCoupons_end_time());
                intent.putExtra("couponValue", temp.getCoupons_price());
                intent.setClass(context, MerchantCouponsOverdueActivity.class); //跳转到过期优惠券页面
                // Started for a result so that a coupon handled on the overdue page can be dropped
                // from this list when the user returns.
                startActivityForResult(intent, COUPONS_OVERDUE);
            }
        });

        consume_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JCouponsInformation temp = consume_list.get(i);
                Intent intent = new Intent();
                intent.putExtra("couponId", temp.getCoupons_key());
                intent.putExtra("merchantName", temp.getMerchant_name());
                intent.setClass(context, MerchantBuyCouponsActivity.class); //跳转到商家优惠券页面
                // A plain start: nothing from the merchant page flows back into this list.
                startActivity(intent);
            }
        });

        // Both lists are made unfocusable and the scroll view is sent to the top so the page opens
        // at its start rather than scrolled to a list.
        consume_listview.setFocusable(false); //将一个组件设置为不可获得焦点的状态
        expired_listview.setFocusable(false); //将一个组件设置为不可获得焦点的状态
        scroll_view.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Only a reply to COUPONS_OVERDUE with result code 30001 and a non-null key changes
            // the list; any other result, missing data or missing key leaves it untouched.
            if (requestCode == COUPONS_OVERDUE && resultCode == 30001) {
                String couponsCodeKey = data.getStringExtra("couponsCodeKey");
                if (couponsCodeKey != null) {
                    for (int i = 0; i < outdate_list.size(); i++) {
                        JCouponsInformation jci = outdate_list.get(i);
                        // Entries are matched by coupon code key, and the adapter is refreshed
                        // right after each removal.
                        if (couponsCodeKey.equals(jci.getCoupons_code_key())) {
                            outdate_list.remove(i);
                            jCouponExpiredAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

}
