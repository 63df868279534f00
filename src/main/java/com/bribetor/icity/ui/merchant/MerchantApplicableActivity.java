/*
 * Shows the merchants that accept the card whose id arrives in the "cardId" extra, as a
 * pull-to-refresh list that can be filtered by business circle and reordered by a sort choice. Two
 * AsyncTasks fetch data: one loads counties and their circles for the circle popup, and the other
 * loads one page of merchants using the shared fields page_num, circle_key, order_type and
 * card_key. Popup callbacks change those fields, reset page_num to 0 and start a new page load; on
 * page 0 the result replaces the list, otherwise it is appended. While either popup is open, the
 * back key and any touch close both popups.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.SimpleFooter;
import com.bribetor.icity.pull.SimpleHeader;
import com.bribetor.icity.pull.ZrcAbsListView;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.Map;

//立减支持商户列表及筛选
public class MerchantApplicableActivity extends BaseActivity implements View.OnClickListener,
		AdapterItemClick, AdapterListItemClick, LayoutBackgroundClick {
	private RelativeLayout search_layout;
	private TextView tv_01,tv_03;//分别是 商圈 和 批量菜单
	private ImageView im_01,im_03;//分别是 商圈 和 批量菜单
	/**
	 * spwl is the two-level circle popup (county, then circle) and spw is the single-level sort
	 * popup; both are built with this activity as their listener.
	 */
	private SpinnerPopupWindowListView spwl;
	private SpinnerPopupWindow spw;

	private ZrcAbsListView zListView;
	/**
	 * Counties with their circles, filled only by GetBusinessCircleAsyT; positions in the circle
	 * popup index into this list.
	 */
	private ArrayList<BusinessMainInformation> businessCirle_list;
	private ArrayList<MerchantApplicableInformation> mai_list;
	private MAZListViewAdapter mazListViewAdapter;
	/**
	 * Next page to request. It is set to 0 before a refresh or filter change and increased only
	 * after a load returns a data list, so a failed load asks for the same page again.
	 */
	private int page_num = 0;
	private String order_type = "00A";//00A：智能排序，00B：距离最近，00C：评价好，00D：是否优惠
	private String circle_key = " ";//空格标识全部，其他的标识商圈
	private String card_key = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_applicable_layout);
		// May be null when the extra is absent; it is passed unchanged to every merchant request.
		card_key = getIntent().getStringExtra("cardId");
		initView();
	}

	private void initView() {
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		tv_01 = (TextView) findViewById(R.id.tv_01);
		tv_03 = (TextView) findViewById(R.id.tv_03);
		im_01 = (ImageView) findViewById(R.id.im_01);
		im_03 = (ImageView) findViewById(R.id.im_03);
		zListView = (ZrcAbsListView) findViewById(R.id.zListView);

		search_layout.setOnClickListener(this);
		tv_01.setOnClickListener(this);
		tv_03.setOnClickListener(this);
		
		businessCirle_list = new ArrayList<BusinessMainInformation>();
		spwl = new SpinnerPopupWindowListView(getApplicationContext(), this,
				this);
		spw = new SpinnerPopupWindow(getApplicationContext(), this, this);

		SimpleHeader header = new SimpleHeader(getApplication());
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		zListView.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(getApplication());
		footer.setCircleColor(0xff33bbee);
		zListView.setFootable(footer);

		// Pull-down refresh: page 0 makes onPostExecute clear the list before adding results.
		zListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				zListView.startLoadMore();
				page_num = 0;
				new GetMerchantListByCardAsyT().execute();
			}
		});

		// Scrolling to the footer requests page_num, the page after the last one loaded; for
		// example, after two successful loads it asks for page 2.
		zListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				new GetMerchantListByCardAsyT().execute();
			}
		});
		mai_list = new ArrayList<MerchantApplicableInformation>();
		mazListViewAdapter = new MAZListViewAdapter(getApplicationContext(),
				mai_list);
		zListView.setAdapter(mazListViewAdapter);
		// Both loads start together and run independently; the circle popup only has entries once
		// the circle load has succeeded.
		new GetBusinessCircleAsyT().execute();// 商圈菜单
		new GetMerchantListByCardAsyT().execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.search_layout://搜索
			intent = new Intent(getApplicationContext(),
					MerchantBusinessSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_01:
			// An empty list means the circle load failed or has not finished, so there is nothing
			// to show.
			if(businessCirle_list.size()==0){
				Toast.makeText(getApplicationContext(), "加载全部商家信息失败，请重新获取", Toast.LENGTH_SHORT).show();
			}else{
				showSpinnerPopupWindowListView();
			}
			break;
		case R.id.tv_03:
			showSpinnerPopupWindow();
			break;
		default:
			break;
		}
	}

	//右上角筛选
	private void showSpinnerPopupWindow() {
		// Only one popup is shown at a time, so the circle popup is closed first.
		if (spwl != null) {
			if(spwl.isShowing()){
				spwl.dismiss();
			}
		}
		// The four labels are added again each time, in the same order in which itemClick maps
		// positions 0 to 3 to order codes.
		spw.clerarData();
		spw.addData("智能排序");
		spw.addData("距离最近");
		spw.addData("评价最好");
		spw.addData("是否优惠");
		spw.showAsDropDown(tv_01);
	}

	//全部商家
	private void showSpinnerPopupWindowListView() {
		if (spw != null) {
			if(spw.isShowing()){
				spw.dismiss();
			}
		}
		// Rebuilds the county list from businessCirle_list in order, so a county's position here
		// equals its index there, which mainitemClick relies on; the circle list stays empty until
		// a county is picked.
		spwl.clearMainListData();
		spwl.clearSecondListData();
		for (int i = 0; i < businessCirle_list.size(); i++) {
			BusinessMainInformation bmi = businessCirle_list
					.get(i);
			spwl.addMainMenuData(bmi.getCOUNTY());
		}
		spwl.showAsDropDown(tv_01);
	}

	//右上角筛选选择监听器
	@Override
	public void itemClick(int position, String string_content) {
		String tv_content_old = "";
		// Positions map to codes 00A to 00D. Any other position keeps order_type but labels the
		// button 智能排序. For example, position 1 sets 00B and the label 距离最近.
		switch (position) {
		case 0:
			order_type = "00A";
			tv_content_old = "智能排序";
			break;
		case 1:
			order_type = "00B";
			tv_content_old = "距离最近";
			break;
		case 2:
			order_type = "00C";
			tv_content_old = "评价最好";
			break;
		case 3:
			order_type = "00D";
			tv_content_old = "是否优惠";
			break;
		default:
			tv_content_old = "智能排序";
			break;
		}
		// Reload only when the label changes; choosing the sort already shown just closes the
		// popup.
		if(!tv_03.getText().equals(tv_content_old)){
			tv_03.setText(tv_content_old);
			page_num = 0;
			new GetMerchantListByCardAsyT().execute();
		}
		spw.dismiss();
	}

	//全部商家菜单一级监听
	@Override
	public void mainitemClick(int position, String string_content) {
		// Second-level entries are replaced, not merged, when another county is chosen.
		spwl.clearSecondListData();

		ArrayList<BusinessSecondInformation> bus_list = businessCirle_list
				.get(position).getCircleList();
		for (int i = 0; i < bus_list.size(); i++) {
			spwl.addSecondMenuData(bus_list.get(i).getNAME());
		}
	}

	//全部商家菜单二级监听
	@Override
	public void seconditemClick(int position, String string_content) {
		// string_content is the picked circle name, and it becomes the filter key; a single space
		// means all circles and shows 全部商圈. Picking the current circle again does not reload.
		if(!circle_key.equals(string_content)){
			circle_key = string_content;
			if(circle_key.equals(" ")){
				tv_01.setText("全部商圈");
			}else{
				tv_01.setText(circle_key);
			}
			page_num = 0;
			new GetMerchantListByCardAsyT().execute();
		}
		spwl.dismiss();
	}

	/**
	 * Required by LayoutBackgroundClick; a background tap does nothing here.
	 */
	@Override
	public void layoutClick() {
	}

	// 返回事件处理 弹窗显示时由返回键关闭弹窗
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is checked, and returning true consumes it, so
		// the first press closes the popups and only a later press reaches the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if ((spw != null && spw.isShowing())
					|| (spwl != null && spwl.isShowing())) {
				spw.dismiss();
				spwl.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 对菜单以外的区域进行判断
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((spw != null && spw.isShowing())
				|| (spwl != null && spwl.isShowing())) {
			spw.dismiss();
			spwl.dismiss();
		}
		return super.onTouchEvent(event);
	}

	// 菜单显示时触摸事件交给onTouchEvent处理
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a popup is open, touches skip normal dispatch and go to onTouchEvent, which closes
		// both popups, so that touch never reaches the list or the buttons.
		if ((spw != null && spw.isShowing())
				|| (spwl != null && spwl.isShowing())) {
			return onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	//获取商圈列表，填充全部商圈菜单
	private class GetBusinessCircleAsyT extends
			AsyncTask<String, Integer, String> {
		private Object source;

		@Override
		protected String doInBackground(String... params) {
			try {
				String user_account = getUserAccount();
				String time = TimeHelper.getCurrentTime();
				String user_id = getUserId_2();
				// The signature text joins a fixed prefix, the time, the account and the user id
				// with colons; its MD5 hash is sent upper-cased, the same way the merchant request
				// builds it.
				String sign = "icity-merchant:" + time + ":" + user_account
						+ ":" + user_id;
				Map<String, Object> initResInfo = new IcityDataApi().getBusinessCircle(user_account,
						time, user_id, MD5Util.toMD5(sign).toUpperCase(), getAreaCode(), "2");
				source = initResInfo.get("data");
				return StringHelper.convertToString(initResInfo.get("res_code"));
			} catch (Exception e) {
				e.printStackTrace();
				return "1";
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// 每个区县一项，其下为该区县的商圈
				if (result.equals("0") && source != null) {
					// Counties are appended without clearing first; this task is started only from
					// initView. A county whose circleList is missing throws at size(), and the
					// catch stops parsing while keeping the counties added so far.
					ArrayList<Map<String, Object>> result_map = (ArrayList<Map<String, Object>>) source;
					for (int i = 0; i < result_map.size(); i++) {
						BusinessMainInformation bmI = new BusinessMainInformation();
						bmI.setCOUNTY(StringHelper.convertToString(result_map.get(i).get("COUNTY")));
						ArrayList<Map<String, Object>> bsI_map = (ArrayList<Map<String, Object>>) result_map
								.get(i).get("circleList");
						ArrayList<BusinessSecondInformation> bsI_arrayList = new ArrayList<BusinessSecondInformation>();
						for (int j = 0; j < bsI_map.size(); j++) {
							BusinessSecondInformation bsI = new BusinessSecondInformation();
							bsI.setNAME(StringHelper.convertToString(bsI_map.get(j).get("NAME")));
							bsI_arrayList.add(bsI);
						}
						bmI.setCircleList(bsI_arrayList);
						businessCirle_list.add(bmI);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//Card_key 通过card_key获取适用该卡商家列表
	private class GetMerchantListByCardAsyT extends
			AsyncTask<String, Integer, String> {
		/**
		 * Results of doInBackground are kept here for onPostExecute, which runs on the UI thread.
		 */
		private String resCode;
		private String res;
		private Map<String, Object> initResInfo;
		private Object source;

		@Override
		protected String doInBackground(String... params) {
			// Reads page_num and the filter fields on the worker thread; any exception turns the
			// result into "1".
			String result;
			try {
				String user_account = getUserAccount();
				// 本地获取
				String time = TimeHelper.getCurrentTime();
				String user_id = getUserId_2();
				String client_type = "2";
				// Coordinates are the latest values held in Cache, converted to strings.
				String lat = String.valueOf(Cache.LOCATION_LATITUDE);
				String lng = String.valueOf(Cache.LOCATION_LONGITUDE);

				// 拼接时的参数分割符号
				String sign = "icity-merchant:" + time + ":" + user_account
						+ ":" + user_id;

				IcityDataApi api = new IcityDataApi();
				// 获取初始化信息
				initResInfo = api.getMerchantListByCard(user_account, time,
						user_id, MD5Util.toMD5(sign).toUpperCase(), lat, lng,
						String.valueOf(page_num), client_type, card_key,
						circle_key, order_type, "缺个变量");

				resCode = StringHelper.convertToString(initResInfo
						.get("res_code")); // 返回的代码
				res = StringHelper.convertToString(initResInfo.get("res_msg")); // 返回的消息
				source = initResInfo.get("data");

				result = resCode;
			} catch (Exception e) {
				result = "1";
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Only the code "0" counts as success. Other codes leave the list as it was and
				// stop the header or the footer as failed.
				if (result.equals("0")) {
					// 执行成功
					if (initResInfo == null || initResInfo.isEmpty()|| "null".equals(initResInfo)) {
						stopIndicator();
						return;
					}
					ArrayList<Map<String, Object>> result_map = (ArrayList<Map<String, Object>>) source;
					// A success code without a data list is reported as a failed refresh or load.
					if (result_map != null) {
						if (mai_list == null) {
							mai_list = new ArrayList<MerchantApplicableInformation>();
						}
						// Page 0 replaces the list and ends the pull-down header; later pages
						// append and end the footer.
						if (page_num == 0) {
							mai_list.clear();
							zListView.setRefreshSuccess("刷新成功");
						} else {
							zListView.stopLoadMore();
						}
						// Incremented before the items are parsed, so the next load-more asks for
						// the following page even if an item below fails to parse.
						page_num++;

						for (int i = 0; i < result_map.size(); i++) {
							MerchantApplicableInformation mer_app_in = new MerchantApplicableInformation();
							Map<String, Object> result_map_item = result_map
									.get(i);
							mer_app_in.setADDRESS(StringHelper
									.convertToString(result_map_item
											.get("ADDRESS")));
							mer_app_in.setAVG_NUM(StringHelper
									.convertToString(result_map_item
											.get("AVG_NUM")));
							mer_app_in.setCATEGORY(StringHelper
									.convertToString(result_map_item
											.get("CATEGORY")));
							mer_app_in.setCATEGORY_NAME(StringHelper
									.convertToString(result_map_item
											.get("CATEGORY_NAME")));
							mer_app_in.setDISTANCE(StringHelper
									.convertToString(result_map_item
											.get("DISTANCE")));
							mer_app_in.setMERCHANT_AREA(StringHelper
									.convertToString(result_map_item
											.get("MERCHANT_AREA")));
							mer_app_in.setMERCHANT_KEY(StringHelper
									.convertToString(result_map_item
											.get("MERCHANT_KEY")));
							mer_app_in.setMERCHANT_NAME(StringHelper
									.convertToString(result_map_item
											.get("MERCHANT_NAME")));
							mer_app_in.setMERCHANT_PIC(StringHelper
									.convertToString(result_map_item
											.get("MERCHANT_PIC")));
							mer_app_in.setROWNO(StringHelper
									.convertToString(result_map_item
											.get("ROWNO")));
							mer_app_in.setTRADING_AREA(StringHelper
									.convertToString(result_map_item
											.get("TRADING_AREA")));
							
							// Items without sub_service_list keep a null service list.
							ArrayList<Map<String, String>> service_list = (ArrayList<Map<String, String>>) result_map_item
									.get("sub_service_list");
							if (service_list != null) {
								ArrayList<MerchantServiceInformation> msf_list = new ArrayList<MerchantServiceInformation>();
								for(int j=0;j<service_list.size();j++){
									MerchantServiceInformation mer_service = new MerchantServiceInformation();
									Map<String, String> service_item = service_list.get(j); 
									mer_service.setCard_service_id(StringHelper
											.convertToString(service_item
													.get("CARD_SERVICE_ID")));
									mer_service.setCreate_time(StringHelper
											.convertToString(service_item
													.get("CREATE_TIME")));
									mer_service.setPaixu(StringHelper
											.convertToString(service_item
													.get("PAIXU")));
									mer_service.setStatus(StringHelper
											.convertToString(service_item
													.get("STATUS")));
									mer_service.setSub_service_key(StringHelper
											.convertToString(service_item
													.get("SUB_SERVICE_KEY")));
									mer_service.setSub_service_name(StringHelper
											.convertToString(service_item
													.get("SUB_SERVICE_NAME")));
									mer_service.setSub_service_old_price(StringHelper
											.convertToString(service_item
													.get("SUB_SERVICE_OLD_PRICE")));
									mer_service.setSub_service_price(StringHelper
											.convertToString(service_item
													.get("SUB_SERVICE_PRICE")));
									msf_list.add(mer_service);
								}
								mer_app_in.setSub_service_list(msf_list);
							}
							
							mai_list.add(mer_app_in);
						}
						// Redraws the list once all items of this page have been added.
						mazListViewAdapter.notifyDataSetChanged();
					} else {
						stopIndicator();
					}
				} else {
					stopIndicator();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A page_num of 0 means a refresh was in progress, otherwise a load-more; for example, a
		 * failed first load shows 刷新失败, and a failed request for page 3 shows 加载失败.
		 */
		private void stopIndicator() {
			zListView.setRefreshFail(page_num == 0 ? "刷新失败" : "加载失败");
		}
	}

}
