/*
 * Plans bus transfers between a start and an end point, lists the resulting plans, and keeps a
 * live arrival line for the first bus of each plan up to date. The destination comes from the
 * launching Intent and the start defaults to the cached device location. Either end can be changed
 * through a picker activity, swapped, or restored from a saved history entry, and each change
 * calls searchRoute, which sends an asynchronous AMap bus route query. The route callback fills
 * mBusPathList, records the pair in a 30-slot SharedPreferences history and posts message 8. That
 * handler builds the index-aligned oBusPathList rows and starts a Runnable that launches one
 * GetBusArriveTask per row every six seconds; a task's result is dropped if its row has left the
 * list.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.BusRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.WalkRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.AMapUtil;
import com.bribetor.icity.ui.newsmartbus.custom.new2TransferConditionPopuWindow;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds one search at a time. stLL, edLL and the myLocal flags describe the current ends, while
 * mBusPathList, oBusPathList and the polling Runnable describe the current result; searchRoute
 * replaces all of them.
 */
public class New2SmartBusTransferActivity extends BaseActivity {

	public static final int START_REQUEST_CODE = 1;
	public static final int END_REQUEST_CODE = 2;
	private static final int MAX_GET_BUS_INTERVAL_TIME = 1000*6;//从服务端拉取公交车实时数据间隔时间，单位 ms
	/**
	 * Request codes passed to the position picker; onActivityResult matches on these two values.
	 */
	private static final int START_POSITION = 10001;
	private static final int END_POSITION = 10002;
	
	private BaseActivity context;
	private LayoutInflater mInflater;
	private TextView topTitle;
	private TextView shareBtn;

	private ImageButton switch_button;
	private RelativeLayout filter_btn;
	private TextView filter_tv;
	private ImageView filter_img;
	private RelativeLayout plan_title_layout;
	private RelativeLayout history_layout;
	private TextView start_station_name;
	private TextView end_station_name;
	private LinearLayout start_search_layout;
	private LinearLayout end_search_layout;
	private RelativeLayout plan_layout;
	private TextView plan_title_tv;

	private RelativeLayout clear_frame;
	private RelativeLayout black_frame;
	private ListView history_list;
	private ListView plan_list;
	private ImageView start_img;
	private ImageView end_img;
	private View footerView;

	private ArrayList<Map<String, String>> historys;
	private HistoryListAdapter historyAdapter;
	private TransferResultListAdapter transferResultListAdapter;

	private RouteSearch mRouteSearch;
	/**
	 * City argument of every BusRouteQuery built in doRoutePlanSearch.
	 */
	private String CITY_NAME = "兰州市";
	// 判断将定位点设置为起点还是终点
	private String startLocal = "0";
	/**
	 * "1" marks that this end was set to the device location. onActivityResult uses the pair to
	 * refuse making both ends the device location, and handler messages 1 and 2 derive myLocal
	 * from them.
	 */
	private String endLocal = "0";
	// 起点经纬度
	private LatLng stLL = null;
	// 终点经纬度
	private LatLng edLL = null;
	// 记录需要保存的历史线路
	private String stNode;
	/**
	 * Names captured by searchTransfer; the route callback uses these, not the current labels, for
	 * the history duplicate check and the saved entry.
	 */
	private String edNode;
	// 暂存起点终点的位置
	private LatLng tpLL = null;
	// 当点击切换时判断位置情况
	private int myLocal = -1;
	/**
	 * myLocal is 1 when the device location is the start, 0 when it is the end, and -1 when
	 * neither; myCenter is the cached location, read once in onCreate.
	 */
	private LatLng myCenter;
	
	String nodeName;
	String nodeLat;
	String nodeLng;
	private int screenWidth;
	private int screenHeight;
	// 查询结果集
	private List<BusPath> mBusPathList = new ArrayList<BusPath>();
	// 公交路径规划结果
	private BusRouteResult busRouteResult;
	// 公交查询模式
	private int searchCondition = 0;
	/**
	 * One row per entry of mBusPathList at the same index, built by organizeoData.
	 * TransferResultListAdapter reads both lists by position, so they must have equal length
	 * whenever the adapter is notified.
	 */
	private List<Map<String,Object>> oBusPathList = new ArrayList<Map<String,Object>>();
	/**
	 * Order matters: myCenter must be set before initPosition copies it into stLL, initView must
	 * find the label views before initPosition writes them, and initRoutePlanSearch creates the
	 * RouteSearch used by every later search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_transfer);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 接收传入的终点数据
		getInputData();
		myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		myLocal = -1;
		DisplayMetrics metrics = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		initView();
		initPosition();
		initRoutePlanSearch();
	}

	/**
	 * initPosition parses lat and lng with Double.valueOf, so both extras must be present and
	 * numeric or onCreate throws.
	 */
	private void getInputData(){
		nodeName = getIntent().getStringExtra("node_name");
		nodeLat = getIntent().getStringExtra("lat");
		nodeLng = getIntent().getStringExtra("lng");
	}
	
	/**
	 * Starts in the state where the device location is the start (myLocal 1, startLocal "1"). When
	 * the cache holds 0,0 the start label stays blank, so searchRoute sends no query until a start
	 * is picked, even though stLL holds myCenter.
	 */
	private void initPosition(){
		if(Cache.LOCATION_LATITUDE == 0d && Cache.LOCATION_LONGITUDE == 0d){
			start_station_name.setText("");
		} else {
			start_station_name.setText("我的位置");
		}
        stLL = myCenter;
        end_station_name.setText(nodeName);
        edLL = new LatLng(Double.valueOf(nodeLat), Double.valueOf(nodeLng));
        myLocal = 1;
        startLocal = "1";
        endLocal = "0";
	}
	
	/**
	 * The search button, the swap button, a history row and a filter choice each lead to
	 * searchRoute, while the two position rows open the picker and return through
	 * onActivityResult.
	 */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		topTitle.setText("换乘");
		shareBtn.setText("搜索");
		shareBtn.setTextColor(Color.rgb(255, 114, 52));
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				context.viewClick(context, "Event_Bus_Change_Query");
				searchRoute();
			}
		});
		
		black_frame = (RelativeLayout) findViewById(R.id.black_frame);
		black_frame.setVisibility(View.GONE);
		
		switch_button = (ImageButton) findViewById(R.id.switch_button);
		
		start_search_layout = (LinearLayout) findViewById(R.id.start_search_layout);
		end_search_layout = (LinearLayout) findViewById(R.id.end_search_layout);

		start_img = (ImageView) findViewById(R.id.start_img);
		end_img = (ImageView) findViewById(R.id.end_img);
		
		start_station_name = (TextView) findViewById(R.id.start_station_name);
		end_station_name = (TextView) findViewById(R.id.end_station_name);
		
		history_layout = (RelativeLayout) findViewById(R.id.history_layout);
		plan_layout = (RelativeLayout) findViewById(R.id.plan_layout);
		
		history_list = (ListView) findViewById(R.id.history_list);
		plan_list = (ListView) findViewById(R.id.plan_list);
		plan_title_tv = (TextView) findViewById(R.id.plan_title_tv);
		
		filter_btn = (RelativeLayout) findViewById(R.id.filter_btn);
		filter_tv = (TextView) findViewById(R.id.filter_tv);
		filter_img = (ImageView) findViewById(R.id.filter_img);
		plan_title_layout = (RelativeLayout) findViewById(R.id.plan_title_layout);
		filter_tv.setText("时间短");
		footerView = mInflater.inflate(R.layout.smart_bus2_clear_history_footer_layout, null);
		clear_frame = (RelativeLayout) footerView.findViewById(R.id.clear_frame);
		// Added before setAdapter runs in initHistoryView. isSelectable false keeps the footer out
		// of item clicks, so history_list positions map straight onto historys; tapping
		// clear_frame erases all history.
		history_list.addFooterView(footerView, null, false);
		clear_frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeHistoryLines();
				initHistoryView();
			}
		});
		start_search_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, New2SmartBusTransferPositionActivity.class);
				startActivityForResult(intent, START_POSITION);
			}
		});

		end_search_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, New2SmartBusTransferPositionActivity.class);
				startActivityForResult(intent, END_POSITION);
			}
		});

		switch_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchStartEndStation();
			}
		});

		history_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index historys directly because the list has no header and the footer
				// is not selectable.
				putHistoryInfoForSearch(historys.get(position));
			}
		});
		
		filter_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setectConditionPop();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(oBusPathList!=null && oBusPathList.size()>0){
			startGetBusTask();
		}
		if (mBusPathList.size() <= 0) {
			history_layout.setVisibility(View.VISIBLE);
			initHistoryView();
		}
	}

	/**
	 * List index 0, 1 and 2 map to searchCondition 0, 3 and 2, the mode value given to
	 * BusRouteQuery; for example, picking index 1 sets 3. A choice updates the label and re-runs
	 * the search through handler message 11.
	 */
	private void setectConditionPop() {
		final ArrayList<String> list = new ArrayList<String>();
		list.add("时间短");
		list.add("步行少");
		list.add("换乘少");
		String searchKey =  StringHelper.convertToString(filter_tv.getText());
		final new2TransferConditionPopuWindow win = new new2TransferConditionPopuWindow(context, plan_title_layout, list, screenWidth, screenHeight, searchKey);
		openConditionWindow(win, filter_img, filter_tv);
		win.setOnBackKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				win.dismiss();
				return true;
			}
		});
		win.setOnItemListner(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 对应高德公交查询模式
				switch(position){
					case 0:
						searchCondition = 0;
						break;
					case 1:
						searchCondition = 3;
						break;
					case 2:
						searchCondition = 2;
						break;
					default:
						searchCondition = 0;
						break;	
				}
				filter_tv.setText(list.get(position));
				// Routed through the handler, so the search runs on a later main-thread turn after
				// this click returns.
				mHandler.sendEmptyMessage(11);
				win.dismiss();
			}
		});
		win.setOutSideClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}

	/**
	 * Rotates the arrow icon up on open and back down on dismiss. The dismiss listener is attached
	 * before showAsDropDown, so any way of closing restores the icon, and showAsDropDown is
	 * skipped when the window is already showing.
	 */
	private void openConditionWindow(final new2TransferConditionPopuWindow conditionWin, final ImageView iv, final TextView tv) {
		Animation operatinAnimation1 = AnimationUtils.loadAnimation(context, R.anim.rotate_1801);
		operatinAnimation1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iv.setBackgroundResource(R.drawable.new_smart_bus_up_icon);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		iv.startAnimation(operatinAnimation1);

		if (conditionWin != null) {
			conditionWin.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					Animation operatinAnimation2 = AnimationUtils.loadAnimation(context, R.anim.rotate_1802);
					operatinAnimation2.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							iv.setBackgroundResource(R.drawable.new_smart_bus_down_icon);
						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					iv.startAnimation(operatinAnimation2);
				}
			});
		}
		if (conditionWin != null && !conditionWin.isShowing()) {
			conditionWin.showAsDropDown(plan_title_layout);
		}
	}

	/**
	 * Restores both ends from a stored entry and searches at once. Coordinates come from the
	 * entry, except that the end marked by MyLocal is replaced with the current cached location;
	 * for example, an entry saved with MyLocal 1 now starts from where the device is. A MyLocal
	 * value other than -1, 0 or 1 leaves the flags as they were.
	 */
	private void putHistoryInfoForSearch(Map<String, String> historyMap) {
		context.viewClick(context, "Event_Bus_Change_History_Query");
		start_station_name.setText(StringHelper.convertToString(historyMap.get("StartNode")));
		stLL = new LatLng(Double.valueOf(StringHelper.convertToDouble(historyMap.get("stLat"))), Double.valueOf(StringHelper.convertToDouble(historyMap.get("stLng"))));
		end_station_name.setText(StringHelper.convertToString(historyMap.get("EndNode")));
		edLL = new LatLng(Double.valueOf(StringHelper.convertToDouble(historyMap.get("edLat"))), Double.valueOf(StringHelper.convertToDouble(historyMap.get("edLng"))));
		int tempLocal = StringHelper.convertToInt(historyMap.get("MyLocal"));
		if (tempLocal == -1) {
			myLocal = -1;
			startLocal = "0";
			endLocal = "0";
		} else if (tempLocal == 1) {
			myLocal = 1;
			startLocal = "1";
			endLocal = "0";
			stLL = new LatLng(Cache.LOCATION_LATITUDE,Cache.LOCATION_LONGITUDE);
		} else if (tempLocal == 0) {
			myLocal = 0;
			startLocal = "0";
			endLocal = "1";
			edLL = new LatLng(Cache.LOCATION_LATITUDE,Cache.LOCATION_LONGITUDE);
		}
		searchRoute();
	}
	
	/**
	 * Swaps the labels, the coordinates and the device-location role. myLocal 1 becomes 0 and 0
	 * becomes 1, -1 stays, and startLocal and endLocal follow; tpLL only holds a value during the
	 * swap.
	 */
	private void switchStartEndStation() {
		String start = start_station_name.getText().toString();
		String end = end_station_name.getText().toString();
		if (myLocal != -1) {
			if (myLocal == 1) {
				myLocal = 0;
				startLocal = "0";
				endLocal = "1";
			} else if (myLocal == 0) {
				myLocal = 1;
				startLocal = "1";
				endLocal = "0";
			}
		}
		// 交换经纬度
		tpLL = edLL;
		edLL = stLL;
		stLL = tpLL;
		start_station_name.setText(end);
		end_station_name.setText(start);
		
		searchRoute();
	}
	
	private void searchRoute() {
		// 停止刷新并清空实时公交数据
		mHandler.removeCallbacks(task);
		oBusPathList.clear();
		// Both labels must be non-blank after trimming; otherwise polling is stopped and no query
		// is sent.
		if (!"".equals(start_station_name.getText().toString().trim()) && !"".equals(end_station_name.getText().toString().trim())) {
			mBusPathList.clear();
			plan_title_tv.setText("正在查询，请稍后");
			if (transferResultListAdapter != null) {
				// Notifying while mBusPathList is empty keeps the adapter at zero rows while
				// oBusPathList is also empty.
				transferResultListAdapter.notifyDataSetChanged();
			}
			searchTransfer(start_station_name.getText().toString().trim(), end_station_name.getText().toString().trim(), myLocal);
		}
	}
	
	// 传入起终点及其经纬度
	private void searchTransfer(String st, String end, int local) {
		Log.e("searchTransfer", local+"");
		// 数据判空处理,起点站为空直接不查询
		if (StringUtils.isEmpty(st)) {
			Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
			return;
		}
		// 终点站为空直接不查询
		if (StringUtils.isEmpty(end)) {
			Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Stored before the coordinate checks; the route callback reads these fields when saving
		// history.
		stNode = st;
		edNode = end;
		
		// 判断我的当前位置中为起点还是终点,获取当前的经纬度
		if (local == 1) {
			// When my location is the start, stLL keeps the coordinate set for that end and falls
			// back to myCenter only when none is set. The same
			// applies to edLL below.
			if (stLL == null) {
				stLL = myCenter;
			}
			// 我的当前位置为起点，终点位置未选择
			if (edLL == null) {
				Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (local == 0) {
			// Mirrors the branch above with the device location as the end: a missing edLL falls
			// back to myCenter, and a missing stLL stops the search.
			if (edLL == null) {
				edLL = myCenter;
			}
			// 我的当前位置为终点，起点位置未选择
			if (stLL == null) {
				Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// 起点终点均不是我的位置
			if (stLL == null) {
				Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edLL == null) {
				Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// The query is asynchronous. Message 7 shows the loading dialog after the query is sent,
		// and message 8 from the route callback dismisses it.
		doRoutePlanSearch(stLL, edLL);
		mHandler.sendEmptyMessage(7);
	}
	
	/** 
	 * description:开始搜索路径规划方案
	 */
	private void doRoutePlanSearch(LatLng mStartLL, LatLng mEndLL) {
		// 起点对应的LatLonPoint
		LatLonPoint mStartPoint = new LatLonPoint(mStartLL.latitude, mStartLL.longitude);
		// 终点对应的LatLonPoint
		LatLonPoint mEndPoint = new LatLonPoint(mEndLL.latitude, mEndLL.longitude);
		FromAndTo fromAndTo = new FromAndTo(mStartPoint, mEndPoint);
		// 公交换乘查询
		// 第一个参数表示路径规划的起点和终点
		// 第二个参数表示公交查询模式
		// 第三个参数表示公交查询城市
		// 第四个参数表示是否计算夜班车，0表示不计算，1表示计算
		BusRouteQuery query = new BusRouteQuery(fromAndTo, searchCondition, CITY_NAME, 0);
		
		// The answer arrives in the listener set by initRoutePlanSearch, so that method must have
		// run first.
		mRouteSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
	}
	
	/**
	 * Registers the only listener used; bus results are handled and the other three callbacks do
	 * nothing.
	 */
	private void initRoutePlanSearch() {
		mRouteSearch = new RouteSearch(context);
		mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			@Override
			public void onBusRouteSearched(BusRouteResult result, int errorCode) {
				// Only 1000 counts as success; any other code shows a network-failure toast. Every
				// path ends by posting message 8, which dismisses the loading dialog and redraws.
				if (errorCode == 1000) {
					if (result != null && result.getPaths() != null) {
						if (result.getPaths().size() > 0) {
							
							// A pair is saved once. isHistoryExist matches on both names, so a
							// repeat search with new coordinates keeps the first stored entry.
							if (!isHistoryExist(stNode, edNode)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("StartNode", stNode);
								map.put("EndNode", edNode);
								// MyLocal lets putHistoryInfoForSearch later swap the
								// device-location end for the location current at that time.
								map.put("MyLocal", "" + myLocal);
						
								if (stLL != null) {
									map.put("stLng", String.valueOf(stLL.longitude));
									map.put("stLat", String.valueOf(stLL.latitude));
								}
								if (edLL != null) {
									map.put("edLng", String.valueOf(edLL.longitude));
									map.put("edLat", String.valueOf(edLL.latitude));
								}
								String info = JSONUtil.writeMapSJSON(map);
								saveHistoryLines(info);
							}
							
							busRouteResult = result;
							// Appended, not assigned; searchRoute cleared the list before the
							// request.
							mBusPathList.addAll(result.getPaths());
							
						} else if (result != null && result.getPaths().size() == 0) {
							Toast.makeText(context, "未找到换乘结果", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "未找到换乘结果", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "查询失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				mHandler.sendEmptyMessage(8);
			}
			
			@Override
			public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
				
			}
			
			@Override
			public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
				
			}
			
			@Override
			public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
				
			}
		});
	}
	
	/**
	 * Created as a field of the activity on the main thread, so every case runs there and may
	 * touch views. Messages: 1 and 2 after a picked start or end, 7 shows loading, 8 means the
	 * route result is ready, 10 reloads history, 11 searches with a new condition.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Picking the device location as the start sets myLocal to 1. Picking another
					// place clears it to -1 only if the start was the device location before, so a
					// device-location end (0) is kept.
					if ("1".equals(startLocal)) {
						myLocal = 1;
					} else if (myLocal == 1) {
						myLocal = -1;
					}
					searchRoute();
					break;
				case 2:
					// Same rule for a picked end, with 0 marking the device location as the end.
					if ("1".equals(endLocal)) {
						myLocal = 0;
					} else if (myLocal == 0) {
						myLocal = -1;
					}
					searchRoute();
					break;
				case 7:
					context.startLoadingDialog(context, null);
					break;
				case 8:
					context.dismissLoadingDialog();
					// organizeoData must run before the adapter is created or notified below,
					// because getView reads oBusPathList at the same position as mBusPathList.
					if (mBusPathList.size() > 0) {
						history_layout.setVisibility(View.GONE);
						black_frame.setVisibility(View.GONE);
						plan_layout.setVisibility(View.VISIBLE);
						plan_title_tv.setText("共有" + mBusPathList.size() + "条换乘方案");
						organizeoData();
						startGetBusTask();
					} else {
						plan_layout.setVisibility(View.GONE);
						initHistoryView();
					}
					// The adapter is created on the first result message, even an empty one, and
					// is reused afterwards.
					if (transferResultListAdapter == null) {
						transferResultListAdapter = new TransferResultListAdapter();
						plan_list.setAdapter(transferResultListAdapter);
					} else {
						transferResultListAdapter.notifyDataSetChanged();
					}
					break;
				case 10:
					initHistoryView();
					break;
				//根据搜索条件搜索
				case 11:
					searchRoute();
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Reloads historys in place, then shows the history panel, or black_frame when there is no
	 * history.
	 */
	private void initHistoryView() {
		getHistoryLines();
		
		// The adapter keeps the historys reference it was built with; getHistoryLines clears and
		// refills that same list, so notifyDataSetChanged is enough.
		if (historyAdapter == null) {
			historyAdapter = new HistoryListAdapter(historys, true);
			history_list.setAdapter(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
		
		if (historys != null && historys.size() > 0) {
			history_layout.setVisibility(View.VISIBLE);
			black_frame.setVisibility(View.GONE);
		} else {
			history_layout.setVisibility(View.GONE);
			black_frame.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getHistoryLines() {
		Map<String, String> map;
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if (historys != null) {
			historys.clear();
		} else {
			historys = new ArrayList<Map<String, String>>();
		}
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				map = JSONUtil.readJsonMap(info);
				Log.e("getHistoryLines", StringHelper.convertToString(map));
				historys.add(map);
			}
		}
	}
	
	/**
	 * Stores entries in a ring of 30 slots: next_count names the slot to write and wraps from 30
	 * back to 1, and history_size counts filled slots up to 30. Example: with size 29 and
	 * next_count 30, the entry goes to history_30, next_count becomes 1 and size becomes 30, so
	 * the following save overwrites history_1.
	 */
	private void saveHistoryLines(String info) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		count += 1;
		if (count <= 30) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 30) {
			ed.putInt("history_size", size + 1);
		}
		ed.commit();
	}
	
	/**
	 * Scans the filled slots and compares both names exactly. st and end are non-null here because
	 * searchTransfer rejects empty names.
	 */
	private boolean isHistoryExist(String st, String end) {
		Map<String, String> map;
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				map = JSONUtil.readJsonMap(info);
				String startNode = map.get("StartNode");
				String endNode = map.get("EndNode");
				if (st.equals(startNode) && end.equals(endNode)) { return true; }
			}
		}
		return false;
	}
	
	private void removeHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer", Context.MODE_PRIVATE);
		// clear also removes next_count and history_size, so the next save starts again at slot 1
		// with size 0.
		sp.edit().clear().commit();
	}
	
	/**
	 * 类描述：历史记录适配器
	 */
	class HistoryListAdapter extends BaseAdapter {
		
		/**
		 * Shares the activity's historys list rather than holding a copy, so refills by
		 * getHistoryLines appear after notifyDataSetChanged.
		 */
		private List<Map<String, String>> list;
		private boolean isHistory = true;
		
		public HistoryListAdapter(List<Map<String, String>> list, boolean isHistory) {
			this.list = list;
			this.isHistory = isHistory;
		}
		
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Recycles rows through the LinesHolder kept in the view tag; each row shows the start and
		 * end names joined with " -- ".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinesHolder holder;
			Map<String, String> map = list.get(position);
			
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_new_transfer_history_item_layout, null);
				holder.transferInfo = (TextView) convertView.findViewById(R.id.transfer_info);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			
			// 处理数据
			holder.transferInfo.setText(map.get("StartNode") + " -- " + map.get("EndNode"));
			
			return convertView;
		}
		
		private class LinesHolder {
			private TextView transferInfo;
		}
	}
	
	/**
	 * Takes the plan text for each row from mBusPathList and the live arrival line from
	 * oBusPathList at the same position.
	 */
	public class TransferResultListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBusPathList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mBusPathList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.new2_smart_bus_transfer_lines_item_layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title_text);
				holder.des = (TextView) convertView.findViewById(R.id.item_parame_text);
				holder.bus_arrive_info = (TextView) convertView.findViewById(R.id.bus_arrive_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final int plan_positon = position;
			final BusPath item = mBusPathList.get(position);
			holder.title.setText(AMapUtil.getBusPathTitle(item));
			holder.des.setText(AMapUtil.getBusPathDes2(item));
			Map<String,Object> map = oBusPathList.get(position);
			String arriveTime = StringHelper.convertToString(map.get("arrive_time"));
			if(arriveTime.equals("")){
				holder.bus_arrive_info.setText(map.get("line_name") + "·" + map.get("bus_station"));
			} else {
				holder.bus_arrive_info.setText(map.get("line_name") + "·" + arriveTime + "·" + map.get("bus_station"));
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the plan detail with the chosen path, the whole route result and the
					// index as a string.
					Intent intent = new Intent(context.getApplicationContext(), New2BusTransferInfoActivity.class);
					intent.putExtra("bus_path", item);
					intent.putExtra("bus_result", busRouteResult);
					intent.putExtra("plan_positon", ""+plan_positon);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Log.e("plan_positon_set", "plan_positon = " + plan_positon );
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			TextView title, des,bus_arrive_info;
		}
	}
	
	/**
	 * true starts polling for existing rows; false removes the pending Runnable.
	 */
	public void fragmentHiddenOrShow(boolean flag){
		if (flag) {
			//显示
			startGetBusTask();
		} else {
			//隐藏
			mHandler.removeCallbacks(task);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns resultCode 1 with Node, Lat and Lng strings, plus Local "1" when it
		// chose the device location. A pick that would make both ends the device location is
		// refused with a toast and changes nothing.
		if (requestCode == START_POSITION && resultCode == 1) {
			Bundle bundle = data.getExtras();
			String Lng = bundle.getString("Lng");
			String Lat = bundle.getString("Lat");
			String Local = bundle.getString("Local");
			if ("1".equals(Local) && "1".equals(endLocal)) {
				Toast.makeText(context, "起点和终点不能同为当前位置~~~", Toast.LENGTH_SHORT).show();
			} else {
				startLocal = Local;
				start_station_name.setText(bundle.getString("Node"));
				stLL = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
				// Message 1 updates myLocal and re-runs the search.
				mHandler.sendEmptyMessage(1);
			}
		} else if (requestCode == END_POSITION && resultCode == 1) {
			Bundle bundle = data.getExtras();
			String Lng = bundle.getString("Lng");
			String Lat = bundle.getString("Lat");
			String Local = bundle.getString("Local");
			if ("1".equals(Local) && "1".equals(startLocal)) {
				Toast.makeText(context, "起点和终点不能同为当前位置~~~", Toast.LENGTH_SHORT).show();
			} else {
				endLocal = Local;
				end_station_name.setText(bundle.getString("Node"));
				edLL = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 方法描述:组织数据，用于刷新实时公交信息
	 */
	private void organizeoData(){
		oBusPathList.clear();
		for(int i=0;i<mBusPathList.size();i++){
			Map<String,Object> map = new HashMap<>();
			BusPath item =mBusPathList.get(i);
			// getFirstBus2 supplies the first bus leg's line text and point. The point is kept in
			// the row as the stop that arrival times are measured to.
			Map<String,Object> tempMap = AMapUtil.getFirstBus2(item);
			String line = StringHelper.convertToString(tempMap.get("line"));
			// Expects line in the form "028路(A--B)". That example gives line_name "028路", bus_no
			// "028", start_station "A" and end_station "B". A line without "(" is used whole, with
			// blank stops; one with "(" but no "--" makes the substring calls throw.
			int bracket = line.indexOf("(");
			String line_name = bracket >= 0 ? line.substring(0, bracket) : line;//线路名 如 028路
			String bus_no = line_name.replace("路", "");
			String bus_station = AMapUtil.getFirstBusStation(item);
			String lineStartEndStation = bracket >= 0 ? line.substring(bracket+1, line.length()-1) : "--";//线路起止站，以"--"分隔
			String start_station = lineStartEndStation.substring(0,lineStartEndStation.indexOf("--"));
			String end_station = lineStartEndStation.substring(lineStartEndStation.indexOf("--")+2,lineStartEndStation.length());
			LatLonPoint point = (LatLonPoint) tempMap.get("latLonPoint");
			// newTask reads these keys to build the live-bus request. LINE_IS_UPDOWN and label_no
			// start blank and are filled from the first successful reply.
			map.put("LINE_NO",bus_no);
			map.put("LINE_IS_UPDOWN","");
			map.put("line_name",line_name);
			map.put("bus_station",bus_station);
			map.put("LINE_STATION_FIRST",start_station);
			map.put("LINE_STATION_LAST",end_station);
			map.put("arrive_time","");
			map.put("label_no","");
			map.put("point",point);
			Log.e("organizeoData", StringHelper.convertToString(map));
			oBusPathList.add(map);
		}
	}
	
	/**
	 * 方法描述：启动刷新
	 */
	private void startGetBusTask(){
		// The zero multiplier makes the first poll run on the next handler turn. After that, task
		// reposts itself every MAX_GET_BUS_INTERVAL_TIME (6000 ms).
		if(oBusPathList.size()>0){
			mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME*0);
		}
	}
	
	/**
	 * 定时刷新实时公交信息
	 */
	Runnable task = new Runnable(){
		// Launches one GetBusArriveTask per row, then schedules the next round. If the loop
		// throws, the repost is skipped and polling stays stopped until startGetBusTask runs
		// again.
		public void run() {
			try {
				for(int i=0;i<oBusPathList.size();i++){
					newTask(oBusPathList.get(i),i);
					Log.e("task", "i = "+i);
					Log.e("oBusPathList.get(i)", StringHelper.convertToString(oBusPathList.get(i)));
				}
				mHandler.postDelayed(this, MAX_GET_BUS_INTERVAL_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Packs the row into seven string params with the position last. row and rowPoint are set
	 * before execute so doInBackground and onPostExecute can read them.
	 */
	private void newTask(Map<String,Object> map,int position) {
		String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
		String firstStation = StringHelper.convertToString(map.get("LINE_STATION_FIRST"));
		String lastStation = StringHelper.convertToString(map.get("LINE_STATION_LAST"));
		String label_no = StringHelper.convertToString(map.get("label_no"));
		String bus_station = StringHelper.convertToString(map.get("bus_station"));
		GetBusArriveTask busTask = new GetBusArriveTask();
		busTask.row = map;
		busTask.rowPoint = (LatLonPoint) map.get("point");
		busTask.execute(lineNo, isUpDown,bus_station, firstStation, lastStation, label_no,""+position);//异步获取实时公交信息
	}

	
	/**
	 * 方法描述：计算公交车到达站点的时间
	 * @param busLng
	 * @param busLat
	 * @param stationPoint
	 * @param busSpeed
	 * @param station
	 * @param pos
	 * @return
	 */
	private String calculateBusArrivalTime(String busLng,String busLat,LatLonPoint stationPoint,String busSpeed,int station,int pos){
		double busLngd = StringHelper.convertToDouble(busLng);//获取车的经度
		double busLatd = StringHelper.convertToDouble(busLat);//获取车的纬度
		float busSpeedd = StringHelper.convertToFloat(busSpeed);//获取车的速度
		String arrivalTime ="";
		if(pos == -1){
			arrivalTime = "等待发车";
		} else {
			LatLng  busLatLng = DistanceUtil.gps2Gaode(context,busLatd,busLngd);
			LatLng StationLatLng = AMapUtil.convertToLatLng(stationPoint);
			//调用高德距离api计算车所在位置至站点的距离
			double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);
			float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
			arrivalTime = DistanceUtil.getBusArrivalTimeString((int)distence,rightSpeed);
		}
		return arrivalTime;
	}

	/**
	 * Serves one row in one polling round. Fields set in doInBackground are read in onPostExecute
	 * on the main thread.
	 */
	class GetBusArriveTask extends AsyncTask<String, Void, Map<String,Object>> {
		
		private String line_no = "";
		// 线路 上行/下行
		private String is_up_down = "";
		//站点
		private String station_name = "";
		// 首站
		private String first_station = "";
		// 末站
		private String last_station = "";
		
		private String label_no = "";
		
		/**
		 * Starts at -1; onPostExecute ignores any value outside the current row range.
		 */
		private int postion=-1;
		private Map<String,Object> row;
		private LatLonPoint rowPoint;
		/**
		 * Set only on a res_code "0" reply. onPostExecute writes them back into the row so the
		 * next round sends them.
		 */
		private String resIsUpDown;
		private String resLabelNo;
		@SuppressWarnings("unchecked")
		@Override
		protected Map<String,Object> doInBackground(String... params) {
			Log.v("GetBusInfoTask1", "doInBackground...");
			Map<String,Object> result = null;
			IcityDataApi api = new IcityDataApi();
			
			line_no =  params[0];
			is_up_down = params[1];
			station_name = params[2];
			first_station = params[3];
			last_station = params[4];
			label_no = params[5];
			postion = StringHelper.convertToInt(params[6]);

			Map<String,Object> data = null;
			try {
				// The stop point from the row is converted with gaode2Baidu and sent as string lat
				// and lng, together with the line fields.
				LatLonPoint stationPoint = rowPoint;
				LatLng StationLatLng = AMapUtil.convertToLatLng(stationPoint);
				com.baidu.mapapi.model.LatLng baiduLatLng = DistanceUtil.gaode2Baidu(StationLatLng.latitude,StationLatLng.longitude);
				String lat = StringHelper.convertToString(baiduLatLng.latitude);
				String lng = StringHelper.convertToString(baiduLatLng.longitude);
				result = api.getLatestBusInfo(line_no , is_up_down,station_name,first_station, last_station , label_no,lat,lng);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				// Only res_code "0" yields data. Otherwise res_msg is logged and null is returned,
				// the same result as any exception in this block.
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					resIsUpDown = StringHelper.convertToString(result.get("is_up_down"));
					resLabelNo = StringHelper.convertToString(result.get("label_no"));
					data = (Map<String, Object>)result.get("data");
				} else {
					Log.e("GetBusArriveTask",StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(Map<String,Object> result) {
			super.onPostExecute(result);
			// 查询条件变化后列表可能已被清空
			if (postion < 0 || postion >= oBusPathList.size() || oBusPathList.get(postion) != row) {
				return;
			}
			// Writing back direction and label lets the next poll for this row send them.
			if (resIsUpDown != null) {
				row.put("LINE_IS_UPDOWN", resIsUpDown);
				row.put("label_no", resLabelNo);
			}
			int pos = -1;//当前公交车所在的站
			int station = -1;// 0-不在站 1-在站
			
			String busLng = "";//获取到的公交车经度缓存
			String busLat = "";//获取到的公交车纬度缓存
			String busVelocity ="";//获取到的公交车速度缓存
			
			String arriveTime;
			if (result != null) {
				// An empty data map leaves pos at -1, which shows "等待发车". A non-empty map must
				// carry BUS_LAT, BUS_LNG and BUS_VELOCITY, since toString is called on each.
				if (result.size() > 0) {
					pos = StringHelper.convertToInt(result.get("SS"));
					station = StringHelper.convertToInt(result.get("BUS_IS_STATION"));
					busLat = result.get("BUS_LAT").toString();
					busLng = result.get("BUS_LNG").toString();
					busVelocity = result.get("BUS_VELOCITY").toString();
				}
				LatLonPoint stationPoint = (LatLonPoint) oBusPathList.get(postion).get("point");
				arriveTime = calculateBusArrivalTime(busLng, busLat, stationPoint, busVelocity,station,pos);
				oBusPathList.get(postion).put("arrive_time",arriveTime);
				transferResultListAdapter.notifyDataSetChanged();
			} else {
				// On failure the time is blanked without notifying the adapter, so the row changes
				// on its next redraw.
				if(oBusPathList.size()>0){
					oBusPathList.get(postion).put("arrive_time","");
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Polling stops while the activity is not in front; onResume restarts it if rows exist.
		super.onPause();
		mHandler.removeCallbacks(task);
	}
	
	@Override
	public void onDestroy() {
		// Removes the Runnable so no poll stays queued on mHandler after destruction.
		super.onDestroy();
		mHandler.removeCallbacks(task);
	}
}
