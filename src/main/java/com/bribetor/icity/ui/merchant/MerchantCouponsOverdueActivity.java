/*
 * Shows an expired coupon's name, expiry date and refunded amount, and lets the user delete the
 * coupon. The delete button asks for confirmation, records an event and runs deleteCouponsTask. On
 * result code "0", the handler's message 1 returns couponsCodeKey to the caller with DELETE_SUCCES
 * and closes the screen. Any other code, or no response at all, only shows a toast.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.TimeHelper;

import java.math.BigDecimal;
import java.util.Map;

public class MerchantCouponsOverdueActivity extends BaseActivity {
	private BaseActivity context;
	private String couponId;
	private String couponName;
	private String couponState;
	private String couponOverdueDate;
	private String couponsCodeKey;
	private String couponColseState;
	private String couponValue;

	/**
	 * The caller finds the deleted coupon's key in the "couponsCodeKey" extra that comes with this
	 * result code.
	 */
	public final static int DELETE_SUCCES = 30001;

	private TextView overdueCouponNameTextView;
	private TextView overdueCouponInfoTextView;
	private TextView buyAgainBtn;
	private TextView delBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_coupons_overdue_layout);
		context = this;
		couponId = getIntent().getStringExtra("couponId");
		couponName = getIntent().getStringExtra("couponName");
		couponsCodeKey = getIntent().getStringExtra("couponsCodeKey");
		couponOverdueDate = getIntent().getStringExtra("couponOverdueDate");
		couponValue = getIntent().getStringExtra("couponValue");
		// Only empty strings close the screen here; an absent extra is null and passes this check.
		if ("".equals(couponId) || "".equals(couponName) || "".equals(couponOverdueDate) || "".equals(couponValue)) {
			finish();
			return;
		}
		initView();
	}

	void initView() {
		overdueCouponNameTextView = (TextView) findViewById(R.id.overdue_coupon_name);
		overdueCouponInfoTextView = (TextView) findViewById(R.id.overdue_coupon_info);
		buyAgainBtn = (TextView) findViewById(R.id.buy_again_btn);
		delBtn = (TextView) findViewById(R.id.del_btn);

		overdueCouponNameTextView.setText(couponName);
		// The amount is divided by 100 for the message, so "1500" reads 15元.
		BigDecimal price = new BigDecimal(couponValue);
		price = price.divide(new BigDecimal(100));
		String info = "您的优惠券已于" + couponOverdueDate + "过期,您的购券金额" + price.toString() + "元，已自动退还至您的爱城市钱包，请在“我的钱包”-“账单”中查看";
		overdueCouponInfoTextView.setText(info);
		if ("".equals(couponState)) {
			buyAgainBtn.setVisibility(View.GONE);
		}
		buyAgainBtn.setVisibility(View.GONE);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion starts only from confirm; cancel does nothing and the coupon stays.
				context.showConfirm(new BaseActivity.ConfirmInterface() {
					@Override
					public void confirm() {
						context.viewClick(context, "Event_Card_Delete");
						new deleteCouponsTask().execute();
					}

					@Override
					public void cancle() {
					}
				}, "是否删除过期优惠券？");
			}
		});
	}

	/**
	 * <p/>
	 * 描述： 删除优惠券
	 */
	class deleteCouponsTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Log.e("getCouponInfoTask", "doInBackground...");
			mHandler.sendEmptyMessage(0);
			Map<String, Object> map = null;
			IcityDataApi api = new IcityDataApi();
			try {
				// An exception leaves map null, which onPostExecute reports with the generic
				// toast.
				map = api.deleteUserMerchantCoupons(getUserId_2(), getUserAccount(), couponsCodeKey, TimeHelper.getCurrentTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				// String.valueOf turns a missing code into "null", so only an explicit "0" counts
				// as a success.
				String res_code = String.valueOf(result.get("res_code"));
				if ("0".equals(res_code)) {
					Toast.makeText(context, "删除成功!", Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessage(1);
				} else {
					Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 返回卡劵码编号
				Intent it = new Intent();
				it.putExtra("couponsCodeKey", couponsCodeKey);
				// The result is set before finish so the caller receives the deleted coupon's key.
				setResult(DELETE_SUCCES, it);
				finish();
			}
		}
	};
}
