/*
 * Shows a merchant list screen whose three tabs filter it by business circle, by category and by
 * sort order, and loads it in pages. onCreate takes the category key from the launching intent.
 * initView wires the views and pull-to-refresh, then starts three background tasks that load
 * circles, categories and the first merchant page. The popup click callbacks and
 * GetMerchantListAsyT share the filter fields circle_key, category_key, order_type and page_num;
 * the task reads them on its background thread and advances page_num after a successful load. The
 * circle and category tabs open their popups only once their lists have loaded, and an open popup
 * takes the next touch or back press to close itself.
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

public class MerchantBusinessActivity extends BaseActivity implements
		View.OnClickListener, AdapterItemClick, AdapterListItemClick,
		LayoutBackgroundClick {

	// 搜索布局
	private RelativeLayout search_layout;

	/**
	 * The three tab labels for circle, category and sort. Their text shows the current choice, and
	 * an orange color marks the tab whose popup is open.
	 */
	private TextView tv_01, tv_02, tv_03;

	/**
	 * Arrow icons beside the three tabs. Each is orange while its tab's popup is open and gray
	 * otherwise.
	 */
	private ImageView im_01, im_02, im_03;

	// 頂部菜单被点击展开后显示的窗体
	private SpinnerPopupWindow spw;

	/**
	 * Two-level popup with a main list and a second list, used for circles and for categories that
	 * have subclasses. spw is the single-level popup used for sort order and for flat categories.
	 */
	private SpinnerPopupWindowListView spwl;

	// tab展开列表显示类型
	// 0表示展开商圈列表 1表示展开商家分类列表 2表示展开智能排序列表
	private int type = 0;

	/**
	 * This activity itself, kept so the merchant task can call getAreaCode.
	 */
	private BaseActivity context;

	/**
	 * Pull-to-refresh list. A refresh resets page_num to 0; load-more fetches whatever page
	 * page_num points at.
	 */
	private ZrcAbsListView zListView;

	/**
	 * Built over wares_list itself, so items added to that list appear only after
	 * notifyDataSetChanged.
	 */
	private ZListViewAdapter zListViewAdapter;

	/**
	 * Category key from the launching intent. It is sent to getCategory to fetch the categories
	 * under it, and it is also the first category_key.
	 */
	private String appMerchantCategoryKey;

	// 商家列表信息存放集合
	private ArrayList<WaresInformation> wares_list;

	// 商圈列表信息存放集合
	private ArrayList<BusinessMainInformation> businessCirle_list;

	// 商家分类列表信息存放集合
	private ArrayList<CategoryFather> category_list;

	// 查询商家列表参数，查询商家起始页码参数
	private int page_num = 0;

	// 查询商家参数，此参数为智能排序条件：智能排序为：00A 距离最近 ： 00B 评价最好：00C 是否有优惠 00D
	private String order_type = "00A";

	// 查询商家参数，此参数为筛选商圈
	private String circle_key = " ";

	// 查询商家参数，此参数为筛选商家分类
	private String category_key = " ";

	/**
	 * Set by GetCategoryAsyT from the server reply and null before that. The category tab reads it
	 * only when category_list is non-empty, and that list fills only after this field has been
	 * set.
	 */
	private String hasSecondClass;
	/**
	 * Set with hasSecondClass; first-level categories are parsed only when it equals "true".
	 */
	private String hasFirstClass;
	/**
	 * Sent as the last argument of getMerchantList.
	 */
	private String distence;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setting the content view first makes the findViewById calls in initView find their
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_business_layout);

		context = this;
		appMerchantCategoryKey = getIntent().getStringExtra("category_key");
		
		// The first merchant request is filtered by the launching category, before the user picks
		// anything.
		category_key = appMerchantCategoryKey;

		initView();
	}

	/**
	 * Binds the views and builds the lists, popups and pull-to-refresh handlers, then starts the
	 * three loads. The lists must exist before the adapter is created, because the adapter is
	 * handed wares_list.
	 */
	private void initView() {

		search_layout = (RelativeLayout) findViewById(R.id.search_layout);

		tv_01 = (TextView) findViewById(R.id.tv_01);
		tv_02 = (TextView) findViewById(R.id.tv_02);
		tv_03 = (TextView) findViewById(R.id.tv_03);

		im_01 = (ImageView) findViewById(R.id.im_01);
		im_02 = (ImageView) findViewById(R.id.im_02);
		im_03 = (ImageView) findViewById(R.id.im_03);

		zListView = (ZrcAbsListView) findViewById(R.id.zListView);

		search_layout.setOnClickListener(this);
		tv_01.setOnClickListener(this);
		tv_02.setOnClickListener(this);
		tv_03.setOnClickListener(this);

		// These stay empty until their tasks succeed; the tab click handlers test exactly that
		// emptiness.
		businessCirle_list = new ArrayList<BusinessMainInformation>();
		category_list = new ArrayList<CategoryFather>();
		wares_list = new ArrayList<WaresInformation>();

		// 实例化自定义Spinner
		spwl = new SpinnerPopupWindowListView(this.getApplicationContext(),
				this, this);
		// This activity is passed as both callback arguments, because it implements the item click
		// and background click interfaces that the popups call.
		spw = new SpinnerPopupWindow(this.getApplicationContext(), this, this);

		// ARGB colors: 0xff0066aa is an opaque blue for the header text, and 0xff33bbee is a
		// lighter opaque blue for the spinner circle.
		SimpleHeader header = new SimpleHeader(getApplication());
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		zListView.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(getApplication());
		footer.setCircleColor(0xff33bbee);
		zListView.setFootable(footer);

		// Setting page_num to 0 before the fetch makes onPostExecute clear wares_list and add the
		// first page, instead of appending.
		zListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				zListView.startLoadMore();

				page_num = 0;
				GetMerchantListAsyT getMerchantListAsyT = new GetMerchantListAsyT();
				getMerchantListAsyT.execute();
			}
		});

		// Reuses page_num as the last successful load left it. After two successful loads it is 2,
		// so this requests page 2.
		zListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				GetMerchantListAsyT getMerchantListAsyT = new GetMerchantListAsyT();
				getMerchantListAsyT.execute();
			}
		});

		zListViewAdapter = new ZListViewAdapter(
				this.getApplicationContext(), wares_list);
		zListView.setAdapter(zListViewAdapter);
		
		// All three tasks start together: circles and categories feed the popups, and the merchant
		// task fills the list.
		GetBusinessCircleAsyT getBusinessSquareAsyT = new GetBusinessCircleAsyT();
		getBusinessSquareAsyT.execute();
		
		GetCategoryAsyT GetCategoryAsyT = new GetCategoryAsyT();
		GetCategoryAsyT.execute();
		
		GetMerchantListAsyT getMerchantListAsyT = new GetMerchantListAsyT();
		getMerchantListAsyT.execute();

	}

	@Override
	public void onClick(View v) {
		// Tab and search clicks. Each tab sets type before opening a popup, because the popup
		// callbacks branch on type.
		switch (v.getId()) {

		// 点击顶部搜索框事件
		case R.id.search_layout:

			Intent intent = new Intent(this.getApplicationContext(),
					MerchantBusinessSearchActivity.class);
			startActivity(intent);

			break;

		// 点击顶部全部商圈框按钮事件
		case R.id.tv_01:

			// type changes even when the list is empty and only the toast appears.
			type = 0;

			// An empty list means the circle load has not finished or failed. Nothing here retries
			// it.
			if (businessCirle_list.size() != 0) {
				tv_01.setTextColor(getResources().getColor(
						R.color.color_255_102_0));
				tv_02.setTextColor(getResources().getColor(
						R.color.color_102_102_102));
				tv_03.setTextColor(getResources().getColor(
						R.color.color_102_102_102));

				im_01.setImageResource(R.drawable.business_screen_orange);
				im_02.setImageResource(R.drawable.business_screen_gray);
				im_03.setImageResource(R.drawable.business_screen_gray);

				showSpinnerPopupWindowListView();
			} else {
				Toast.makeText(this.getApplicationContext(), "加载全部商家信息失败，请重新获取",
						Toast.LENGTH_SHORT).show();
			}

			break;

		// 点击顶部全部分类框按钮事件
		case R.id.tv_02:

			type = 1;

			if (category_list.size() != 0) {
				tv_02.setTextColor(getResources().getColor(
						R.color.color_255_102_0));
				tv_01.setTextColor(getResources().getColor(
						R.color.color_102_102_102));
				tv_03.setTextColor(getResources().getColor(
						R.color.color_102_102_102));

				im_02.setImageResource(R.drawable.business_screen_orange);
				im_01.setImageResource(R.drawable.business_screen_gray);
				im_03.setImageResource(R.drawable.business_screen_gray);

				// Categories with a second level use the two-level popup; otherwise the flat popup
				// lists only the top-level names.
				if (hasSecondClass.equals("true")) {
					showSpinnerPopupWindowListView();
				} else {
					showSpinnerPopupWindow();
				}

			} else {
				Toast.makeText(this.getApplicationContext(), "加载全部分类信息失败，请重新选择",
						Toast.LENGTH_SHORT).show();
			}

			break;

		// 点击顶部智能排序框按钮事件
		case R.id.tv_03:

			// The sort tab always opens, since its four options are fixed and need no loaded data.
			tv_03.setTextColor(getResources().getColor(R.color.color_255_102_0));
			tv_01.setTextColor(getResources().getColor(R.color.color_102_102_102));
			tv_02.setTextColor(getResources().getColor(R.color.color_102_102_102));

			im_03.setImageResource(R.drawable.business_screen_orange);
			im_01.setImageResource(R.drawable.business_screen_gray);
			im_02.setImageResource(R.drawable.business_screen_gray);

			type = 2;

			showSpinnerPopupWindow();

			break;

		}
	}

	/**
	 * Closes the two-level popup so that only one popup shows at a time. Then fills spw either
	 * with the fixed sort labels, whose positions 0 to 3 itemClick maps to order_type, or with the
	 * top-level category names. Every tab anchors the popup under tv_01.
	 */
	private void showSpinnerPopupWindow() {

		if (spwl != null && spwl.isShowing()) {
			spwl.dismiss();
		}

		// 显示智能排序
		if (type == 2) {
			// Clearing first stops items from piling up each time the popup is reopened.
			spw.clerarData(); // 清空弹出窗口的数据
			spw.addData("智能排序");
			spw.addData("距离最近");
			spw.addData("评价最好");
			spw.addData("是否优惠");

		} else {

			// 给弹出框增加内容
			spw.clerarData(); // 清空弹出窗口的数据
			for (int i = 0; i < category_list.size(); i++) {
				spw.addData(category_list.get(i).getName());
			}
		}

		spw.showAsDropDown(tv_01);
	}

	/**
	 * Closes the single-level popup, then fills only the main list with counties or category
	 * names. The second list is cleared here and filled later by mainitemClick.
	 */
	private void showSpinnerPopupWindowListView() {

		if (spw != null && spw.isShowing()) {
			spw.dismiss();
		}

		// 商圈的筛选
		if (type == 0) {

			spwl.clearMainListData();
			spwl.clearSecondListData();

			// 为商圈列表筛选弹出窗口添加内容
			for (int i = 0; i < businessCirle_list.size(); i++) {
				BusinessMainInformation bmi = businessCirle_list.get(i);
				// Main-list positions follow businessCirle_list order, and mainitemClick uses the
				// clicked position to index back into it.
				spwl.addMainMenuData(bmi.getCOUNTY());
			}

		} else {
			spwl.clearMainListData();
			spwl.clearSecondListData();
			// 给弹出框增加内容
			for (int i = 0; i < category_list.size(); i++) {
				spwl.addMainMenuData(category_list.get(i).getName());
			}
		}

		spwl.showAsDropDown(tv_01);
	}

	/**
	 * Selection in the single-level popup. For categories, the displayed name itself becomes
	 * category_key. For sorting, the position picks order_type. The merchant list reloads from
	 * page 0 only when the choice actually changed.
	 */
	@Override
	public void itemClick(int position, String string_content) {

		if (type == 1) { // 商家分类

			if (!category_key.equals(string_content)) {

				category_key = string_content;

				// A single space stands for "all" in both category_key and circle_key; the
				// merchant task trims circle_key to "" before sending it.
				if (category_key.equals(" ")) {
					tv_02.setText("全部分类");
				} else {
					tv_02.setText(category_key);
				}

				page_num = 0;
				GetMerchantListAsyT getMerchantListAsyT = new GetMerchantListAsyT();
				getMerchantListAsyT.execute();
			}
		} else { // 智能排序
			String tv_content_old = "";

			// Position maps to code and label: position 2 gives "00C" and 评价最好. Any other position
			// restores only the label and leaves order_type as it was.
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

			// The label just chosen is compared with tv_03's current text, so picking the current
			// sort again skips the reload.
			if (!tv_03.getText().equals(tv_content_old)) {
				tv_03.setText(tv_content_old);
				page_num = 0;
				GetMerchantListAsyT getMerchantListAsyT = new GetMerchantListAsyT();
				getMerchantListAsyT.execute();
			}
		}

		// After any selection all tabs go back to gray, because the popup closes.
		tv_01.setTextColor(getResources().getColor(R.color.color_102_102_102));
		tv_02.setTextColor(getResources().getColor(R.color.color_102_102_102));
		tv_03.setTextColor(getResources().getColor(R.color.color_102_102_102));

		im_01.setImageResource(R.drawable.business_screen_gray);
		im_02.setImageResource(R.drawable.business_screen_gray);
		im_03.setImageResource(R.drawable.business_screen_gray);

		spw.dismiss();
	}

	/**
	 * Main-list click in the two-level popup. It refills the second list from the children of the
	 * item at the same position, in businessCirle_list or category_list depending on type.
	 */
	@Override
	public void mainitemClick(int position, String string_content) {

		// Clearing first keeps the children of an earlier main choice from mixing in.
		spwl.clearSecondListData();

		if (type == 0) { // 商圈

			ArrayList<BusinessSecondInformation> bus_list = businessCirle_list
					.get(position).getCircleList();
			for (int i = 0; i < bus_list.size(); i++) {
				spwl.addSecondMenuData(bus_list.get(i).getNAME());
			}
		} else { // 分类

			ArrayList<CategorySon> ca_list = category_list.get(position)
					.getSon_list();

			for (int i = 0; i < ca_list.size(); i++) {
				spwl.addSecondMenuData(ca_list.get(i).getName());
			}
		}

	}

	/**
	 * Second-list click. It stores the chosen circle or category name, updates its tab label, and
	 * reloads from page 0 only when the value changed. All tabs are then reset and the popup
	 * closed.
	 */
	@Override
	public void seconditemClick(int position, String string_content) {

		if (type == 0) { // 商圈

			if (!circle_key.equals(string_content)) {

				circle_key = string_content;

				if (circle_key.equals(" ")) {
					tv_01.setText("全部商圈");
				} else {
					tv_01.setText(circle_key);
				}

				// Resetting page_num makes the reload replace the list, not append to it.
				page_num = 0;
				GetMerchantListAsyT getMerchantListAsyT = new GetMerchantListAsyT();
				getMerchantListAsyT.execute();
			}
		} else { // 商家分类
			if (!category_key.equals(string_content)) {

				category_key = string_content;

				if (category_key.equals(" ")) {
					tv_02.setText("全部分类");
				} else {

					tv_02.setText(category_key);
				}

				page_num = 0;
				GetMerchantListAsyT getMerchantListAsyT = new GetMerchantListAsyT();
				getMerchantListAsyT.execute();
			}
		}

		tv_01.setTextColor(getResources().getColor(R.color.color_102_102_102));
		tv_02.setTextColor(getResources().getColor(R.color.color_102_102_102));
		tv_03.setTextColor(getResources().getColor(R.color.color_102_102_102));

		im_01.setImageResource(R.drawable.business_screen_gray);
		im_02.setImageResource(R.drawable.business_screen_gray);
		im_03.setImageResource(R.drawable.business_screen_gray);

		spwl.dismiss();

	}

	/**
	 * Called when a popup's background is clicked. It only resets the tab colors and icons;
	 * closing the popup is left to the caller.
	 */
	@Override
	public void layoutClick() {
		tv_01.setTextColor(getResources().getColor(R.color.color_102_102_102));
		tv_02.setTextColor(getResources().getColor(R.color.color_102_102_102));
		tv_03.setTextColor(getResources().getColor(R.color.color_102_102_102));

		im_01.setImageResource(R.drawable.business_screen_gray);
		im_02.setImageResource(R.drawable.business_screen_gray);
		im_03.setImageResource(R.drawable.business_screen_gray);
	}

	// 点击返回事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with a popup open closes both popups and consumes the key, so the activity stays.
		// Requiring repeat count 0 ignores key repeats while the key is held.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& ((spw != null && spw.isShowing())
						|| (spwl != null && spwl.isShowing()))) {

			spw.dismiss();
			spwl.dismiss();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	// 点击外部事件
	public boolean onTouchEvent(MotionEvent event) {
		// Closes any open popup, then hands the event to the normal handling.
		if ((spw != null && spw.isShowing())
				|| (spwl != null && spwl.isShowing())) {
			spw.dismiss();
			spwl.dismiss();
		}
		return super.onTouchEvent(event);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While any popup is showing, every touch goes to onTouchEvent and not to child views. The
		// first touch therefore closes the popups without reaching the list or the tabs.
		if ((spw != null && spw.isShowing())
				|| (spwl != null && spwl.isShowing())) {

			return onTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Loads one page of merchants for the current category, circle, sort order and location. page_num 0
	 * replaces the list; any other value appends.
	 */
	private class GetMerchantListAsyT extends AsyncTask<String, Integer, String> {

		/**
		 * initResInfo and source are written in doInBackground and read in onPostExecute;
		 * AsyncTask runs the second after the first completes.
		 */
		private String resCode;
		private String res;
		private Map<String, Object> initResInfo;
		private Object source;

		@Override
		protected String doInBackground(String... arg0) {
			String resultCode = "1";
			try {
				String account = getUserAccount();
				String time = TimeHelper.getCurrentTime();
				String token = getUserId_2();
				String client_type = "2";
				String key = circle_key.trim();// 所选商圈，" "（全部）发送为""

				// The last known location, taken from Cache's static fields as strings.
				String lat = String.valueOf(Cache.LOCATION_LATITUDE);
				String lng = String.valueOf(Cache.LOCATION_LONGITUDE);
				// The same recipe is used in all three tasks: MD5 of
				// "icity-merchant:time:account:token", in uppercase hex.
				String sign1 = "icity-merchant" + ":" + time + ":" + account
						+ ":" + token;// 签名
				String sign = MD5Util.toMD5(sign1);// 加密签名
				sign = sign.toUpperCase();
				IcityDataApi icity = new IcityDataApi();
				// The filter fields and page_num are read here, on the background thread, at the
				// moment the request is built.
				initResInfo = icity.getMerchantList(account, time, token, sign,
						category_key, client_type, key, order_type, lat, lng,
						String.valueOf(page_num), context.getAreaCode(), distence);

				resCode = StringHelper
						.convertToString(initResInfo.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("data");
				resultCode = resCode;

			} catch (Exception e) {
				e.printStackTrace();
				resultCode = "1";
			}
			return resultCode;
		}

		// 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Only code "0" with a non-empty response updates the list. On failure the header
				// or the footer is stopped as failed.
				if (result.equals("0") && initResInfo != null
						&& !initResInfo.isEmpty()) {
					// 服务器返回了正确的结果,并且有数据返回
					// 获取初始化服务器时返回的信息
					if (!"null".equals(initResInfo)) {
						// Page 0 clears the old items and stops the header as successful; other
						// pages stop the footer.
						if (page_num == 0) {
							wares_list.clear();
							zListView.setRefreshSuccess("刷新成功");
						} else {
							zListView.stopLoadMore();
						}

						// page_num advances even when the data list is null or empty.
						page_num = page_num + 1;

						// An unexpected data shape throws a cast exception here, which lands in
						// the outer catch.
						@SuppressWarnings("unchecked")
						ArrayList<Map<String, Object>> result_map = (ArrayList<Map<String, Object>>) source;

						if (result_map != null) {

							// Counts this merchant's coupons, discounts and cards; they are reset
							// for each merchant.
							int item_number_01, item_number_02, item_number_03;

							for (int i1 = 0; i1 < result_map.size(); i1++) {

								item_number_01 = 0;
								item_number_02 = 0;
								item_number_03 = 0;
								Map<String, Object> result_map_item = result_map
										.get(i1);

								// 实例化商家对象
								WaresInformation wi = new WaresInformation();

								wi.setMerchant_key(StringHelper
										.convertToString(result_map_item
												.get("MERCHANT_KEY")));
								wi.setAddress(StringHelper
										.convertToString(result_map_item
												.get("ADDRESS")));
								wi.setMerchant_name(StringHelper
										.convertToString(result_map_item
												.get("MERCHANT_NAME")));
								wi.setMerchant_pic(StringHelper
										.convertToString(result_map_item
												.get("MERCHANT_PIC")));
								wi.setTrading_area(StringHelper
										.convertToString(result_map_item
												.get("TRADING_AREA")));
								wi.setMerchant_area(StringHelper
										.convertToString(result_map_item
												.get("MERCHANT_AREA")));
								wi.setCategory(StringHelper
										.convertToString(result_map_item
												.get("CATEGORY")));
								wi.setDistance(StringHelper
										.convertToString(result_map_item
												.get("DISTANCE")));
								wi.setAvg_num(StringHelper
										.convertToString(result_map_item
												.get("AVG_NUM")));
								wi.setCategory_name(StringHelper
										.convertToString(result_map_item
												.get("CATEGORY_NAME")));
								wi.setRowno(StringHelper
										.convertToString(result_map_item
												.get("ROWNO")));

								// Each coupon map is copied into a CouponsInformation, field by
								// field, under the same upper-case keys.
								ArrayList<Map<String, String>> map_coupons_list = (ArrayList<Map<String, String>>) result_map_item
										.get("coupons");

								ArrayList<CouponsInformation> cif_list = new ArrayList<CouponsInformation>();

								for (int j = 0; j < map_coupons_list.size(); j++) {
									item_number_01++;
									// 添加团购信息
									Map<String, String> coupons_item = map_coupons_list
											.get(j);
									CouponsInformation cif = new CouponsInformation();

									cif.setCoupons_key(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_KEY")));
									cif.setCoupons_name(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_NAME")));
									cif.setCuopons_img(StringHelper
											.convertToString(coupons_item
													.get("CUOPONS_IMG")));
									cif.setCoupons_count(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_COUNT")));
									cif.setCoupons_open_time(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_OPEN_TIME")));
									cif.setCoupons_close_time(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_CLOSE_TIME")));
									cif.setCoupons_start_time(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_START_TIME")));
									cif.setCoupons_end_time(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_END_TIME")));
									cif.setCoupons_price(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_PRICE")));
									cif.setCoupons_content(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_CONTENT")));
									cif.setCoupons_merchantid(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_MERCHANTID")));
									cif.setCoupons_remark(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_REMARK")));
									cif.setCoupons_order(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_ORDER")));
									cif.setCoupons_satus(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_SATUS")));
									cif.setCreate_time(StringHelper
											.convertToString(coupons_item
													.get("CREATE_TIME")));
									cif.setCoupons_buy_limit(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_BUY_LIMIT")));
									cif.setCoupons_cost_price(StringHelper
											.convertToString(coupons_item
													.get("COUPONS_COST_PRICE")));
									cif.setSurp(StringHelper
											.convertToString(coupons_item
													.get("SURP")));

									cif_list.add(cif);
								}

								wi.setCoupons_list(cif_list);

								// Discount maps are copied the same way into DiscountsInformaiton
								// objects.
								ArrayList<Map<String, String>> map_discounts_list = (ArrayList<Map<String, String>>) result_map_item
										.get("discounts");

								ArrayList<DiscountsInformaiton> dif_list = new ArrayList<DiscountsInformaiton>();

								for (int z = 0; z < map_discounts_list.size(); z++) {
									item_number_02++;
									// 添加优惠列表
									Map<String, String> map_discounts_item = map_discounts_list
											.get(z);
									DiscountsInformaiton dif = new DiscountsInformaiton();

									dif.setDISCOUNT_KEY(StringHelper
											.convertToString(map_discounts_item
													.get("DISCOUNT_KEY")));
									dif.setDECREASE_PRICE(StringHelper
											.convertToString(map_discounts_item
													.get("DECREASE_PRICE")));
									dif.setPRICE(StringHelper
											.convertToString(map_discounts_item
													.get("PRICE")));
									dif.setUP_TIME(StringHelper
											.convertToString(map_discounts_item
													.get("UP_TIME")));
									dif.setDOWN_TIME(StringHelper
											.convertToString(map_discounts_item
													.get("DOWN_TIME")));
									dif.setMERCHANT(StringHelper
											.convertToString(map_discounts_item
													.get("MERCHANT")));
									dif.setUSE_DAY(StringHelper
											.convertToString(map_discounts_item
													.get("USE_DAY")));
									dif.setUSE_TIME_END(StringHelper
											.convertToString(map_discounts_item
													.get("USE_TIME_END")));
									dif.setCREATE_TIME(StringHelper
											.convertToString(map_discounts_item
													.get("CREATE_TIME")));
									dif.setSTATE(StringHelper
											.convertToString(map_discounts_item
													.get("STATE")));
									dif.setUSE_TIME_BEGIN(StringHelper
											.convertToString(map_discounts_item
													.get("USE_TIME_BEGIN")));
									dif.setLIMIT(StringHelper
											.convertToString(map_discounts_item
													.get("LIMIT")));
									dif.setDISCOUNT_ORDER(StringHelper
											.convertToString(map_discounts_item
													.get("DISCOUNT_ORDER")));
									dif.setUSE_INFO(StringHelper
											.convertToString(map_discounts_item
													.get("USE_INFO")));

									dif_list.add(dif);
								}

								wi.setDiscounts_list(dif_list);

								ArrayList<Map<String, String>> map_card_service_list = (ArrayList<Map<String, String>>) result_map_item
										.get("cards");
								// Only cards are checked for null. Without a cards entry the
								// merchant keeps no card list and item_number_03 stays 0.
								if(map_card_service_list != null ){
									ArrayList<CardServiceInformation> card_list = new ArrayList<CardServiceInformation>();
									// 添加服务信息
									for (int m = 0; m < map_card_service_list.size(); m++) {
										item_number_03++;
										CardServiceInformation csi = new CardServiceInformation();
										Map<String, String> card_item = map_card_service_list
												.get(m);
										csi.setCards_service_key(StringHelper
												.convertToString(card_item
														.get("CARDS_SERVICE_KEY")));
										csi.setCard_desc(StringHelper
												.convertToString(card_item
														.get("CARD_DESC")));
										csi.setCard_img(StringHelper
												.convertToString(card_item
														.get("CARD_IMG")));
										csi.setCard_key(StringHelper
												.convertToString(card_item
														.get("CARD_KEY")));
										csi.setCard_name(StringHelper
												.convertToString(card_item
														.get("CARD_NAME")));
										csi.setService_content(StringHelper
												.convertToString(card_item
														.get("SERVICE_CONTENT")));
										csi.setService_name(StringHelper
												.convertToString(card_item
														.get("SERVICE_NAME")));
										card_list.add(csi);
									}

									wi.setCard_service_list(card_list);
								}

								

								// tag_more is "true" when any of the three lists has two or more
								// entries. For example, 1 coupon, 0 discounts and 3 cards give
								// "true", while at most one of each gives "false".
								if (item_number_01 <= 1 && item_number_02 <= 1
										&& item_number_03 <= 1) {

									wi.setTag_more("false");

								} else {

									wi.setTag_more("true");
								}

								// Every merchant starts with its extra details collapsed.
								wi.setTag_moreinformation_open("false");

								wares_list.add(wi);

							}

						}

						// The adapter is refreshed once, after all items of this page have been
						// added.
						zListViewAdapter.notifyDataSetChanged();

					}
				} else {
					// The header or the footer is stopped as failed depending on the page.
					// page_num does not advance, so the next load-more asks for the same page
					// again.
					zListView.setRefreshFail(page_num == 0 ? "刷新失败" : "加载失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads the category tree under appMerchantCategoryKey. The reply is a map holding the
	 * hasFirstClass and hasSecondClass flags and the firstClass list.
	 */
	private class GetCategoryAsyT extends AsyncTask<String, Integer, String> {
		private String resCode;
		private String res;
		private Map<String, Object> initResInfo;
		private Object source;

		@Override
		protected String doInBackground(String... arg0) {
			String resultCode = "1";
			try {
				String account = getUserAccount();
				String time = TimeHelper.getCurrentTime();
				String token = getUserId_2();
				String client_type = "2";

				String sign1 = "icity-merchant" + ":" + time + ":" + account
						+ ":" + token;// 签名
				String sign = MD5Util.toMD5(sign1);// 加密签名
				sign = sign.toUpperCase();
				IcityDataApi icity = new IcityDataApi();
				initResInfo = icity.getCategory(account, time, token, sign,
						appMerchantCategoryKey, client_type);

				resCode = StringHelper
						.convertToString(initResInfo.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("data");
				resultCode = resCode;
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = "1";
			}
			return resultCode;
		}

		@SuppressWarnings("unchecked")
		// 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0") && initResInfo != null
						&& !initResInfo.isEmpty()) {
					// 服务器返回了正确的结果,并且有数据返回
					// 获取初始化服务器时返回的信息
					if (!"null".equals(initResInfo)) {

						Map<String, Object> result_map = (Map<String, Object>) source;

						if (result_map != null) {

							hasSecondClass = StringHelper
									.convertToString(result_map
											.get("hasSecondClass"));

							hasFirstClass = StringHelper
									.convertToString(result_map
											.get("hasFirstClass"));

							// 有分类
							if (hasFirstClass.equals("true")) {

								// 封装一级分类
								ArrayList<Map<String, Object>> list_first = (ArrayList<Map<String, Object>>) result_map
										.get("firstClass");

								// Each first-level entry becomes a CategoryFather, in server
								// order, which is the order the popups list them.
								for (int i = 0; i < list_first.size(); i++) {

									Map<String, Object> map_item = list_first
											.get(i);

									CategoryFather cf = new CategoryFather();

									cf.setName(StringHelper
											.convertToString(map_item
													.get("NAME")));
									cf.setPid(StringHelper
											.convertToString(map_item.get("PID")));
									cf.setCategory_id(StringHelper
											.convertToString(map_item
													.get("CATEGORY_ID")));

									// Every father gets a non-null son list, empty unless
									// hasSecondClass is "true", so mainitemClick can always
									// iterate it.
									ArrayList<CategorySon> arrayList_son = new ArrayList<CategorySon>();

									// 封装子类
									if (hasSecondClass.equals("true")) {

										// Subclasses are read from each first-level map's
										// secondClassList.
										ArrayList<Map<String, String>> list_son = (ArrayList<Map<String, String>>) map_item
												.get("secondClassList");

										for (int j = 0; j < list_son.size(); j++) {

											Map<String, String> son_map_item = list_son
													.get(j);

											CategorySon cs = new CategorySon();

											cs.setCategory_id(StringHelper
													.convertToString(son_map_item
															.get("CATEGORY_ID")));
											cs.setPid(StringHelper
													.convertToString(son_map_item
															.get("PID")));
											cs.setName(StringHelper
													.convertToString(son_map_item
															.get("NAME")));

											arrayList_son.add(cs);
										}

									}

									cf.setSon_list(arrayList_son);

									// Until this runs at least once the category tab shows the
									// failure toast.
									category_list.add(cf);
								}
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads the business circles for the current area code. The reply is a list of counties, each
	 * holding a circleList of circles.
	 */
	private class GetBusinessCircleAsyT extends
			AsyncTask<String, Integer, String> {
		private String resCode;
		private String res;
		private Map<String, Object> initResInfo;
		private Object source;

		@Override
		protected String doInBackground(String... arg0) {
			String resultCode = "1";
			try {
				String account = getUserAccount();
				String time = TimeHelper.getCurrentTime();
				String token = getUserId_2();
				String cityCode = getAreaCode();
				String client_type = "2";

				String sign1 = "icity-merchant" + ":" + time + ":" + account
						+ ":" + token;// 签名
				String sign = MD5Util.toMD5(sign1);// 加密签名
				sign = sign.toUpperCase();
				IcityDataApi icity = new IcityDataApi();
				initResInfo = icity.getBusinessCircle(account, time, token,
						sign, cityCode, client_type);

				resCode = StringHelper
						.convertToString(initResInfo.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("data");
				resultCode = resCode;
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = "1";
			}
			return resultCode;
		}

		@SuppressWarnings("unchecked")
		// 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0") && initResInfo != null
						&& !initResInfo.isEmpty()) {
					// 服务器返回了正确的结果,并且有数据返回
					// 获取初始化服务器时返回的信息
					if (!"null".equals(initResInfo)) {

						ArrayList<Map<String, Object>> result_map = (ArrayList<Map<String, Object>>) source;

						if (result_map != null) {

							for (int i = 0; i < result_map.size(); i++) {

								BusinessMainInformation bmI = new BusinessMainInformation();

								ArrayList<BusinessSecondInformation> bsI_arrayList = new ArrayList<BusinessSecondInformation>();

								// 开始封装商圈主信息内容
								Map<String, Object> map_item = result_map
										.get(i);
								// The county name is what showSpinnerPopupWindowListView shows in
								// the main list.
								bmI.setCIRCLE_NUM(StringHelper
										.convertToString(map_item
												.get("CIRCLE_NUM")));
								bmI.setCOUNTY(StringHelper
										.convertToString(map_item
												.get("COUNTY")));
								// 开始封装子内容
								ArrayList<Map<String, String>> bsI_map = (ArrayList<Map<String, String>>) map_item
										.get("circleList");

								// Each circle map becomes a BusinessSecondInformation; its NAME is
								// what the second list shows and what becomes circle_key.
								for (int j = 0; j < bsI_map.size(); j++) {

									BusinessSecondInformation bsI = new BusinessSecondInformation();
									Map<String, String> bsI_item = bsI_map
											.get(j);

									bsI.setCOUNTY(StringHelper
											.convertToString(bsI_item
													.get("COUNTY")));
									bsI.setBC_KEY(StringHelper
											.convertToString(bsI_item
													.get("BC_KEY")));
									bsI.setCITY(StringHelper
											.convertToString(bsI_item
													.get("CITY")));
									bsI.setNAME(StringHelper
											.convertToString(bsI_item
													.get("NAME")));
									bsI.setCITY_CODE(StringHelper
											.convertToString(bsI_item
													.get("CITY_CODE")));

									bsI_arrayList.add(bsI);
								}

								// 封装的子类
								bmI.setCircleList(bsI_arrayList);

								// Added in server order, which must match the main-list order that
								// mainitemClick indexes by position.
								businessCirle_list.add(bmI);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
