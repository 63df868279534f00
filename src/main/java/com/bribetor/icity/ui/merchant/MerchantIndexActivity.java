/*
 * Shows a pull-to-refresh list of merchants that can be filtered by three drop-down menus: area
 * (business circle), category and sort order. onCreate reads the category key from the launching
 * intent and builds the views and listeners. It then fills the sort menu locally and starts two
 * background tasks that load the circle and category menus. Each menu pick writes the shared
 * search fields (searchCircle, searchCategory, searchOrder, distence) and starts
 * GetMerchantsListTask with REFRESH, which resets pageNum to 0; load-more starts the same task
 * with LOAD, which advances pageNum. Each result replaces or extends merchantList, which the
 * adapter reads, and switches between the list and the empty view.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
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
 * The listeners and the three AsyncTask inner classes all share these fields. Results are handled
 * in onPostExecute on the UI thread, but doInBackground reads the search fields and writes pageNum
 * on a worker thread.
 */
public class MerchantIndexActivity extends BaseActivity {

	private RelativeLayout merchantCircleRl,merchantCategoryRl,merchantOrderRl,blank;
	private ImageView circleIv,categoryIv,orderIv;
	private TextView circleTv,categoryTv,orderTv;
	private ZrcListView zrcListView;
	private BaseActivity context;
	private MerchantListAdapter mlAdapter;
	private int screenWidth,screenHeight;
	/**
	 * Each popup is created on the first tap of its header and reused after that.
	 * GetMerchantCategoryTask drops categoryWindow when the category data arrives, so the next tap
	 * rebuilds it with the new list and the new second-level flag.
	 */
	private ConditionPopuWin circleWindow = null,orderWindow = null,categoryWindow = null;
	/**
	 * Menu data for the popups. Each entry is a map with "key" and "name"; two-level menus also
	 * carry a "secondList" of entries with the same shape. These list objects are handed to
	 * ConditionPopuWin when it is constructed.
	 */
	private List<Map<String,Object>> circleList = new ArrayList<Map<String,Object>>(),
			categoryList = new ArrayList<Map<String,Object>>(),orderList = new ArrayList<Map<String,Object>>();
	/**
	 * Parallel arrays: getData pairs orderKey[i] with orderName[i] to build each sort entry.
	 */
	private String[] orderKey = { "00A", "00B", "00C","00D" },
			orderName = { "智能排序", "距离最近", "评价最好", "是否优惠"};
	/**
	 * Distance key taken from the km items of the "附近" submenu ("1", "3", "5" or "10") and sent
	 * with every list request. The circle submenu handler empties it when all circles or a
	 * specific circle is chosen.
	 */
	private String distence = "";
	/**
	 * Keys that mark the highlighted rows in the popups; "-1" marks an "all" or "附近" row. They are
	 * kept apart from the search* values that are actually sent to the server.
	 */
	private String selectedFirstCircleKey = "-1",selectedSecondCircleKey = "-1";
	private String selectedFirstCategoryKey = "-1",selectedSecondCategoryKey = "-1";
	/**
	 * Read only when categoryWindow is constructed, so a new value takes effect after
	 * GetMerchantCategoryTask discards the old window.
	 */
	private boolean categoryHasSecond = false;
	private String selectedOrder = "00A";
	/**
	 * Values sent with each list request. searchCategory starts as the intent's category key (see
	 * onCreate).
	 */
	private String searchCircle = "",searchCategory = "",searchOrder = "00A";
	
	private List<Map<String,Object>> merchantList = new ArrayList<Map<String,Object>>();
	private LinearLayout conditionLL;
	private RelativeLayout searchRl;
	/**
	 * Zero-based page index sent with each list request.
	 */
	private int pageNum = 0;
	private static final String REFRESH = "1";
	private static final String LOAD = "2";
	/**
	 * Stops a second pull-to-refresh from starting another task while one is pending. The refresh
	 * callback clears it, and the end of every GetMerchantsListTask.onPostExecute sets it again.
	 */
	private boolean threadFlag = true;
	/**
	 * Category key from the launching intent. It seeds searchCategory, is what "全部分类" falls back
	 * to, is the parent sent to the category request, and is passed on to the search screen and
	 * the adapter.
	 */
	private String appCategoryKey;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_index);
		context = this;
		// The screen size is passed to every ConditionPopuWin.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		appCategoryKey = getIntent().getStringExtra("category_key");
		searchCategory = appCategoryKey;
		// Views are looked up here, before getData starts any task, so every onPostExecute finds
		// them set.
		initView();
		getData();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		searchRl = (RelativeLayout) findViewById(R.id.search_layout);
		merchantCircleRl = (RelativeLayout) findViewById(R.id.merchant_circle_rl);
		merchantCategoryRl = (RelativeLayout) findViewById(R.id.merchant_category_rl);
		merchantOrderRl = (RelativeLayout) findViewById(R.id.merchant_order_rl);
		circleIv = (ImageView) findViewById(R.id.circle_iv);
		categoryIv = (ImageView) findViewById(R.id.category_iv);
		orderIv = (ImageView) findViewById(R.id.order_iv);
		circleTv = (TextView) findViewById(R.id.circle_tv);
		categoryTv = (TextView) findViewById(R.id.category_tv);
		orderTv = (TextView) findViewById(R.id.order_tv);
		conditionLL = (LinearLayout) findViewById(R.id.condition_ll);
		zrcListView = (ZrcListView) findViewById(R.id.zListView);
		blank = (RelativeLayout) this.findViewById(R.id.blank);
		
		// 下拉刷新Header设置
		SimpleHeader header = new SimpleHeader(context);
		header.setTextColor(0xff0066AA);
		header.setCircleColor(0xff33bbee);
		zrcListView.setHeadable(header);
		
		// 加载更多Footer
		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		zrcListView.setFootable(footer);
	
		//第一次加载是使用
		 zrcListView.startLoadMore();
		 
		//下拉刷新回调
		zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				 // With network access and no refresh pending, this turns load more back on (a
				 // short page may have stopped it) and starts a REFRESH. Without network, it shows
				 // the connection prompt and marks the refresh as failed after 1000 ms.
				 if (context.getNetWorkState()) {
					if(threadFlag){
						threadFlag = false;
						zrcListView.startLoadMore();
						new GetMerchantsListTask().execute(REFRESH);
					}
				} else {
					 context.setNetConnection(context);
					 handler.postDelayed(new Runnable() { 
					     public void run() { 
					    	 zrcListView.setRefreshFail("刷新失败");
					     } 
					 }, 1000);
				}
			}
		});
		
		// 加载更多回调
		zrcListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				 // Unlike refresh, load more has no threadFlag guard, so every trigger starts its
				 // own LOAD task.
				 if (context.getNetWorkState()) {
					 new GetMerchantsListTask().execute(LOAD);
				} else {
					 context.setNetConnection(context);
					 handler.postDelayed(new Runnable() { 
					     public void run() { 
					    	 zrcListView.setRefreshFail("加载失败");
					     } 
					 }, 1000);
				}
			}
		});
		
		merchantOrderRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Merchant_Search_Sort");
				// The sort popup is built with false, meaning a single level with no second list.
				if(orderWindow == null){
					orderWindow = new ConditionPopuWin(context,conditionLL,
							screenWidth,screenHeight,orderList,false);
				}
				openConditionWindow(orderWindow,orderIv,orderTv);
				// The highlight key is set after opening, and notifyDataSet redraws the rows with
				// it.
				orderWindow.setSelectedFirstKey(selectedOrder);
				orderWindow.notifyDataSet();
				// Back dismisses the popup and consumes the event by returning true; any other key
				// returns false and passes on.
				orderWindow.setOnBackKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							orderWindow.dismiss();
							flag = true;
						}
						return flag;
					}
				});
				orderWindow.setListener(new ConditionPopuWin.ListItemClickListener()
		        {
					@Override
					public void leftListItemClick(String key, String name,boolean isUpdate) {
						// selectedOrder follows every tap, but only an isUpdate tap commits the
						// choice. Example: choosing "距离最近" with isUpdate sets the header text,
						// sets searchOrder to "00B" and reloads from page 0.
						selectedOrder = key;
						if(isUpdate)
						{
							orderTv.setText(name);
							orderWindow.dismiss();
							searchOrder = key;
							new GetMerchantsListTask().execute(REFRESH);
						}
					}

					@Override
					public void rightListItemClick(String key, String name) {
					}
				});
			}
		});
		merchantCategoryRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Merchant_Search_Cat");
				if(categoryWindow == null){
					categoryWindow = new ConditionPopuWin(context,conditionLL,
							screenWidth,screenHeight,categoryList,categoryHasSecond);
				}
				openConditionWindow(categoryWindow,categoryIv,categoryTv);
				categoryWindow.setSelectedFirstKey(selectedFirstCategoryKey);
				categoryWindow.setSelectedSecondKey(selectedSecondCategoryKey);
				categoryWindow.notifyDataSet();
				categoryWindow.setOnBackKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							categoryWindow.dismiss();
							flag = true;
						}
						return flag;
					}
				});
				categoryWindow.setListener(new ConditionPopuWin.ListItemClickListener()
		        {
					@Override
					public void leftListItemClick(String key, String name,boolean isUpdate) {
						// On a committed first-level pick, the second-level highlight is cleared.
						// "-1" (全部分类) restores appCategoryKey instead of clearing the category, so
						// results stay inside the category the screen was opened with.
						selectedFirstCategoryKey = key;
						if(isUpdate)
						{
							selectedSecondCategoryKey = "";
							if("-1".equals(key)){
								//选点全部分类的时候，还原为为从首页进入的时候的分类
								searchCategory = appCategoryKey;
							}else{
								searchCategory = key;
							}
							categoryTv.setText(name);
							categoryWindow.dismiss();
							new GetMerchantsListTask().execute(REFRESH);
						}
					}

					@Override
					public void rightListItemClick(String Key, String name) {
						// A second-level category key is sent as searchCategory directly,
						// replacing the first-level key.
						selectedSecondCategoryKey = Key;
						searchCategory = Key;//二级分类
						categoryTv.setText(name);
						categoryWindow.dismiss();
						new GetMerchantsListTask().execute(REFRESH);
					}
				});
			}
		});
		
		merchantCircleRl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.viewClick(context, "Event_Merchant_Search_Area");
						if(circleWindow == null){
							// The circle popup is always two-level: "附近" plus one entry per
							// county.
							circleWindow = new ConditionPopuWin(context,conditionLL,
									screenWidth,screenHeight,circleList,true);
						}
						openConditionWindow(circleWindow,circleIv,circleTv);
						circleWindow.setSelectedFirstKey(selectedFirstCircleKey);
						circleWindow.setSelectedSecondKey(selectedSecondCircleKey);
						circleWindow.notifyDataSet();
						circleWindow.setOnBackKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								boolean flag = false;
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									circleWindow.dismiss();
									flag = true;
								}
								return flag;
							}
						});
						circleWindow.setListener(new ConditionPopuWin.ListItemClickListener()
				        {
							@Override
							public void leftListItemClick(String key, String name,boolean isUpdate) {
								// On a committed first-level pick, "-1" (the 附近 row) maps to an
								// empty searchCircle; any county key is sent as the circle value.
								selectedFirstCircleKey = key;
								if(isUpdate)
								{
									selectedSecondCircleKey = "";
									//一级列表点击后进入，直接搜索所有商圈
									circleTv.setText(name);
									circleWindow.dismiss();
									if("-1".equals(key)){
										searchCircle = "";
									}else{
										searchCircle = key;
									}
									new GetMerchantsListTask().execute(REFRESH);
								}
							}

							@Override
							public void rightListItemClick(String Key, String name) {
								// Three cases. Under 附近 (first key "-1"), picking "3km" sets the
								// text to "附近3km", clears the circle and sets distence to "3".
								// Picking "全部商圈" clears both the circle and the distance. Any
								// other item sends its key as searchCircle and clears the
								// distance.
								selectedSecondCircleKey = Key;
								//二级列表点击后操作，按搜索商圈进行搜索
								if("-1".equals(selectedFirstCircleKey)&&!"全部商圈".equals(name))
								{
									circleTv.setText("附近" + name);
									searchCircle = "";
									distence = Key;
								}else{
									if ("全部商圈".equals(name)) {
										circleTv.setText(name);
										searchCircle = "";
										distence = "";
									} else {
										circleTv.setText(name);
										searchCircle = Key;
										distence = "";
									}
								}
								circleWindow.dismiss();
								new GetMerchantsListTask().execute(REFRESH);
								
							}
						});
					}
		});
		// Opens the search screen with the same entry category key.
		searchRl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.viewClick(context, "Event_Merchant_Search");
						Intent intent = new Intent();
						intent.putExtra("category_key",appCategoryKey);
						intent.setClass(context,MerchantBusinessSearchActivity.class);
						startActivity(intent);
					}
		});
		// The adapter holds merchantList itself, so later clear/addAll plus notifyDataSetChanged
		// update the display without a new adapter.
		if(mlAdapter == null){
			mlAdapter = new MerchantListAdapter(context, merchantList,appCategoryKey);
			zrcListView.setAdapter(mlAdapter);
		}
		zrcListView.refresh();
	}

	/**
	 * 获取头部所需要的数据
	 */
	private void getData(){
		//组织排序的list
		Map<String,Object> mm = null;
		// The sort menu is built locally in orderKey order and needs no network.
		for(int i = 0; i < orderKey.length; i++){
			   mm = new HashMap<String,Object>();
			   mm.put("key", orderKey[i]);
			   mm.put("name", orderName[i]);
			   orderList.add(mm);
		}
		// The two menu tasks run independently, and their results may arrive in either order.
		new GetBusinessCircleAsyT().execute();//获取商圈信息
		new GetMerchantCategoryTask().execute();//获取分类信息
	}

	/**
	 * @param conditionWin 某个popuWindow
	 * @param conditionIV 相对应的ImageView
	 * @param conditionTv  相对应的TextView
	 */
	private void openConditionWindow(ConditionPopuWin conditionWin,final ImageView conditionIV,
			final TextView conditionTv){
		// On open, the arrow rotates and turns to the selected icon. The dismiss listener set here
		// rotates it back and shows the gray icon. The listener is set again on every open, which
		// ties it to this header's icon.
		Animation operatinAnimation1 = AnimationUtils.loadAnimation(context, R.anim.rotate_1801);
		operatinAnimation1.setAnimationListener(new Animation.AnimationListener(){
	        @Override
	        public void onAnimationStart(Animation animation) { 
	        	conditionIV.setBackgroundResource(R.drawable.business_selected);
	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }
	    });
		conditionIV.startAnimation(operatinAnimation1);
	
		if(conditionWin!=null){
			conditionWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Animation operatinAnimation2 = AnimationUtils.loadAnimation(context, R.anim.rotate_1802);
					operatinAnimation2.setAnimationListener(new Animation.AnimationListener(){
				        @Override
				        public void onAnimationStart(Animation animation) { 
				        	conditionIV.setBackgroundResource(R.drawable.business_screen_gray);
				        }

				        @Override
				        public void onAnimationEnd(Animation animation) {
				        }

				        @Override
				        public void onAnimationRepeat(Animation animation) {
				        }
				    });
					conditionIV.startAnimation(operatinAnimation2);
				}
			});
		}
	
		// Shown below conditionLL only when not already showing, so a repeated tap does not show
		// it twice.
		if(conditionWin!=null&&!conditionWin.isShowing()){
			conditionWin.showAsDropDown(conditionLL);
		}
	}
	
	/**
	 * 附近二级菜单项
	 */
	private Map<String,Object> setNearSecondMap(){
		// Builds the fixed first-level "附近" entry with key "-1". Its children are 全部商圈 ("-1") and
		// 1/3/5/10 km; the km keys become distence when picked.
		Map<String,Object> mm = new HashMap<String,Object>();
		mm.put("key", "-1");
		mm.put("name", "附近");
		List<Map<String,Object>> secondList = new ArrayList<Map<String,Object>>();
		Map<String,Object> mm1 = new HashMap<String,Object>();
		Map<String,Object> mm2 = new HashMap<String,Object>();
		Map<String,Object> mm3 = new HashMap<String,Object>();
		Map<String,Object> mm4 = new HashMap<String,Object>();
		Map<String,Object> mm5 = new HashMap<String,Object>();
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
		mm.put("secondList",secondList);
		return mm;
	}

	/**
	 * 获取商家列表
	 * 参数：排序键、分类键、商圈键
	 *
	 * 可变参数：String发当前页类型(1刷新，2加载更多)
	 */
	private class GetMerchantsListTask extends AsyncTask<String, Integer, Map<String, Object>> {
		/**
		 * Saved in doInBackground so onPostExecute knows whether the call was a refresh or a load
		 * more.
		 */
		private String type;
		@Override
		protected void onPreExecute() {
			// A loading dialog is shown for every request; onPostExecute closes it first.
			context.startLoadingDialog(context, "");
		}
		@Override
		protected Map<String, Object> doInBackground(String... param) {
			Map<String, Object> response = null;
			try {
				type = param[0];
				// A refresh always asks for page 0. A load more asks for the next page when the
				// list has items, otherwise for page 0. Example: after the first page pageNum is
				// 0, so the next load more sends "1".
				if (REFRESH.equals(type)) {// 刷新
					pageNum = 0;
				} else {// 加载更多
					if (merchantList != null && merchantList.size() > 0) {
						pageNum = pageNum + 1;
					} else {
						pageNum = 0;
					}
				}
				String userAccount = getUserAccount();
				String dynamicCode = TimeHelper.getCurrentTime();
				String desUserAccount = getUserId_2();
				getAreaCode();
				String clientType  = "2";
				// The signature is the upper-cased MD5 of
				// "icity-merchant:<time>:<account>:<userId_2>"; the other two tasks sign their
				// requests the same way.
				String signStr = "icity-merchant:" + dynamicCode + ":"
						+ userAccount + ":" + desUserAccount;
				String sign = MD5Util.toMD5(signStr).toUpperCase();
				IcityDataApi idApi = new IcityDataApi();
				// The cached coordinates and pageNum are sent as strings, along with the current
				// search fields.
				response = idApi.getMerchantList(userAccount, dynamicCode,
						desUserAccount, sign, searchCategory,
						clientType, searchCircle, searchOrder, Cache.LOCATION_LATITUDE+"",
						Cache.LOCATION_LONGITUDE+"", pageNum+"", context.getAreaCode(),distence);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			context.dismissLoadingDialog();
			try {
				if (result == null) {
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
					String res =StringHelper.convertToString(result.get("res_code"));
					String resMsg = StringHelper.convertToString(result.get("res_msg"));
					if ("0".equals(res)) {
						List<Map<String,Object>> list = (List<Map<String, Object>>) result.get("data");
						// The page size decides whether more pages may exist: 10 or more items
						// keep load more on, fewer stop it. Example: a page of 7 items calls
						// stopLoadMore.
						if(list!=null&&list.size()>0){
							if(list.size()>=10){
								 zrcListView.startLoadMore();
							}else{
								 zrcListView.stopLoadMore();//停止加载
							}
							// A refresh replaces the contents in place (clear then addAll), so the
							// adapter keeps the same list, and the view scrolls back to the top.
							if (REFRESH.equals(type)) { //刷新
								if (merchantList == null) {
									merchantList = new ArrayList<Map<String, Object>>();
								}else{
									merchantList.clear();
								}
								merchantList.addAll(list);
								if (mlAdapter != null) {
									mlAdapter.notifyDataSetChanged();
								} else {
									mlAdapter = new MerchantListAdapter(context,merchantList,appCategoryKey);
									zrcListView.setAdapter(mlAdapter);
								}
								if (zrcListView !=null) {
									zrcListView.setRefreshSuccess("刷新成功");
								}
								zrcListView.setSelection(0);
							} else {
								merchantList.addAll(list);
								if (mlAdapter!=null) {
									mlAdapter.notifyDataSetChanged();
								}
								if (zrcListView!=null) {
									zrcListView.setLoadMoreSuccess();
								}
							}
						}else{//没有数据返回
							// An empty page stops load more. On a refresh it also empties the
							// list; on a load more it keeps the current items and shows "没有更多了".
							zrcListView.stopLoadMore();
							if (REFRESH.equals(type)) {
								if (merchantList == null) {
									merchantList = new ArrayList<Map<String, Object>>();
								}else{
									merchantList.clear();
								}
								if (list != null) merchantList.addAll(list);
								if (mlAdapter != null) {
									mlAdapter.notifyDataSetChanged();
								} else {
									mlAdapter = new MerchantListAdapter(context,merchantList,appCategoryKey);
									zrcListView.setAdapter(mlAdapter);
								}
								if (zrcListView !=null) {
									zrcListView.setRefreshSuccess();
								}
							}else{
								if (zrcListView!=null) {
									zrcListView.setLoadMoreSuccess();
								}
								Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
							}
							
						}
						//列表为空时显示空值界面
						if(merchantList.size()==0){
							blank.setVisibility(View.VISIBLE);
							zrcListView.setVisibility(View.GONE);
						}else{
							blank.setVisibility(View.GONE);
							zrcListView.setVisibility(View.VISIBLE);
						}
					} else {
						// Server error code: a failed refresh turns off load more only when
						// nothing is shown. A failed load more steps pageNum back and leaves load
						// more on.
						if (zrcListView !=null) {
							if (REFRESH.equals(type)) {
								zrcListView.setRefreshFail("刷新失败");
								if(merchantList==null||merchantList.size()==0){
									zrcListView.stopLoadMore();		//刷新失败导致关闭加载更多按钮
								}
							}else{
								pageNum = Math.max(pageNum - 1, 0);
								zrcListView.setRefreshFail("加载失败");
								zrcListView.setLoadMoreSuccess();//刷新失败不导致关闭加载更多
							}
						}
						Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This sits outside the try, so threadFlag is reset on every path, including after a
			// caught exception.
			threadFlag = true;
		}
	}

	/***
	 * 功能描述：获取商户分类
	 */
	private class GetMerchantCategoryTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... param) {
			Map<String, Object> response = null;
			try {
				String userAccount = getUserAccount();
				String dynamicCode = TimeHelper.getCurrentTime();
				String desUserAccount = getUserId_2();
				// The entry category is sent as the parent whose subcategories are requested.
				String categoryId = appCategoryKey;
				String clientType  = "2";
				String signStr = "icity-merchant:" + dynamicCode + ":"
						+ userAccount + ":" + desUserAccount;
				String sign = MD5Util.toMD5(signStr).toUpperCase();
				IcityDataApi idApi = new IcityDataApi();
				response = idApi.getCategory(userAccount, dynamicCode,
						desUserAccount, sign, categoryId, clientType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (result == null) {
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
				} else {
					String res =StringHelper.convertToString(result.get("res_code"));
					String resMsg = StringHelper.convertToString(result.get("res_msg"));
					if ("0".equals(res)) {
						Map<String,Object> resMap = (Map<String, Object>) result.get("data");
						String hasFirst = StringHelper.convertToString(resMap.get("hasFirstClass"));
						String hasSecond = StringHelper.convertToString(resMap.get("hasSecondClass"));
						// Any value other than the exact text "false" turns on the second level.
						categoryHasSecond = "false".equals(hasSecond)?false:true;
						// The old window is dismissed and dropped so the next tap rebuilds it with
						// the new flag.
						if (categoryWindow != null) {
							categoryWindow.dismiss();
							categoryWindow = null;
						}
						// "false" hides the category header. Otherwise the list is rebuilt: first
						// 全部分类 with key "-1", then each firstClass entry (CATEGORY_ID, NAME) with
						// its secondClassList converted the same way, or an empty list when there
						// is none.
						if("false".equals(hasFirst)){
							merchantCategoryRl.setVisibility(View.GONE);
						}else{
							if (categoryList == null) {
								categoryList = new ArrayList<Map<String, Object>>();
							}else{
								categoryList.clear();
							}
							//添加全部分类
							Map<String,Object> all = new HashMap<String,Object>();
							all.put("key", "-1");
							all.put("name", "全部分类");
							categoryList.add(all);
							merchantCategoryRl.setVisibility(View.VISIBLE);
							List<Map<String,Object>> cList = (List<Map<String, Object>>) resMap.get("firstClass");
							for(Map<String,Object> map:cList){
								 Map<String,Object> m = new HashMap<String,Object>();
								 m.put("key",map.get("CATEGORY_ID"));
								 m.put("name",map.get("NAME"));
								 List<Map<String,Object>> sList = (List<Map<String, Object>>) map.get("secondClassList");
								 List<Map<String,Object>> sl = new ArrayList<Map<String,Object>>();
								 if(sList!=null&&sList.size()>0){
									 Map<String,Object> mm = null;
									 for(Map<String,Object> sm:sList){
										mm = new HashMap<String,Object>();
										mm.put("key",sm.get("CATEGORY_ID"));
										mm.put("name",sm.get("NAME"));	
										sl.add(mm);
									 }
								 }
								 m.put("secondList",sl);
								 categoryList.add(m);
							}
						}
					} else {
						Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询商圈列表
	 */
	private class GetBusinessCircleAsyT extends AsyncTask<String, Integer, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(String... param) {
			Map<String, Object> response = null;
			try {
				String userAccount = getUserAccount();
				String dynamicCode = TimeHelper.getCurrentTime();
				String desUserAccount = getUserId_2();
				String areaCode = getAreaCode();
				String clientType  = "2";
				String signStr = "icity-merchant:" + dynamicCode + ":"
						+ userAccount + ":" + desUserAccount;
				String sign = MD5Util.toMD5(signStr).toUpperCase();
				IcityDataApi idApi = new IcityDataApi();
				response = idApi.getBusinessCircle(userAccount, dynamicCode,
						desUserAccount, sign, areaCode, clientType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (result == null) {
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
				} else {
					String res =StringHelper.convertToString(result.get("res_code"));
					String resMsg = StringHelper.convertToString(result.get("res_msg"));
					if ("0".equals(res)) {
						// circleList is rebuilt in place: the 附近 entry first, then one entry per
						// county whose key and name are both the COUNTY value, with children built
						// from BC_KEY and NAME. A county with no circleList gets an empty second
						// list.
						List<Map<String,Object>> list = (List<Map<String, Object>>) result.get("data");
						if (circleList == null) {
							circleList = new ArrayList<Map<String, Object>>();
						}else{
							circleList.clear();
						}
						//添加附近的菜单项
						Map<String,Object> mm = setNearSecondMap();
						circleList.add(mm);
						for(Map<String,Object> map:list){
							 Map<String,Object> resMap = new HashMap<String,Object>();
							 resMap.put("key",StringHelper.convertToString(map.get("COUNTY")));
							 resMap.put("name",StringHelper.convertToString(map.get("COUNTY")));
							 List<Map<String,Object>> ll = (List<Map<String, Object>>) map.get("circleList");
							 List<Map<String,Object>> sl = new ArrayList<Map<String,Object>>();
							 if(ll!=null){
								 for(Map<String,Object> sm:ll){
									 Map<String,Object> m = new HashMap<String,Object>();
									 m.put("key",StringHelper.convertToString(sm.get("BC_KEY")));
									 m.put("name",StringHelper.convertToString(sm.get("NAME")));
									 sl.add(m);
								 }
							 }
							 resMap.put("secondList",sl);
							 circleList.add(resMap);
						}
					} else {
						Toast.makeText(context, resMsg,Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// After the base class teardown, the loading dialog that list requests open is stopped.
		super.onDestroy();
		stopLoadingDialog();
	}
}
