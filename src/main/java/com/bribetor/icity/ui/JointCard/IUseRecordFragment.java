/*
 * Shows a card's balance and usage history, plus a recharge or buy entry that depends on the
 * card's state. onCreateView copies card fields from the host intent into cif and starts
 * getCardInfoTask, which loads card details into cardResultMap. onResume, and also onHide, run
 * GetCardsUseAsyT, which refills cif_list (shared with the adapter) and totals the spending. The
 * recharge and buy clicks need a logged-in user and a loaded cardResultMap. Buy builds an order
 * JSON and opens IcityPayActivity for a result, which onActivityResult handles.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantCardRechargeActivity;
import com.bribetor.icity.ui.merchant.MerchantPaySuccessActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IUseRecordFragment extends Fragment {
	private BaseActivity context;
	private TextView balance_money;
	private TextView userecord_content;
	private LinearLayout recharge_layout;
	private LinearLayout buy_layout;
	private Intent data_intent;
	private CardInformation cif;
	private ListView use_record_listview;
	private ArrayList<ConsumptionInformation> cif_list;
	private IUseRecodeAdapter iUseRecodeAdapter;
	private View view;
	/**
	 * Stays null until getCardInfoTask succeeds; while it is null, the recharge and buy clicks do
	 * nothing for a logged-in user.
	 */
	private Map<String, Object> cardResultMap;
	public static final String JUMP_FROM = "myCardRecord";
	/**
	 * Used both as the request code and as the result code onActivityResult expects.
	 */
	public static final int PAY_RESULT = 10001;
	public static final int PAY_SUCCESS = 20001;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_identify_userecord, null);
		// Created before initView hands it to the adapter; later loads mutate this same list
		// instead of replacing it.
		cif_list = new ArrayList<ConsumptionInformation>();
		context = (BaseActivity) getActivity();
		data_intent = getActivity().getIntent();
		cif = new CardInformation();
		getDataIntent();
		// getDataIntent must run first, because the task reads cif.getCard_id().
		new getCardInfoTask().execute();
		initView();
		return view;
	}

	private void initView() {
		balance_money = (TextView) view.findViewById(R.id.balance_money);
		userecord_content = (TextView) view
				.findViewById(R.id.userecord_content);
		use_record_listview = (ListView) view
				.findViewById(R.id.use_record_listview);
		iUseRecodeAdapter = new IUseRecodeAdapter(context, cif_list);
		use_record_listview.setAdapter(iUseRecodeAdapter);
		recharge_layout = (LinearLayout) view
				.findViewById(R.id.recharge_layout);
		buy_layout = (LinearLayout) view.findViewById(R.id.buy_layout);

		recharge_layout.setVisibility(View.GONE);
		buy_layout.setVisibility(View.GONE);
		// Both entries start hidden. For any card_state except "00B", is_out_of_date "false" shows
		// recharge and "true" shows buy; any other value shows neither.
		if (!cif.getCard_state().equals("00B")) {
			if (cif.getIs_out_of_date().equals("false")) {
				recharge_layout.setVisibility(View.VISIBLE);
			} else if (cif.getIs_out_of_date().equals("true")) {
				buy_layout.setVisibility(View.VISIBLE);
			}
		}
		recharge_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank user id sends the user to login; a logged-in user with no card details
				// loaded gets no response.
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else if (cardResultMap != null) {
					Intent intent = new Intent();
					intent.putExtra("cardResultMap", JSONUtil.writeMapJSON(cardResultMap));
					intent.setClass(context, MerchantCardRechargeActivity.class);
					startActivity(intent);
				}
			}
		});
		buy_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else if (cardResultMap != null) {
					Map<String, Object> reqMap = new HashMap<>();

					// The order id is a compact timestamp followed by the user id from index 27
					// on, so the user id must be at least 27 characters long.
					String orderID = TimeHelper.getCurrentCompactTimeToMillisecond() + context.getUserId_2().substring(27);

					// CARD_PRICE is in hundredths: "2990" becomes 29.9. goods_num is 1, so the
					// same value is also total_amount.
					BigDecimal price = new BigDecimal(StringHelper.convertToString(cardResultMap.get("CARD_PRICE")));
					//转成元
					price = price.divide(new BigDecimal(100));

					reqMap.put("merchant_id", "icity");
					reqMap.put("order_id", orderID);
					reqMap.put("goods_id", StringHelper.convertToString(cardResultMap.get("CARD_KEY")));
					reqMap.put("goods_name", StringHelper.convertToString(cardResultMap.get("CARD_NAME")));
					reqMap.put("goods_des", StringHelper.convertToString(cardResultMap.get("CARD_DESC")));
					reqMap.put("goods_img", StringHelper.convertToString(cardResultMap.get("CARD_IMG")));
					reqMap.put("goods_type", "3");
					reqMap.put("goods_num", "1");
					reqMap.put("goods_price", price);
					reqMap.put("total_amount", price);
					reqMap.put("order_url", "http://www.shop.example");
					reqMap.put("notify_url", "http://www.shop.example");

					// The whole request goes to the payment screen as one JSON string, flagged
					// unencrypted with "0".
					String params = JSONUtil.writeMapJSON(reqMap);

					Intent intent = new Intent();
					intent.putExtra("params", params);
					intent.putExtra("isEncryption", "0");
					intent.setClass(context, IcityPayActivity.class);
					// Started from the fragment so that this fragment's onActivityResult receives
					// the outcome.
					startActivityForResult(intent, PAY_RESULT);
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// Records reload on every resume, including a return from the recharge or payment screens.
		new GetCardsUseAsyT().execute();
	}

	public void onHide() {
		new GetCardsUseAsyT().execute();
	}

	public void onShow() {

	}

	public void getDataIntent() {
		cif.setCards_user_key(StringHelper.convertToString(data_intent
				.getStringExtra("cards_user_key")));
		cif.setUser_id(StringHelper.convertToString(data_intent
				.getStringExtra("user_id")));
		cif.setCard_id(StringHelper.convertToString(data_intent
				.getStringExtra("card_id")));
		cif.setCreate_time(StringHelper.convertToString(data_intent
				.getStringExtra("create_time")));
		cif.setUseful_day(StringHelper.convertToString(data_intent
				.getStringExtra("useful_day")));
		cif.setCard_balance(StringHelper.convertToString(data_intent
				.getStringExtra("card_balance")));
		cif.setOffline_time(StringHelper.convertToString(data_intent
				.getStringExtra("offline_time")));
		cif.setCard_name(StringHelper.convertToString(data_intent
				.getStringExtra("card_name")));
		cif.setCard_img(StringHelper.convertToString(data_intent
				.getStringExtra("card_img")));
		cif.setIs_out_of_date(StringHelper.convertToString(data_intent
				.getStringExtra("is_out_of_date")));
		cif.setCard_state(StringHelper.convertToString(data_intent
				.getStringExtra("card_state")));
		cif.setDel_state(StringHelper.convertToString(data_intent
				.getStringExtra("del_state")));
	}

	/**
	 * 获取已使用记录
	 */
	private class GetCardsUseAsyT extends AsyncTask<String, Integer, String> {

		private String resCode;
		private String res;
		private Object source;
		private Map<String, Object> initResInfo;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Signs the same way as the card-code request: uppercase MD5 of
		 * "icity-merchant:time:account:user id".
		 */
		protected String doInBackground(String... params) {
			try {
				String user_account = context.getUserAccount();
				String time = TimeHelper.getCurrentTime();
				String user_id = context.getUserId_2();
				String client_type = "2";
				String sign = "icity-merchant:" + time + ":"
						+ user_account + ":" + user_id;
				String encrySign = MD5Util.toMD5(sign).toUpperCase();
				IcityDataApi icityDataApi = new IcityDataApi();
				initResInfo = icityDataApi.getCardsUse(user_account, time,
						user_id, encrySign, client_type,
						cif.getCards_user_key());
				resCode = StringHelper.convertToString(
						initResInfo.get("res_code"));
				res = StringHelper
						.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("data");
			} catch (Exception e) {
				e.printStackTrace();
				// "1" makes onPostExecute skip all updates, leaving the previous list and texts on
				// screen.
				resCode = "1";
			}
			return resCode;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Only res_code "0" with a non-empty response updates the screen; every other
				// outcome changes nothing and shows no message.
				if (result.equals("0")) {
					if (initResInfo != null && !initResInfo.isEmpty()) {
						if (!"null".equals(initResInfo)) {
							ArrayList<Map<String, String>> result_map = (ArrayList<Map<String, String>>) source;
							BigDecimal total_money = new BigDecimal("0");
							if (result_map != null) {
								// Cleared before refilling, so repeated loads on each resume do
								// not duplicate rows.
								cif_list.clear();
								int use_times = result_map.size();
								for (int i = 0; i < use_times; i++) {
									Map<String, String> map_item = result_map
											.get(i);
									ConsumptionInformation cf = new ConsumptionInformation();
									cf.setLog_key(StringHelper
											.convertToString(map_item
													.get("LOG_KEY")));
									cf.setCard_name(StringHelper
											.convertToString(map_item
													.get("CARD_NAME")));
									cf.setCreate_time(StringHelper
											.convertToString(map_item
													.get("CREATE_TIME")));
									cf.setMerchant_name(StringHelper
											.convertToString(map_item
													.get("MERCHANT_NAME")));
									cf.setService_name(StringHelper
											.convertToString(map_item
													.get("SERVICE_NAME")));
									cf.setOld_price(StringHelper
											.convertToString(map_item
													.get("OLD_PRICE")));
									cf.setPrice(StringHelper
											.convertToString(map_item
													.get("PRICE")));

									// Sums the raw PRICE strings in hundredths; the total is
									// converted to yuan only after the loop.
									total_money = total_money.add(new BigDecimal(cf
											.getPrice()));

									cif_list.add(cf);
								}
							}
							// The balance comes from the intent extra, not from this response:
							// "12345" is shown as "123.45元".
							BigDecimal balance_value = new BigDecimal(
									cif.getCard_balance());
							balance_value = balance_value.divide(new BigDecimal(
									100));
							total_money = total_money.divide(new BigDecimal(100));
							balance_money.setText(balance_value + "元");
							// For example, two records priced "500" and "250" give "已使用2次,消费7.5元".
							userecord_content.setText("已使用" + cif_list.size()
									+ "次,消费" + total_money + "元");
							// The adapter holds cif_list itself, so this notification alone
							// redraws the rows.
							iUseRecodeAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据卡ID查卡详细信息
	 */
	class getCardInfoTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> merchantcardDetails = null;
			try {
				// Any API exception leaves the result null, which onPostExecute treats like a
				// response without data.
				merchantcardDetails = api.getMerchantcardDetails(context.getUserId_2(), context.getUserAccount(), cif.getCard_id(), TimeHelper.getCurrentTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return merchantcardDetails;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// On a null result or one without "data" the map keeps whatever it held before.
			// Otherwise its contents are replaced by the response's "data" map.
			if (result != null && result.get("data") != null) {
				if (cardResultMap == null) {
					cardResultMap = new HashMap<>();
				} else {
					cardResultMap.clear();
				}
				// The "data" value must be a Map, or the cast throws ClassCastException.
				cardResultMap.putAll((Map<? extends String, ?>) result.get("data"));
			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code pair is ignored.
		if (requestCode == PAY_RESULT && resultCode == PAY_RESULT) {
			String resCode = data.getStringExtra("resCode");
			String resMsg = data.getStringExtra("resMsg");
			// Only resCode "10001" opens the success screen, tagged with the same "myCardRecord"
			// value as JUMP_FROM; every other code shows resMsg in a toast.
			if ("10001".equals(resCode)) {
				Intent intent = new Intent(context, MerchantPaySuccessActivity.class);
				intent.putExtra("from", "myCardRecord");
				startActivityForResult(intent, PAY_SUCCESS);
			}else{
				Toast.makeText(context,resMsg,Toast.LENGTH_SHORT).show();
			}

		}
	}
}
