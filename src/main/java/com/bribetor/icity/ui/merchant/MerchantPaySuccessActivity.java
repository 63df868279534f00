/*
 * Shows a payment-success screen whose button label and actions depend on the "from" string extra
 * passed in by the caller. onCreate stores that extra and then calls initView. initView picks the
 * detail button's label from it and attaches two click listeners that read the same field when
 * clicked. The detail button opens either an order web page or the card screen, and the back
 * button returns a result to the caller.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.JointCard.JointCardMainActivity;
import com.bribetor.icity.ui.app.WebAppActivity;

public class MerchantPaySuccessActivity extends BaseActivity {
	private TextView backBtn;
	private TextView jumpCardCouponsDetailBtn;
	/**
	 * Holds this activity so the anonymous listeners can call the BaseActivity helpers getOrderUrl
	 * and getUserId_2.
	 */
	private BaseActivity context;
	private TextView centerTitle;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_pay_success_layout);
		context = this;
		// Must be read before initView, because the label and both listeners branch on it.
		from = getIntent().getStringExtra("from");
		initView();
	}
	
	private void initView(){
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("支付成功");
		jumpCardCouponsDetailBtn = (TextView) findViewById(R.id.my_card_coupons_btn);
		backBtn = (TextView) findViewById(R.id.back_btn);
		// String.equals on the literal is null-safe, so a missing extra matches nothing and keeps
		// the layout's default label; "mechantcouponsInfo" also keeps the default here, though the
		// click handler still handles it.
		if ("mechantDiscountsInfo".equals(from)) {
			jumpCardCouponsDetailBtn.setText("查看我的订单");
		}else if ("mechantCardInfo".equals(from) || "myCardRecord".equals(from)) {
			jumpCardCouponsDetailBtn.setText("查看我的卡券");
		}else if ("mechantRechargeInfo".equals(from)) {
			jumpCardCouponsDetailBtn.setText("查看我的卡券");
		}else if ("GoodsConfirmActivity".equals(from) || "goodsDetail".equals(from)) {
			jumpCardCouponsDetailBtn.setText("查看订单");
		}
        jumpCardCouponsDetailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order flows pass an IcityAppInfo, serialized under key "app", to WebAppActivity;
				// its URL is the base order URL with the user id and a fixed activityKey appended
				// as query parameters.
				if ("mechantDiscountsInfo".equals(from) || "GoodsConfirmActivity".equals(from) || "goodsDetail".equals(from)) {
					IcityAppInfo app = new IcityAppInfo();
					app.setAppName("我的订单");    
					app.setIsScreen("0"); 
					app.setIsShare("0");  
					app.setOpenURL(context.getOrderUrl()+ "?userId=" + context.getUserId_2() + "&activityKey=402881e65165cf28015165cf280f0063");
					Bundle bundle = new Bundle();
					bundle.putSerializable("app", app);
					
					Intent intent = new Intent(context, WebAppActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if ("mechantCardInfo".equals(from) || "mechantRechargeInfo".equals(from)|| "mechantcouponsInfo".equals(from) || "myCardRecord".equals(from)) {
					//查看我的卡劵 
					Intent intent = new Intent(context, JointCardMainActivity.class);
					// The card screen is started with no extras; a "from" value matching neither
					// branch makes the click do nothing.
					startActivity(intent);
				}
			}
		});
        // Each known "from" value finishes the screen with result code 20001 and sends its own
        // "from" back, so the caller can tell which flow ended.
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unmatched or null "from" leaves the screen open and sets no result.
				if ("mechantDiscountsInfo".equals(from)) {
					Intent it = new Intent();
					it.putExtra("from", "mechantDiscountsInfo");
					MerchantPaySuccessActivity.this.setResult(20001,it);
					finish();
				}else if ("mechantCardInfo".equals(from)) {
					Intent it = new Intent();
					it.putExtra("from", "mechantCardInfo");
					MerchantPaySuccessActivity.this.setResult(20001,it);
					finish();
				}else if ("mechantRechargeInfo".equals(from)) {
					Intent it = new Intent();
					it.putExtra("from", "mechantRechargeInfo");
					MerchantPaySuccessActivity.this.setResult(20001,it);
					finish();
				}else if ("mechantcouponsInfo".equals(from)) {
					Intent it = new Intent();
					it.putExtra("from", "mechantcouponsInfo");
					MerchantPaySuccessActivity.this.setResult(20001,it);
					finish();
				}else if ("GoodsConfirmActivity".equals(from)) {
					Intent it = new Intent();
					it.putExtra("from", "GoodsConfirmActivity");
					MerchantPaySuccessActivity.this.setResult(20001,it);
					finish();
				}else if ("goodsDetail".equals(from) || "myCardRecord".equals(from)) {
					Intent it = new Intent();
					// Both values share this branch, so the field itself is echoed back rather
					// than a literal.
					it.putExtra("from", from);
					MerchantPaySuccessActivity.this.setResult(20001,it);
					finish();
				}
			}
		});
	}
}
