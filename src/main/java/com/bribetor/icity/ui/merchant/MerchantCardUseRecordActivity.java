/*
 * Shows a card's balance and its list of usage records. onCreate reads the card key and balance
 * from the Intent, fills the header, then starts GetCardsUseAsyT. When the response code is "0",
 * the task refills the shared cardUsedInfoList and posts message 1. The handler for that message
 * totals the records and binds them to the ListView through MerchantCardUsedInfoAdapter. Every
 * amount arrives as a number string and is divided by 100 before it is shown in 元.
 */
package com.bribetor.icity.ui.merchant;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MerchantCardUseRecordActivity extends BaseActivity {

	private BaseActivity context;
	/**
	 * Records from the last successful fetch. It is null until the first fetch, then the same list
	 * object is cleared and refilled in place, and that object is also the one the adapter holds.
	 */
	private List<Map<String, Object>> cardUsedInfoList;
	private Map<String, Object> cardUsedInfoMap;
	private MerchantCardUsedInfoAdapter merchantCardUsedInfoAdapter;

	private String cardsUserKey;// 用户优惠券编号
	private String cardBalance;// 卡内余额

	private int usedTimes;// 已使用的次数
	private BigDecimal totalMoney;// 消费总金额

	// 页面UI
	private TextView centerTitle;// 页头标题
	private TextView balance_value_tv, count_cost_tv;
	private ListView consume_list;

	/**
	 * Runs on the main thread. Message 1 is sent only after GetCardsUseAsyT has refilled
	 * cardUsedInfoList, so initListData always works on the newest records.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initListData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_card_use_record);
		context = this;
		cardsUserKey = getIntent().getStringExtra("cards_user_key");
		cardBalance = getIntent().getStringExtra("cardBalance");
		// Without a card key there is nothing to query, so the screen closes before any view or
		// request is set up; the return stops the rest of onCreate from running after finish.
		if (cardsUserKey == null || "".equals(cardsUserKey)) {
			finish();
			return;
		}
		initView();
		initHeadData();
		new GetCardsUseAsyT().execute();
	}

	private void initView() {
		centerTitle = (TextView) findViewById(R.id.centerTitle);

		balance_value_tv = (TextView) findViewById(R.id.balance_value_tv);
		count_cost_tv = (TextView) findViewById(R.id.count_cost_tv);
		consume_list = (ListView) findViewById(R.id.consume_list);
	}

	private void initHeadData() {
		centerTitle.setText("使用记录");
		// The balance must be a decimal number string, because new BigDecimal rejects other text
		// with NumberFormatException. For example "1234" becomes 12.34 and "5" becomes 0.05, and
		// an empty value shows 0.00.
		String balance = StringHelper.convertToString(cardBalance);
		if (!"".equals(balance)) {
			BigDecimal price = new BigDecimal(balance);
			price = price.divide(new BigDecimal(100));
			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			String p1 = decimalFormat.format(price);
			balance_value_tv.setText(p1);
		} else {
			balance_value_tv.setText("0.00");
		}
	}

	private void initListData() {
		// Count and sum are reset on every call, so a repeated fetch replaces the old totals
		// rather than adding to them.
		usedTimes = 0;
		totalMoney = new BigDecimal("0");
		if (cardUsedInfoList != null && cardUsedInfoList.size() > 0) {
			for (int i = 0; i < cardUsedInfoList.size(); i++) {
				// PRICE values of "500" and "250" give usedTimes 2 and a totalMoney of 750, which
				// the division below turns into 7.5.
				BigDecimal temp = new BigDecimal(StringHelper.convertToString(cardUsedInfoList.get(i).get("PRICE")));
				totalMoney = totalMoney.add(temp);
				usedTimes++;
			}
		}
		// Only a positive total is divided; a zero total stays "0", so an empty history reads
		// 已使用0次，消费0元.
		if (totalMoney.compareTo(new BigDecimal(0)) == 1) {
			totalMoney = totalMoney.divide(new BigDecimal(100));
		}
		count_cost_tv.setText("已使用" + usedTimes + "次，消费" + totalMoney.toString() + "元");
		// The adapter is built once and later handed the same list again. Calling setAdapter again
		// makes the ListView re-read the count and rows.
		if (merchantCardUsedInfoAdapter == null) {
			merchantCardUsedInfoAdapter = new MerchantCardUsedInfoAdapter(context, cardUsedInfoList);
		} else {
			merchantCardUsedInfoAdapter.setmDrawableList(cardUsedInfoList);
		}
		consume_list.setAdapter(merchantCardUsedInfoAdapter);
	}

	/**
	 * 获取卡的使用记录
	 */
	private class GetCardsUseAsyT extends AsyncTask<String, Integer, String> {
		private String resCode;
		private String res;
		private Map<String, Object> initResInfo;
		private List<Map<String, Object>> source;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The request is signed with the upper-cased MD5 of
				// "icity-merchant:time:account:token", and the same time, account and token are
				// sent alongside it.
				String user_account = context.getUserAccount();// 用户帐号
				String time = TimeHelper.getCurrentTime();// 时间
				String user_id = context.getUserId_2();// 用户登录令牌
				String client_type = "2";// 客户端类型

				String sign = "icity-merchant" + ":" + time + ":" + user_account + ":" + user_id;
				String keys = MD5Util.toMD5(sign);
				keys = keys.toUpperCase();

				IcityDataApi icityDataApi = new IcityDataApi();
				initResInfo = icityDataApi.getCardsUse(user_account, time, user_id, keys, client_type, cardsUserKey);
				resCode = StringHelper.convertToString(initResInfo.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
				// The "data" entry is cast to a list of maps. Each map is one usage record, read
				// through the keys PRICE, OLD_PRICE, MERCHANT_NAME, SERVICE_NAME and CREATE_TIME.
				source = (List<Map<String, Object>>) initResInfo.get("data");

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception returns "1", which onPostExecute treats as a failure, so the list
				// already on screen stays as it was.
				return "1";
			}
			return resCode;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Only code "0" with a non-empty response replaces the records; any other code
				// leaves the previous list and totals showing.
				if (result.equals("0") && initResInfo != null && !initResInfo.isEmpty() && !"null".equals(initResInfo)) {
					if (cardUsedInfoList == null) {
						cardUsedInfoList = new ArrayList<Map<String, Object>>();
					} else {
						cardUsedInfoList.clear();
					}
					cardUsedInfoList.addAll(source);
					// Computing the totals and refreshing the list are left to the handler's
					// message 1.
					mHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 使用记录
	 */
	class MerchantCardUsedInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * The constructor replaces this empty list with a reference to the caller's list, not a
		 * copy, so later changes to cardUsedInfoList show up in the adapter.
		 */
		private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();

		private MerchantCardUsedInfoAdapter(BaseActivity context, List<Map<String, Object>> drawableList) {
			this.mInflater = LayoutInflater.from(context);
			this.mDrawableList = drawableList;
		}

		public void setmDrawableList(List<Map<String, Object>> drawableList) {
			this.mDrawableList = drawableList;
		}

		public int getCount() {
			return null == mDrawableList ? 0 : mDrawableList.size();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * An out-of-range position or an empty list yields null instead of an exception.
		 */
		public Object getItem(int position) {
			return null == mDrawableList || mDrawableList.size() == 0 || mDrawableList.size() <= position ? null : mDrawableList.get(position);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reads the list directly, so it relies on position being below getCount.
			final Map<String, Object> map = mDrawableList.get(position);
			ServiceHolder holder = null;
			// Rows are recycled. A new row is inflated and its four TextViews are cached in a
			// ServiceHolder stored as its tag, and a reused convertView takes that holder back
			// without calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_card_used_detail_item_layout, null);
				holder = new ServiceHolder();
				holder.merchant_name_tv = (TextView) convertView.findViewById(R.id.merchant_name_tv);// 商户名
				holder.service_info_tv = (TextView) convertView.findViewById(R.id.service_info_tv);// 商品信息
				holder.service_time_tv = (TextView) convertView.findViewById(R.id.service_time_tv);// 日期
				holder.service_cost_tv = (TextView) convertView.findViewById(R.id.service_cost_tv);// 金额
				// 设置多个view的标签
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}

			// 赋值
			holder.merchant_name_tv.setText(StringHelper.convertToString(map.get("MERCHANT_NAME")));
			String serviceInfo = StringHelper.convertToString(map.get("SERVICE_NAME"));
			String oldPrice = StringHelper.convertToString(map.get("OLD_PRICE"));
			// OLD_PRICE "3000" gives "原价30元" here, and a PRICE of "2550" below shows "-25.5元".
			BigDecimal price = new BigDecimal(oldPrice);
			price = price.divide(new BigDecimal(100));
			holder.service_info_tv.setText(serviceInfo + "1次: 原价" + price.toString() + "元");
			holder.service_time_tv.setText(StringHelper.convertToString(map.get("CREATE_TIME")));

			String servicePrice = StringHelper.convertToString(map.get("PRICE"));
			price = new BigDecimal(servicePrice);
			price = price.divide(new BigDecimal(100));
			holder.service_cost_tv.setText("-" + price.toString() + "元");
			return convertView;
		}

		private class ServiceHolder {
			private TextView merchant_name_tv;// 商户名
			private TextView service_info_tv;// 服务名称+次数+原价
			private TextView service_time_tv;// 日期
			private TextView service_cost_tv;// 金额
		}
	}

}
