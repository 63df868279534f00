/*
 * Shows a paged, pull-to-refresh list of merchants that accept one card, with a dropdown for
 * business circle or distance and one for sort order. onCreate binds the views and listeners,
 * reads the card key from the intent, then builds the sort options and starts loading the business
 * circles. The list callbacks and both dropdowns start GetMerchantsListTask with REFRESH or LOAD.
 * The task reads the shared fields pageNum, cardsKey, searchCircle, searchOrder and distence, then
 * rewrites merchantList and the adapter on the UI thread. threadFlag keeps pull-to-refresh from
 * starting a second task while one is still running.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.SimpleFooter;
import com.bribetor.icity.pull.SimpleHeader;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.pull.ZrcListView.OnStartListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 持卡商户列表
 */
public class CardsMerchantIndexActivity extends BaseActivity {

	private ZrcListView zrcListView;

	private BaseActivity context;

	private int screenWidth;// 屏幕宽度

	private int screenHeight;// 屏幕高度

	private RelativeLayout searchRl;// 搜索框整体布局

	private RelativeLayout merchantCircleRl;// 顶部商圈整体布局

	private ImageView circleIv;// 顶部商圈图标

	private LinearLayout conditionLL;

	/**
	 * Each popup is created on its first tap and reused afterwards, so the selection state it
	 * holds survives between openings.
	 */
	private ConditionPopuWin circleWindow = null;

	private ConditionPopuWin orderWindow = null;

	private RelativeLayout merchantCategoryRl;// 顶部分类整体布局

	private RelativeLayout merchantOrderRl;// 顶部排序整体布局

	private TextView circleTv;

	private TextView orderTv;

	private ImageView orderIv;

	/**
	 * Holds a synthetic "nearby" entry first, then one entry per county, each with key, name and
	 * secondList. GetBusinessCircleAsyT clears and refills this same object rather than replacing
	 * it, so a popup built earlier still sees the new content.
	 */
	private List<Map<String, Object>> circleList = new ArrayList<Map<String, Object>>();

	private List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();

	/**
	 * Paired with orderName by index, so getData gives key "00B" the name at index 1. Both arrays
	 * must stay the same length.
	 */
	private String[] orderKey = { "00A", "00B", "00C", "00D" };

	private String[] orderName = { "智能排序", "距离最近", "评价最好", "是否优惠" };

	/**
	 * "-1" is the key of the "nearby" entry built by setNearSecondMap, so the popup opens with
	 * that entry highlighted.
	 */
	private String selectedFirstCircleKey = "-1";

	private String selectedSecondCircleKey = "-1";

	/**
	 * Only drives the highlight in the sort popup. The value actually sent is searchOrder, which
	 * changes only when a choice is committed.
	 */
	private String selectedOrder = "00A";

	private List<Map<String, Object>> merchantList = new ArrayList<Map<String, Object>>();

	/**
	 * Zero-based page index. REFRESH resets it to 0, LOAD increments it, and a failed load steps
	 * it back.
	 */
	private int pageNum = 0;// 当前页数

	private MerchantListAdapter mlAdapter;

	/**
	 * Only the pull-to-refresh callback checks this flag. It is cleared before that task starts
	 * and set again at the end of onPostExecute, whatever the outcome.
	 */
	private boolean threadFlag = true;// 是否可继续下拉

	private String cardsKey;// 当前持卡商户的卡的key

	/**
	 * Empty means no circle filter. Otherwise it holds a county name or a circle BC_KEY taken from
	 * the circle popup.
	 */
	private String searchCircle = "";// 查询时的商圈

	private String searchOrder = "00A";// 查询时的排序

	/**
	 * Holds a kilometre key from the nearby list ("1", "3", "5" or "10"), or empty for no distance
	 * limit.
	 */
	private String distence = "";// 大范围的距离的值

	/**
	 * Passed as the task's only parameter. REFRESH restarts from page 0 and replaces the list;
	 * LOAD appends the next page.
	 */
	private static final String REFRESH = "1";

	private static final String LOAD = "2";

	private RelativeLayout blank;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_index);
		context = this;
		// The screen size is only used to size the two condition popups.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		initView();
		// The card key is read here, after initView has already asked the list to refresh. The
		// background task reads cardsKey only when it builds its request.
		cardsKey = getIntent().getStringExtra("cards_key");// 当前持卡商户的卡的key
		getData();
	}

	/**
	 * 绑定页面资源
	 */
	private void initView() {
		searchRl = (RelativeLayout) findViewById(R.id.search_layout);
		merchantCircleRl = (RelativeLayout) findViewById(R.id.merchant_circle_rl);
		merchantCategoryRl = (RelativeLayout) findViewById(R.id.merchant_category_rl);
		// The category filter is not offered on this card-filtered screen.
		merchantCategoryRl.setVisibility(View.GONE);// 隐藏分类按钮
		merchantOrderRl = (RelativeLayout) findViewById(R.id.merchant_order_rl);
		circleIv = (ImageView) findViewById(R.id.circle_iv);
		orderIv = (ImageView) findViewById(R.id.order_iv);
		circleTv = (TextView) findViewById(R.id.circle_tv);
		orderTv = (TextView) findViewById(R.id.order_tv);
		conditionLL = (LinearLayout) findViewById(R.id.condition_ll);
		zrcListView = (ZrcListView) findViewById(R.id.zListView);
		blank = (RelativeLayout) findViewById(R.id.blank);
		SimpleHeader header = new SimpleHeader(context);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		zrcListView.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		zrcListView.setFootable(footer);

		// Load-more starts enabled. onPostExecute turns it off when a page arrives with fewer than
		// 10 rows, and back on with 10 or more.
		zrcListView.startLoadMore();
		// 下拉刷新事件回调（可选）
		zrcListView.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (context.getNetWorkState()) {// 如果网络连接正常
					// Clearing the flag here blocks repeated pulls until onPostExecute sets it
					// again.
					if (threadFlag) {
						threadFlag = false;
						zrcListView.startLoadMore();// 只有当下拉刷新才执行去下载的线程

						new GetMerchantsListTask().execute(REFRESH);
					}
				} else {// 如果网络连接不正常
					context.setNetConnection(context);
					// With no network, the pull is marked failed after a 1000 ms delay rather than
					// at once.
					handler.postDelayed(new Runnable() { // 使用 setRefreshFail 或者
															// setLoadMoreFail
															// 显示刷新失败
						public void run() {
							zrcListView.setRefreshFail("刷新失败");
						}
					}, 1000);
				}
			}
		});
		// 加载更多事件回调（可选）
		zrcListView.setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (context.getNetWorkState()) {// 如果网络连接正常
					// Load-more does not check threadFlag, so it can run alongside a refresh.
					new GetMerchantsListTask().execute(LOAD);
				} else {// 如果网络连接不正常
					context.setNetConnection(context);
					handler.postDelayed(new Runnable() { // 使用 setRefreshFail 或者
															// setLoadMoreFail 显示刷新失败
						public void run() {
							zrcListView.setRefreshFail("加载失败");
						}
					}, 1000);
				}
			}
		});
		// 顶部排序
		merchantOrderRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Card__Merchant_Search_Sort");
				if (orderWindow == null) {
					orderWindow = new ConditionPopuWin(context, conditionLL,
							screenWidth, screenHeight, orderList, false);
				}
				openConditionWindow(orderWindow, orderIv, orderTv);
				// The current sort key is pushed in on each opening, so the highlight matches the
				// last choice.
				orderWindow.setSelectedFirstKey(selectedOrder);
				orderWindow.notifyDataSet();
				// Back closes only the popup and consumes the key, so the activity stays open.
				orderWindow.setOnBackKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {// 页面返回操作
							orderWindow.dismiss();
							flag = true;
						}
						return flag;
					}
				});

				orderWindow
						.setListener(new ConditionPopuWin.ListItemClickListener() {
							@Override
							public void leftListItemClick(String key,
									String name, boolean isUpdate) {
								// A click without isUpdate only moves the highlight. With
								// isUpdate, the name goes into the header label, the key becomes
								// searchOrder, and the list reloads from page 0.
								selectedOrder = key;
								if (isUpdate) {
									orderTv.setText(name);
									orderWindow.dismiss();
									searchOrder = key;
									new GetMerchantsListTask().execute(REFRESH);
								}
							}

							// The sort popup is built with false as its last argument, and its
							// second-level callback does nothing.
							@Override
							public void rightListItemClick(String Key,
									String name) {
							}
						});
			}
		});

		// 顶部商圈
		merchantCircleRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Card__Merchant_Search_Area");
				if (circleWindow == null) {
					circleWindow = new ConditionPopuWin(context, conditionLL,
							screenWidth, screenHeight, circleList, true);
				}
				openConditionWindow(circleWindow, circleIv, circleTv);
				// Both levels are restored, so a district and the circle inside it open
				// highlighted.
				circleWindow.setSelectedFirstKey(selectedFirstCircleKey);
				circleWindow.setSelectedSecondKey(selectedSecondCircleKey);
				circleWindow.notifyDataSet();
				circleWindow.setOnBackKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {// 页面返回操作
							circleWindow.dismiss();
							flag = true;
						}
						return flag;
					}
				});

				circleWindow
						.setListener(new ConditionPopuWin.ListItemClickListener() {
							@Override
							public void leftListItemClick(String key,
									String name, boolean isUpdate) {

								// The first-level key is stored even when nothing is committed, so
								// the right-hand list follows the highlighted county. On commit,
								// the second key is cleared, and "-1" (nearby) maps to no circle
								// filter, since nearby has no circle key.
								selectedFirstCircleKey = key;
								if (isUpdate) {
									selectedSecondCircleKey = "";
									circleTv.setText(name);
									circleWindow.dismiss();
									if ("-1".equals(key)) {
										searchCircle = "";
									} else {
										searchCircle = key;
									}

									new GetMerchantsListTask().execute(REFRESH);
								}
							}

							@Override
							public void rightListItemClick(String Key,
									String name) {
								// Handles three cases. First, under nearby with a distance: for
								// example, key "3" and name "3km" give the label "附近3km", no
								// circle and distence "3". Second, "全部商圈" clears both filters.
								// Third, any other entry is a BC_KEY that becomes the circle
								// filter with no distance.
								selectedSecondCircleKey = Key;
								if ("-1".equals(selectedFirstCircleKey)
										&& !"全部商圈".equals(name)) {// 如果是附近而且不是查询全部
									circleTv.setText("附近" + name);
									searchCircle = "";
									distence = Key;
								} else if ("全部商圈".equals(name)) {// 如果是查询全部的
									circleTv.setText(name);
									searchCircle = "";
									distence = "";
								} else {// 如果是普通的查询附近商圈的
									circleTv.setText(name);
									searchCircle = Key;
									distence = "";
								}
								circleWindow.dismiss();
								new GetMerchantsListTask().execute(REFRESH);
							}
						});

			}
		});

		// 搜索框
		searchRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The card key is passed on, so search results stay limited to the same card.
				context.viewClick(context, "Event_Card_Merchant_Search");
				Intent intent = new Intent();
				intent.putExtra("cards_key", cardsKey);// 当前持卡商户的卡的key
				intent.setClass(context, MerchantBusinessSearchActivity.class);
				startActivity(intent);
			}
		});

		// The adapter is attached before refresh() below, so the first results have a list to land
		// in.
		if (mlAdapter == null) {
			mlAdapter = new MerchantListAdapter(context, merchantList);
			zrcListView.setAdapter(mlAdapter);
		}
		zrcListView.refresh(); // 主动下拉刷新
	}

	/**
	 * 获取页面数据
	 */
	private void getData() {
		// Builds one {key, name} map per sort option in array order. This list is the data source
		// for the sort popup.
		for (int i = 0; i < orderKey.length; i++) {
			Map<String, Object> mm = new HashMap<String, Object>();
			mm.put("key", orderKey[i]);
			mm.put("name", orderName[i]);
			orderList.add(mm);
		}
		// Circle loading runs without a loading dialog. The circle popup shows whatever circleList
		// holds at the moment it is opened.
		new GetBusinessCircleAsyT().execute();
	}

	/**
	 * 顶部栏选项点击展开PopuWin
	 */
	private void openConditionWindow(ConditionPopuWin window, final ImageView iv, final TextView tv) {
		// The arrow icon rotates and turns highlighted when a popup opens. The dismiss listener
		// below reverses both, so the icon always ends in its gray state once the popup closes.
		Animation operatinAnimation1 = AnimationUtils.loadAnimation(context, R.anim.rotate_1801);
		operatinAnimation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iv.setBackgroundResource(R.drawable.business_selected);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		iv.startAnimation(operatinAnimation1);

		if (window != null) {
			// The listener is set on every opening, because the same popup is reused with the icon
			// and label passed in.
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Animation operatinAnimation2 = AnimationUtils.loadAnimation(context, R.anim.rotate_1802);
					operatinAnimation2.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							iv.setBackgroundResource(R.drawable.business_screen_gray);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					iv.startAnimation(operatinAnimation2);
				}
			});
		}
		// The isShowing check stops a second showAsDropDown call on a popup that is already
		// visible.
		if (window != null && !window.isShowing()) {
			window.showAsDropDown(conditionLL);
		}

	}

	/**
	 * 设置附近商户的二级条件
	 */
	private Map<String, Object> setNearSecondMap() {
		// Builds the first-level "nearby" entry with key "-1". Its second-level keys are kilometre
		// values that the circle popup copies into distence. The "全部商圈" entry reuses key "-1" and
		// clears the distance instead.
		Map<String, Object> mm = new HashMap<String, Object>();
		mm.put("key", "-1");
		mm.put("name", "附近");
		List<Map<String, Object>> secondList = new ArrayList<Map<String, Object>>();
		Map<String, Object> mm1 = new HashMap<String, Object>();
		Map<String, Object> mm2 = new HashMap<String, Object>();
		Map<String, Object> mm3 = new HashMap<String, Object>();
		Map<String, Object> mm4 = new HashMap<String, Object>();
		Map<String, Object> mm5 = new HashMap<String, Object>();
		mm1.put("key", "-1");
		mm1.put("name", "全部商圈");
		mm2.put("key", "1");
		mm2.put("name", "1km");
		mm3.put("key", "3");
		mm3.put("name", "3km");
		mm4.put("key", "5");
		mm4.put("name", "5km");
		mm5.put("key", "10");
		mm5.put("name", "10km");

		secondList.add(mm1);
		secondList.add(mm2);
		secondList.add(mm3);
		secondList.add(mm4);
		secondList.add(mm5);

		mm.put("secondList", secondList);
		return mm;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any loading dialog still open when the activity goes away.
		stopLoadingDialog();
	}

	@SuppressWarnings("unchecked")
	private class GetMerchantsListTask extends AsyncTask<String, Integer, Map<String, Object>> {

		/**
		 * Set in doInBackground and read in onPostExecute, so each task knows whether it refreshed
		 * or loaded more.
		 */
		private String type;

		@Override
		protected void onPreExecute() {
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = null;
			try {
				type = params[0];
				if (REFRESH.equals(type)) {
					pageNum = 0;
				} else {
					// Loading more onto an empty list restarts at page 0. For example, a refresh
					// gives page 0, and two later loads ask for pages 1 and 2.
					if (null != merchantList && merchantList.size() > 0) {
						pageNum++;
					} else {
						pageNum = 0;
					}
				}

				String user_account = getUserAccount();
				String timestamp = TimeHelper.getCurrentTime();
				String user_id = getUserId_2();
				getAreaCode();
				String client_type = "2";

				// The signature is the uppercase MD5 of "icity-merchant:timestamp:account:userid".
				// It uses the same timestamp that is sent with the request.
				StringBuffer sb = new StringBuffer();
				sb.append("icity-merchant").append(":").append(timestamp);
				sb.append(":").append(user_account).append(":").append(user_id);

				IcityDataApi protocol = new IcityDataApi();
				// The location comes from Cache as numbers turned into strings. All filter fields
				// are read at this point, so a change after the task starts does not affect its
				// request.
				map = protocol.getMerchantListByCard(user_account, timestamp, user_id,
						MD5Util.toMD5(sb.toString()).toUpperCase(), Cache.LOCATION_LATITUDE + "",
						Cache.LOCATION_LONGITUDE + "", pageNum + "", client_type, cardsKey, searchCircle, searchOrder,
						distence);
			} catch (Exception e) {
				// Any exception leaves map null, which onPostExecute treats like a network
				// failure.
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			try {
				if (null == result) {
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
					// A failed load more steps pageNum back, so a retry asks for the same page.
					if (zrcListView != null) {
						if (REFRESH.equals(type)) {
							zrcListView.setRefreshFail("刷新失败");
						} else {
							pageNum = Math.max(pageNum - 1, 0);
							zrcListView.setRefreshFail("加载失败");
						}
					}
				} else {
					// A res_code of "0" means success. Any other code falls through to the error
					// branch, which shows res_msg.
					String rescode = StringHelper.convertToString(result.get("res_code"));
					String resmsg = StringHelper.convertToString(result.get("res_msg"));
					if ("0".equals(rescode)) {
						List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("data");
						if (null != list && list.size() > 0) {
							// Ten rows is treated as a full page. A response with 7 rows turns
							// load-more off, because no further page is expected.
							if (list.size() >= 10) {
								zrcListView.startLoadMore();
							} else {
								zrcListView.stopLoadMore();
							}
							// A refresh replaces the list contents in place and scrolls back to
							// the top.
							if (REFRESH.equals(type)) {
								if (null == merchantList) {
									merchantList = new ArrayList<Map<String, Object>>();
								} else {
									merchantList.clear();
								}
								merchantList.addAll(list);
								if (mlAdapter != null) {
									mlAdapter.setSourcelist(merchantList);
									mlAdapter.notifyDataSetChanged();
								} else {
									mlAdapter = new MerchantListAdapter(context, merchantList);
									zrcListView.setAdapter(mlAdapter);
								}
								if (zrcListView != null) {
									zrcListView.setRefreshSuccess("刷新成功");
								}
								zrcListView.setSelection(0);
							} else {
								// Loading more appends the new page to the rows already shown.
								merchantList.addAll(list);
								if (mlAdapter != null) {
									mlAdapter.notifyDataSetChanged();
								}
								if (zrcListView != null) {
									zrcListView.setLoadMoreSuccess();
								}
							}
						} else {// 没有数据了
							// An empty page ends load-more. On refresh, the list is also emptied
							// so the blank view appears; on load, a "no more" toast is shown.
							zrcListView.stopLoadMore();
							if (REFRESH.equals(type)) {
								if (null == merchantList) {
									merchantList = new ArrayList<Map<String, Object>>();
								} else {
									merchantList.clear();
								}
								if (null != list) {
									merchantList.addAll(list);
								}
								if (mlAdapter != null) {
									mlAdapter.notifyDataSetChanged();
								} else {
									mlAdapter = new MerchantListAdapter(context, merchantList);
									zrcListView.setAdapter(mlAdapter);
								}
								if (zrcListView != null) {
									zrcListView.setRefreshSuccess();
								}
							} else {
								if (zrcListView != null) {
									zrcListView.setLoadMoreSuccess();
								}
								Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
							}
						}

						// The blank placeholder and the list are mutually exclusive, chosen by
						// whether any merchant rows are held.
						if (merchantList.size() == 0) {
							blank.setVisibility(View.VISIBLE);
							zrcListView.setVisibility(View.GONE);
						} else {
							blank.setVisibility(View.GONE);
							zrcListView.setVisibility(View.VISIBLE);
						}
					} else {
						if (zrcListView != null) {
							if (REFRESH.equals(type)) {
								zrcListView.setRefreshFail("刷新失败");
								// If a refresh fails with nothing shown yet, load-more is turned
								// off so the footer does not keep asking for pages.
								if (merchantList == null || merchantList.size() == 0) {
									zrcListView.stopLoadMore();
								}
							} else {
								// The page number steps back so that the next load asks for the
								// page that failed.
								pageNum = Math.max(pageNum - 1, 0);
								zrcListView.setRefreshFail("加载失败");
								zrcListView.setLoadMoreSuccess();
							}
						}
						Toast.makeText(context, resmsg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is reset after every outcome, including a caught exception, so
			// pull-to-refresh is never left blocked.
			threadFlag = true;
		}
	}

	@SuppressWarnings("unchecked")
	private class GetBusinessCircleAsyT extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = null;
			try {
				String user_account = getUserAccount();
				String timestamp = TimeHelper.getCurrentTime();
				String user_id = getUserId_2();
				String area_code = getAreaCode();
				String client_type = "2";

				// The request is signed the same way as the merchant list request, and it adds the
				// user's area code.
				StringBuffer sb = new StringBuffer();
				sb.append("icity-merchant").append(":").append(timestamp);
				sb.append(":").append(user_account).append(":").append(user_id);

				IcityDataApi protocol = new IcityDataApi();
				map = protocol.getBusinessCircle(user_account, timestamp, user_id,
						MD5Util.toMD5(sb.toString()).toUpperCase(), area_code, client_type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (null == result) {
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
				} else {
					String rescode = StringHelper.convertToString(result.get("res_code"));
					String resmsg = StringHelper.convertToString(result.get("res_msg"));
					if ("0".equals(rescode)) {
						List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("data");

						// Rebuilding in place keeps the list object already held by the circle
						// popup.
						if (null == circleList) {
							circleList = new ArrayList<Map<String, Object>>();
						} else {
							circleList.clear();
						}

						// The nearby entry always comes first, followed by one entry per county in
						// server order.
						Map<String, Object> mm = setNearSecondMap();
						circleList.add(mm);
						for (Map<String, Object> map : list) {
							Map<String, Object> resMap = new HashMap<String, Object>();
							// A county uses its name as both key and label. That key becomes
							// searchCircle when the county is committed as a whole.
							resMap.put("key", StringHelper.convertToString(map.get("COUNTY")));
							resMap.put("name", StringHelper.convertToString(map.get("COUNTY")));

							List<Map<String, Object>> ll = (List<Map<String, Object>>) map.get("circleList");
							List<Map<String, Object>> sl = new ArrayList<Map<String, Object>>();
							// A county without a circleList gets an empty second-level list. A
							// missing "data" list makes the loop throw; the catch below absorbs
							// it, leaving only the nearby entry.
							if (null != ll) {
								Map<String, Object> m;
								for (Map<String, Object> sm : ll) {
									m = new HashMap<String, Object>();
									m.put("key", StringHelper.convertToString(sm.get("BC_KEY")));
									m.put("name", StringHelper.convertToString(sm.get("NAME")));
									sl.add(m);
								}
							}
							resMap.put("secondList", sl);
							circleList.add(resMap);
						}
					} else {
						Toast.makeText(context, resmsg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
