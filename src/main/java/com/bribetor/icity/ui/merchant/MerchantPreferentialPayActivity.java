/*
 * Shows a merchant's discount rules, takes an amount to pay, picks the rule that amount satisfies,
 * and hands the resulting order to IcityPayActivity. The merchant JSON arrives as the
 * "merchantInfoJson" extra. Its "discounts" list drives both the rule rows on screen and the price
 * matching in the text watcher. The watcher writes shared state (iPosition, finalPrice, price,
 * decreasePrice), which the info adapter reads for highlighting and the pay button reads to build
 * the order. Meanwhile a background task fetches usage rules for the first discount, and the
 * handler builds the rule list from them once it finishes. The payment and success screens are
 * chained through onActivityResult using the two request codes.
 */
package com.bribetor.icity.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户优惠买单页面
 */
@SuppressLint("HandlerLeak")
public class MerchantPreferentialPayActivity extends BaseActivity {
	/**
	 * Used both as the request code for the payment screen and as the result code it must return;
	 * onActivityResult acts only when both match.
	 */
	public static final int PAY_RESULT = 10001;// 支付结果
	/**
	 * Request and result code for the success screen; a matching return closes this activity.
	 */
	public static final int PAY_SUCCESS = 20001;
	/**
	 * Sent as the "from" extra when opening the success screen.
	 */
	public static final String JUMP_FROM = "mechantDiscountsInfo";

	private BaseActivity context;
	private LayoutInflater mInflater;
	private TextView centerTitle, bottom_tv, preMoneyTextView, preAfterMoneyTextView;
	private ScrollView scroll_view;
	private NoScrollListView infoListView, ruleListView;
	private String merchantInfoString, merchantName;
	private Map<String, Object> merchantInfoMap;
	private EditText moneyEditText;
	private RelativeLayout prePayBtn, moneyFrameLayout;

	private List<Map<String, Object>> preList, perRuleList;
	private PreferentialpayInfoAdapter preferentialpayInfoAdapter;
	private PreferentialRuleInfoAdapter preferentialRuleInfoAdapter;
	private Map<String, Object> preResultMap;
	/**
	 * finalPrice is the amount actually charged; it stays zero until a usable amount is entered,
	 * and zero blocks payment. price and decreasePrice hold the last chosen rule's threshold and
	 * reduction after dividing by 100.
	 */
	private BigDecimal discountPrice = new BigDecimal("0"), price, decreasePrice, finalPrice = new BigDecimal("0");
	/**
	 * Index into preList of the rule the current amount satisfies, or -1 when none matches or the
	 * field is empty; the info adapter highlights this row and the pay button uses it to pick
	 * goods_id and the description.
	 */
	private int iPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_preferential_pay_layout);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		merchantInfoString = getIntent().getStringExtra("merchantInfoJson");
		if ("".equals(merchantInfoString)) {
			this.finish();
		}
		// Each "discounts" entry must carry PRICE and DECREASE_PRICE as numeric strings, since
		// they are parsed with new BigDecimal in the watcher, the adapter and the pay button.
		merchantInfoMap = JSONUtil.readJsonMapObject(merchantInfoString);
		preList = (List<Map<String, Object>>) merchantInfoMap.get("discounts");
		if (preList == null || preList.size() == 0) {
			this.finish();
		}
		// Order matters: initView finds the views that initData fills, and initData creates the
		// info adapter that the watcher notifies.
		initView();
		initData();
		new getPreferentialInfoTask().execute();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		centerTitle = (TextView) findViewById(R.id.centerTitle);
		bottom_tv = (TextView) findViewById(R.id.bottom_tv);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);

		prePayBtn = (RelativeLayout) findViewById(R.id.pre_buy_btn);
		moneyEditText = (EditText) findViewById(R.id.money_edit);
		preMoneyTextView = (TextView) findViewById(R.id.pre_money);
		preAfterMoneyTextView = (TextView) findViewById(R.id.pre_after_money);
		infoListView = (NoScrollListView) findViewById(R.id.pre_info_listview);
		ruleListView = (NoScrollListView) findViewById(R.id.rule_list);
		moneyFrameLayout = (RelativeLayout) findViewById(R.id.money_frame);
		// 隐藏掉
		preMoneyTextView.setVisibility(View.GONE);
		moneyFrameLayout.setVisibility(View.GONE);

		moneyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An emptied field resets to the no-discount state, so the pay button sees zero
				// and refuses.
				if (s.toString().trim().length() == 0) {
					preMoneyTextView.setVisibility(View.GONE);
					moneyFrameLayout.setVisibility(View.GONE);
					iPosition = -1;
					finalPrice = new BigDecimal("0");
					discountPrice = new BigDecimal("0");
					preferentialpayInfoAdapter.notifyDataSetChanged();
				} else {
					// 匹配金额
					BigDecimal inputPrice;
					// Text that BigDecimal cannot parse, such as a lone ".", counts as zero.
					try {
						inputPrice = new BigDecimal(s.toString());
					} catch (NumberFormatException e) {
						inputPrice = new BigDecimal("0");
					}

					finalPrice = new BigDecimal("0");
					discountPrice = new BigDecimal("0");

					// 判断金额是否满足优惠规则
					int position = -1;// 命中的优惠规则位置
					BigDecimal priceBigTemp = new BigDecimal("0");
					// Keeps the rule with the largest threshold not above the input; the equal and
					// greater branches do the same. Example with thresholds 50 and 100 after
					// dividing by 100: input 120 picks 100, input 60 picks 50, input 30 picks
					// none. Among equal thresholds the first stays, because the comparison is
					// strict.
					for (int ii = 0; ii < preList.size(); ii++) {
						BigDecimal price1 = new BigDecimal(StringHelper.convertToString(preList.get(ii).get("PRICE")));
						price1 = price1.divide(new BigDecimal(100));

						int aaa = inputPrice.compareTo(price1);
						if (aaa == -1) {
							// 不满足该优惠条件
						} else if (aaa == 0) {
							// 与阈值相等的情况
							if (priceBigTemp.compareTo(price1) == -1) {
								position = ii;
								priceBigTemp = price1;

							}

						} else if (aaa == 1) {
							// 比阈值大
							if (priceBigTemp.compareTo(price1) == -1) {
								position = ii;
								priceBigTemp = price1;
							}
						}

					}

					// With no match the first rule's values are still loaded; when its threshold
					// is above the input, the comparison below charges the full amount.
					if (position == -1) {
						// 没有满足的优惠规则时，取第一个规则的值
						price = new BigDecimal(StringHelper.convertToString(preList.get(0).get("PRICE")));
						decreasePrice = new BigDecimal(StringHelper.convertToString(preList.get(0).get("DECREASE_PRICE")));

					} else {

						price = new BigDecimal(StringHelper.convertToString(preList.get(position).get("PRICE")));
						decreasePrice = new BigDecimal(
								StringHelper.convertToString(preList.get(position).get("DECREASE_PRICE")));

					}
					price = price.divide(new BigDecimal(100));
					decreasePrice = decreasePrice.divide(new BigDecimal(100));
					iPosition = position;

					// Below the threshold the full amount is charged; at or above it the reduction
					// is subtracted. For example, input 120 with rule "100 minus 20" gives 100.
					int aaa = inputPrice.compareTo(price);
					if (aaa == -1) {
						// 判断不足优惠使用的金额
						preMoneyTextView.setVisibility(View.GONE);
						moneyFrameLayout.setVisibility(View.VISIBLE);
						finalPrice = inputPrice;
						preMoneyTextView.setText("");
						preAfterMoneyTextView.setText("¥" + String.valueOf(finalPrice));
						bottom_tv.setText("实付" + String.valueOf(finalPrice) + "元，确认买单");
					} else if (aaa == 0) {
						preMoneyTextView.setVisibility(View.VISIBLE);
						moneyFrameLayout.setVisibility(View.VISIBLE);
						// 判断优惠使用的金额
						finalPrice = inputPrice.subtract(decreasePrice);
						preMoneyTextView.setText("-¥" + String.valueOf(decreasePrice));
						preAfterMoneyTextView.setText("¥" + String.valueOf(finalPrice));
						bottom_tv.setText("实付" + String.valueOf(finalPrice) + "元，确认买单");

					} else if (aaa == 1) {
						// 判断优惠使用的金额
						preMoneyTextView.setVisibility(View.VISIBLE);
						moneyFrameLayout.setVisibility(View.VISIBLE);

						finalPrice = inputPrice.subtract(decreasePrice);
						preMoneyTextView.setText("-¥" + String.valueOf(decreasePrice));
						preAfterMoneyTextView.setText("¥" + String.valueOf(finalPrice));
						bottom_tv.setText("实付" + String.valueOf(finalPrice) + "元，确认买单");
					}
					// Redraw so the matched row picks up the highlight color.
					preferentialpayInfoAdapter.notifyDataSetChanged();

				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged, so for any non-empty text it overrides the visibility
				// set there and shows the reduction view even when it holds empty text.
				if (s != null && s.length() != 0) {
					preMoneyTextView.setVisibility(View.VISIBLE);
					moneyFrameLayout.setVisibility(View.VISIBLE);
				} else {
					preMoneyTextView.setVisibility(View.GONE);
					moneyFrameLayout.setVisibility(View.GONE);

					bottom_tv.setText("确认买单");
				}
			}
		});

		prePayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zero means nothing was entered, the text was unparseable, or the input was 0.
				int aaa = finalPrice.compareTo(new BigDecimal(0));
				if (aaa == 0) {
					Toast.makeText(context, "请输入金额~~~", Toast.LENGTH_SHORT).show();
					return;
				}

				// Payment requires a signed-in user; otherwise the login flow starts and nothing
				// is sent.
				if (StringHelper.isBlank(getUserId_2())) {
					toLogin(context);
					return;
				} else {

					// 未命中优惠时默认取第一个优惠项目的值

					String desc = "正常买单(不优惠)", goodsId = StringHelper.convertToString(preList.get(0).get("DISCOUNT_KEY"));
					// When a rule matched, goods_id and the description come from that rule,
					// formatted to two decimals, e.g. "满100.00减20.00"; otherwise the first rule's
					// key is sent with the plain-payment description.
					if (iPosition != -1) {
						// 实际命中的优惠项目
						goodsId = StringHelper.convertToString(preList.get(iPosition).get("DISCOUNT_KEY"));
						BigDecimal price = new BigDecimal(
								StringHelper.convertToString(preList.get(iPosition).get("PRICE")));
						BigDecimal decreasePrice = new BigDecimal(
								StringHelper.convertToString(preList.get(iPosition).get("DECREASE_PRICE")));
						price = price.divide(new BigDecimal(100));
						decreasePrice = decreasePrice.divide(new BigDecimal(100));

						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						String p1 = decimalFormat.format(price);
						String p2 = decimalFormat.format(decreasePrice);
						desc = "满" + p1 + "减" + p2;
					}
					// Falls back to the configured share image when the merchant has no picture.
					String img = StringHelper.convertToString(merchantInfoMap.get("MERCHANT_PIC"));
					if (img == null || "".equals(img)) {
						img = Configuration.getShareImg();
					}

					Map<String, Object> reqMap = new HashMap<String, Object>();

					// The order id is the current compact timestamp to the millisecond followed by
					// the user id from index 27 onward, so the user id must have at least 27
					// characters or substring throws.
					String orderID = TimeHelper.getCurrentCompactTimeToMillisecond() + getUserId_2().substring(27);
					reqMap.put("merchant_id", StringHelper.convertToString(merchantInfoMap.get("MERCHANT_KEY")));
					reqMap.put("order_id", orderID);
					reqMap.put("goods_id", goodsId);
					reqMap.put("goods_name", desc);
					reqMap.put("goods_des", desc);
					reqMap.put("goods_img", img);
					reqMap.put("goods_type", "2");
					reqMap.put("goods_num", "1");
					// Both amounts are the BigDecimal finalPrice, already reduced by any matched
					// rule.
					reqMap.put("goods_price", finalPrice);
					reqMap.put("total_amount", finalPrice);

					reqMap.put("order_url", "http://www.merchant-pay.example");
					reqMap.put("notify_url", "http://www.merchant-pay.example");

					String params = JSONUtil.writeMapJSON(reqMap);

					Intent intent = new Intent();
					intent.putExtra("params", params);
					// Params go as plain JSON, flagged by isEncryption "0"; the outcome returns
					// through onActivityResult under PAY_RESULT.
					intent.putExtra("isEncryption", "0");
					intent.setClass(context, IcityPayActivity.class);
					startActivityForResult(intent, PAY_RESULT);

				}

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		centerTitle.setText("优惠买单");
		preferentialpayInfoAdapter = new PreferentialpayInfoAdapter();
		infoListView.setAdapter(preferentialpayInfoAdapter);

	}

	/**
	 * 加载优惠规则数据操作 数据从前一个网络请求中取出
	 */
	private void initRule() {
		// Must run only after the task has filled preResultMap, because the rule adapter reads
		// that map once when it is built.
		preferentialRuleInfoAdapter = new PreferentialRuleInfoAdapter();
		ruleListView.setAdapter(preferentialRuleInfoAdapter);

	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread. Only
	 * message 1 is acted on; message 0 from the task falls through the switch.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				initRule();
				// Scroll back to the top once the rule list has added its rows.
				scroll_view.fullScroll(ScrollView.FOCUS_UP);
				break;

			}
		}
	};

	/**
	 * Loads usage rules for the first discount only, identified by its DISCOUNT_KEY; any exception
	 * is printed and turns into a null result.
	 */
	class getPreferentialInfoTask extends AsyncTask<String, Void, Map<String, Object>> {

		protected Map<String, Object> doInBackground(String... urls) {
			Log.e("getPreferentialInfoTask", "doInBackground...");
			mHandler.sendEmptyMessage(0);
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> res = null;
			try {
				String dis_key = StringHelper.convertToString(preList.get(0).get("DISCOUNT_KEY"));
				res = api.getMerchantPreInfo(getUserId_2(), getUserAccount(), dis_key, TimeHelper.getCurrentTime());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (preResultMap == null) {
					preResultMap = new HashMap<String, Object>();
				} else {
					preResultMap.clear();
				}
				// Replaces earlier contents with the response's "data" map, which supplies
				// "use_info_list" and "use_day_info" to the rule adapter.
				preResultMap.putAll((Map<String, Object>) result.get("data"));

			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Sent whether or not the fetch succeeded; with no fetched map the rule adapter
			// reports zero rows.
			mHandler.sendEmptyMessage(1);
		}
	}

	// 优惠信息数据适配器
	class PreferentialpayInfoAdapter extends BaseAdapter {
		/**
		 * Holds the preList reference taken at construction, so it shows the same rules the
		 * watcher matches against and that iPosition indexes into.
		 */
		private List<Map<String, Object>> payList = preList;

		private PreferentialpayInfoAdapter() {
		}

		@Override
		public int getCount() {
			return payList == null ? 0 : payList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return payList == null || payList.size() == 0 || payList.size() <= position ? null : payList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = payList.get(position);
			ServiceHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_preferential_pay_info_item_layout, null);
				holder = new ServiceHolder();
				holder.info = (TextView) convertView.findViewById(R.id.pay_info);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}

			// Amounts are divided by 100 and printed via toString, so the number of decimals
			// follows the stored values rather than a fixed two.
			BigDecimal price = new BigDecimal(StringHelper.convertToString(map.get("PRICE")));
			BigDecimal decreasePrice = new BigDecimal(StringHelper.convertToString(map.get("DECREASE_PRICE")));
			price = price.divide(new BigDecimal(100));
			decreasePrice = decreasePrice.divide(new BigDecimal(100));
			String p1 = price.toString();
			String p2 = decreasePrice.toString();

			holder.info.setText("满" + p1 + "减" + p2 + "元");
			// Only the matched row is highlighted; with no match every row uses the normal color.
			if (iPosition == -1) {
				holder.info.setTextColor(getResources().getColor(R.color.color_102_102_102));
			} else {
				// 满足优惠策略和没有满足优惠策略显示的颜色不同
				if (iPosition == position) {
					holder.info.setTextColor(getResources().getColor(R.color.color_255_102_0));
				} else {
					holder.info.setTextColor(getResources().getColor(R.color.color_102_102_102));

				}
			}

			return convertView;
		}

		private class ServiceHolder {
			private TextView info;
		}
	}

	// 优惠规则信息数据适配器
	class PreferentialRuleInfoAdapter extends BaseAdapter {
		/**
		 * Read once at construction, so the adapter shows whatever the task fetched before
		 * initRule ran.
		 */
		private List<String> ruleList = preResultMap == null ? null : (List<String>) preResultMap.get("use_info_list");

		private PreferentialRuleInfoAdapter() {
			super();
			// 规则信息单独处理，没有取到规则数据时不追加
			if (ruleList != null) {
				String useDayInfoString = StringHelper.convertToString(preResultMap.get("use_day_info"));
				if (!"".equals(useDayInfoString)) {
					ruleList.add(StringHelper.convertToString(preResultMap.get("use_day_info")));
				}
			}

		}

		@Override
		public int getCount() {
			return ruleList == null ? 0 : ruleList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return ruleList == null || ruleList.size() == 0 || ruleList.size() <= position ? null
					: ruleList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String value = ruleList.get(position);
			ServiceHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_preferential_pay_rule_item_layout, null);
				holder = new ServiceHolder();

				holder.info = (TextView) convertView.findViewById(R.id.rule_info);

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Without a result intent nothing happens.
		if (data != null) {
			if (requestCode == PAY_RESULT && resultCode == PAY_RESULT) {
				String resCode = data.getStringExtra("resCode");
				String resMsg = data.getStringExtra("resMsg");
				// A resCode of "10001" counts as success and opens the success screen; any other
				// code shows resMsg as a toast.
				if ("10001".equals(resCode)) {
					Intent intent = new Intent(context, MerchantPaySuccessActivity.class);
					intent.putExtra("from", JUMP_FROM);
					startActivityForResult(intent, PAY_SUCCESS);
				} else {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == PAY_SUCCESS && resultCode == PAY_SUCCESS) {
				// Returning from the success screen with PAY_SUCCESS closes this page.
				this.finish();
			}

		}


	}

}
