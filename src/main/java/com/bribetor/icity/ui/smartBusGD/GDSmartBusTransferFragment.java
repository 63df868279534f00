/*
 * Lets the user pick a start and an end point, runs an asynchronous bus-transfer route search
 * through the AMap RouteSearch service, lists the plans that come back and keeps a history of
 * searched pairs in SharedPreferences. Picks come back through onActivityResult, which updates the
 * coordinates and labels and posts a message to mHandler; the handler adjusts myLocal and calls
 * searchRoute. Swapping the ends, choosing a filter or tapping a history row also lead to
 * searchRoute. searchRoute passes through searchTransfer to doRoutePlanSearch, and
 * onBusRouteSearched fills mBusPathList, saves history and posts message 8, which builds
 * oBusPathList and refreshes the plan list. The host activity must be a BaseActivity.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.AMapUtil;
import com.bribetor.icity.ui.smartBusGD.custom.GDTransferConditionPopuWindow;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 公交换乘查询
 */
@SuppressLint("HandlerLeak")
public class GDSmartBusTransferFragment extends Fragment {

	/**
	 * Request code for the position picker when choosing the start; onActivityResult matches it
	 * together with result code 1.
	 */
	private static final int START_POSITION = 10001;

	/**
	 * Request code for the same picker when choosing the end.
	 */
	private static final int END_POSITION = 10002;

	private static final int MAX_GET_BUS_INTERVAL_TIME = 6000;

	private View view;

	private BaseActivity context;

	private LayoutInflater mInflater;

	private ImageButton switch_button;

	private LinearLayout start_search_layout;

	private LinearLayout end_search_layout;

	private ImageView start_img;

	private ImageView end_img;

	private TextView start_station_name;

	private TextView end_station_name;

	private ListView history_list;

	private RelativeLayout history_layout;

	private ListView plan_list;

	private RelativeLayout plan_layout;

	private TransferResultListAdapter transferResultListAdapter;

	private HistoryListAdapter historyAdapter;

	private RelativeLayout black_frame;

	private View footerView; // 清除历史线路footer

	private RelativeLayout clear_frame; // 清除历史线路

	private ArrayList<Map<String, String>> historys;

	/**
	 * Holds the picker's Local extra for the start; onActivityResult checks it against endLocal so
	 * that both ends cannot be the current location at once.
	 */
	private String startLocal = "0"; // 起点是否为当前位置

	private String endLocal = "0"; // 终点是否为当前位置

	// 起点
	private LatLng stLL = null;

	// 终点
	private LatLng edLL = null;

	// 交换起终点用的临时坐标
	private LatLng tpLL = null;

	private String edNode;

	private String stNode;

	private LatLng myCenter;

	/**
	 * Kept in step with startLocal and endLocal, saved into each history entry as MyLocal, and
	 * read by searchTransfer to decide which end is refreshed from the cached location.
	 */
	private int myLocal = -1; // 0表示终点是当前位置 1表示起点是当前位置 -1表示无

	private RouteSearch mRouteSearch;

	/**
	 * Plans from the latest search: emptied by searchRoute before each query and appended to in
	 * onBusRouteSearched.
	 */
	private List<BusPath> mBusPathList = new ArrayList<BusPath>();

	/**
	 * Holds one summary map per entry of mBusPathList, in the same order, built by organizeoData;
	 * TransferResultListAdapter reads both lists at the same index.
	 */
	private List<Map<String, Object>> oBusPathList = new ArrayList<Map<String, Object>>();

	/**
	 * Mode passed to BusRouteQuery, set from the filter popup to 0, 3 or 2; it starts at 0 to
	 * match the initial "时间短" label.
	 */
	private int searchCondition = 0;

	private TextView filter_tv;

	private ImageView filter_img;

	private RelativeLayout filter_btn;

	private RelativeLayout plan_title_layout;

	private TextView plan_title_tv;

	private int screenWidth;

	private int screenHeight;
	
	/**
	 * Last result that had paths, sent along with the chosen path to the detail screen.
	 */
	private BusRouteResult busRouteResult;

	/**
	 * Messages 7 and 8 show and hide the loading dialog around a search, 1 and 2 follow a picked
	 * start or end, 10 reloads history, and 11 repeats the search after a filter change.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 起点已选择
			case 1:
				// A current-location start sets myLocal to 1; a normal start clears myLocal only
				// if it was 1, so a current-location end (0) is kept.
				if ("1".equals(startLocal)) {
					myLocal = 1;
				} else {
					if (myLocal == 0) { // 原来是我的位置到point
					} else if (myLocal == 1) {
						myLocal = -1;
					}
				}
				searchRoute();
				break;
			// 终点已选择
			case 2:
				// Mirror of case 1: a current-location end sets myLocal to 0, and a normal end
				// clears it only if it was 0.
				if ("1".equals(endLocal)) {
					myLocal = 0;
				} else {
					if (myLocal == 1) { // 原来是pint到我的位置
					} else if (myLocal == 0) {
						myLocal = -1;
					}
				}
				searchRoute();
				break;
			case 7:
				context.startLoadingDialog(context, null);
				break;
			case 8:
				context.dismissLoadingDialog();
				// Posted after every search callback, whether or not it succeeded, so the dialog
				// is always dismissed and the label reads 0 plans when nothing came back.
				plan_title_tv.setText("共有" + mBusPathList.size() + "条换乘方案");
				if (mBusPathList.size() > 0) {
					history_layout.setVisibility(View.GONE);
					black_frame.setVisibility(View.GONE);
					plan_layout.setVisibility(View.VISIBLE);
					// Must run before the adapter is refreshed, because getView reads oBusPathList
					// at the same position as mBusPathList.
					organizeoData();
				}
				// Created on the first result and reused afterwards; it reads mBusPathList
				// directly, so notifying it is enough.
				if (transferResultListAdapter == null) {
					transferResultListAdapter = new TransferResultListAdapter();
					plan_list.setAdapter(transferResultListAdapter);
				} else {
					transferResultListAdapter.notifyDataSetChanged();
				}
				break;
			// 历史线路
			case 10:
				initHistoryView();
				break;
			case 11:
				searchRoute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_new_smart_bus_transfer_lines,
				null);
		// The cast requires a BaseActivity host, whose loading dialog, viewClick and getAreaName
		// are used throughout.
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This is a one-time snapshot of the cached location, used as the initial start point.
		myCenter = new LatLng(Cache.LOCATION_LATITUDE,
				Cache.LOCATION_LONGITUDE);
		myLocal = -1;

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// initView must run first so that initPosition can write into start_station_name; no
		// search runs until the user acts.
		initView();

		initPosition();

		initRoutePlanSearch();

		return view;
	}

	/**
	 * 初始化坐标点
	 * 
	 */
	private void initPosition() {
		// Both cached coordinates at zero is taken as no known location, so the start label stays
		// empty and searchRoute will not query until a start is picked; stLL and myLocal are set
		// either way.
		if (Cache.LOCATION_LATITUDE == 0
				&& Cache.LOCATION_LONGITUDE == 0) {
			start_station_name.setText("");
		} else {
			start_station_name.setText("我的位置");
		}

		stLL = myCenter;
		myLocal = 1;
		startLocal = "1";
		endLocal = "0";
	}

	@Override
	public void onResume() {
		super.onResume();
		if(oBusPathList != null && oBusPathList.size() > 0){
		}
		// While no plans are shown, the history panel is rebuilt from storage on each resume.
		if(mBusPathList.size() <= 0){
			history_layout.setVisibility(View.VISIBLE);
			initHistoryView();
		}
	}

	private void initView() {

		black_frame = (RelativeLayout) view.findViewById(R.id.black_frame);
		black_frame.setVisibility(View.GONE);

		switch_button = (ImageButton) view.findViewById(R.id.switch_button);

		start_search_layout = (LinearLayout) view
				.findViewById(R.id.start_search_layout);

		end_search_layout = (LinearLayout) view
				.findViewById(R.id.end_search_layout);

		start_img = (ImageView) view.findViewById(R.id.start_img);
		end_img = (ImageView) view.findViewById(R.id.end_img);

		start_station_name = (TextView) view.findViewById(R.id.start_station_name);

		end_station_name = (TextView) view.findViewById(R.id.end_station_name);

		history_layout = (RelativeLayout) view.findViewById(R.id.history_layout);

		plan_layout = (RelativeLayout) view.findViewById(R.id.plan_layout);

		history_list = (ListView) view.findViewById(R.id.history_list);

		plan_list = (ListView) view.findViewById(R.id.plan_list);

		plan_title_tv = (TextView) view.findViewById(R.id.plan_title_tv);

		filter_btn = (RelativeLayout) view.findViewById(R.id.filter_btn);
		
		filter_tv = (TextView) view.findViewById(R.id.filter_tv);

		filter_img = (ImageView) view.findViewById(R.id.filter_img);

		plan_title_layout = (RelativeLayout) view.findViewById(R.id.plan_title_layout);

		// Matches searchCondition 0; setectConditionPop passes this text to the popup as the
		// current choice.
		filter_tv.setText("时间短");

		footerView = mInflater.inflate(
				R.layout.smart_bus2_clear_history_footer_layout, null);

		clear_frame = (RelativeLayout) footerView.findViewById(R.id.clear_frame);
		
		// Added as not selectable, so item positions delivered to the history listener index
		// historys directly. It is added before initHistoryView sets the adapter, which older
		// Android versions require for footers.
		history_list.addFooterView(footerView, null, false);
		
		clear_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wipes the whole preference file, then reloads an empty list, which shows
				// black_frame.
				removeHistoryLines();
				initHistoryView();
			}
		});

		start_search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,
						GDSmartBusTransferPositionActivity.class);
				// Both labels open the same picker; only the request code tells onActivityResult
				// which end the result is for.
				startActivityForResult(intent, START_POSITION);
			}
		});

		end_search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,
						GDSmartBusTransferPositionActivity.class);
				startActivityForResult(intent, END_POSITION);
			}
		});

		switch_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchStartEndStation();
			}
		});

		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				putHistoryInfoForSearch(historys.get(position));
			}
		});

		filter_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setectConditionPop();
			}
		});
	}

	/**
	 * 展开筛选条件PopupWindow window
	 */
	private void setectConditionPop() {
		// The order of these labels fixes the mapping from position to mode in the item listener
		// below.
		final ArrayList<String> list = new ArrayList<String>();
		list.add("时间短");
		list.add("步行少");
		list.add("换乘少");
		String searchKey = StringHelper.convertToString(filter_tv.getText());
		final GDTransferConditionPopuWindow win = new GDTransferConditionPopuWindow(
				context, plan_title_layout, list,
				screenWidth, screenHeight, searchKey);
		openConditionWindow(win, filter_img, filter_tv);
		// Any key delivered to this listener dismisses the popup and is consumed.
		win.setOnBackKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				win.dismiss();
				return true;
			}
		});

		win.setOnItemListner(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选择公交查询模式
				switch (position) {
				// Position 0 maps to mode 0, 1 to 3 and 2 to 2; any other position falls back to
				// 0.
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
				// Posting message 11 starts the search after this click handler returns, instead
				// of inside it.
				mHandler.sendEmptyMessage(11);
				win.dismiss();
			}
		});
		// 点击空白出消失
		win.setOutSideClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}

	/**
	 * Rotates the arrow to its up image when the popup opens and back to its down image on
	 * dismiss, then shows the popup below plan_title_layout unless it is already showing.
	 */
	private void openConditionWindow(final GDTransferConditionPopuWindow conditionWin,
			final ImageView iv, TextView tv) {
		Animation operatinAnimation1 = AnimationUtils.loadAnimation(
				context, R.anim.rotate_1801);
		operatinAnimation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iv.setBackgroundResource(R.drawable.new_smart_bus_up_icon);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		iv.startAnimation(operatinAnimation1);
		if (conditionWin != null) {
			// Set before showing, so every way of closing the popup (item, key or outside tap)
			// restores the down arrow.
			conditionWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							Animation operatinAnimation2 = AnimationUtils
									.loadAnimation(
											context,
											R.anim.rotate_1802);
							operatinAnimation2
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {
											iv.setBackgroundResource(R.drawable.new_smart_bus_down_icon);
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

		if (conditionWin != null && !conditionWin.isShowing()) {
			conditionWin.showAsDropDown(plan_title_layout);
		}
	}

	/**
	 * 使用历史记录重新搜索
	 * 
	 * @param historyMap
	 */
	private void putHistoryInfoForSearch(Map<String, String> historyMap) {
		// Records a usage event through BaseActivity before re-running the saved search.
		context.viewClick(context,
				"Event_Bus_Change_History_Query");
		start_station_name.setText(StringHelper.convertToString(historyMap
				.get("StartNode")));
		stLL = new LatLng(Double.valueOf(StringHelper
				.convertToDouble(historyMap.get("stLat"))), Double
				.valueOf(StringHelper.convertToDouble(historyMap.get("stLng"))));
		end_station_name.setText(StringHelper.convertToString(historyMap
				.get("EndNode")));
		edLL = new LatLng(Double.valueOf(StringHelper
				.convertToDouble(historyMap.get("edLat"))), Double
				.valueOf(StringHelper.convertToDouble(historyMap.get("edLng"))));
		// For a saved 1 or 0, the end that was the current location has its stored coordinate
		// replaced by the latest cached location, and the flags are restored to match; any other
		// value leaves the flags unchanged.
		int tempLocal = StringHelper.convertToInt(historyMap.get("MyLocal"));
		if (tempLocal == -1) {
			myLocal = -1;
			startLocal = "0";
			endLocal = "0";
		} else if (tempLocal == 1) {
			myLocal = 1;
			startLocal = "1";
			endLocal = "0";
			stLL = new LatLng(Cache.LOCATION_LATITUDE,
					Cache.LOCATION_LONGITUDE);
		} else if (tempLocal == 0) {
			myLocal = 0;
			startLocal = "0";
			endLocal = "1";
			edLL = new LatLng(Cache.LOCATION_LATITUDE,
					Cache.LOCATION_LONGITUDE);
		}
		searchRoute();
	}

	/**
	 * Swaps labels, coordinates and current-location flags together so they keep describing the
	 * same points; a myLocal of -1 is left as is.
	 */
	private void switchStartEndStation() {
		String start = start_station_name.getText().toString();
		String end = end_station_name.getText().toString();
		if (myLocal != -1) {
			if (myLocal == 1) { // 我的位置到point
				myLocal = 0;
				startLocal = "0";
				endLocal = "1";
			} else if (myLocal == 0) { // point到我的位置
				myLocal = 1;
				startLocal = "1";
				endLocal = "0";
			}
		}
		// tpLL keeps the old end for the three-step swap: stLL=A and edLL=B become stLL=B and
		// edLL=A.
		tpLL = edLL;
		edLL = stLL;
		stLL = tpLL;
		start_station_name.setText(end);
		end_station_name.setText(start);
		searchRoute();
	}

	/**
	 * 搜索线路
	 */
	private void searchRoute() {
		// A query needs both labels to be non-empty; the plan list is emptied and redrawn first so
		// old plans are not shown while the new query runs.
		oBusPathList.clear();
		if (!"".equals(start_station_name.getText().toString().trim())
				&& !"".equals(end_station_name.getText().toString().trim())) {
			mBusPathList.clear();
			plan_title_tv.setText("正在查询，请稍后");
			if (transferResultListAdapter != null) {
				transferResultListAdapter.notifyDataSetChanged();
			}
			searchTransfer(start_station_name.getText().toString().trim(),
					end_station_name.getText().toString().trim(), myLocal);
		}
	}

	/**
	 * 
	 * 搜索公交换乘
	 */
	private void searchTransfer(String st, String end, int local) {
		Log.e("searchTransfer", local + "");
		// Labels are checked before coordinates; each failure shows a toast and sends no query.
		if (StringUtils.isEmpty(st)) {
			Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(end)) {
			Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
		} else {
			stNode = st;
			edNode = end;
			// myLocal overrides the stored coordinate with the cached location, so a "current
			// location" end always uses the latest known position. The other end must already be
			// chosen.
			if (local == 1) {
				stLL = new LatLng(Cache.LOCATION_LATITUDE,
						Cache.LOCATION_LONGITUDE);
				if (edLL == null) {
					Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (local == 0) {
				edLL = new LatLng(Cache.LOCATION_LATITUDE,
						Cache.LOCATION_LONGITUDE);
				if (stLL == null) {
					Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (stLL == null) {
					Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edLL == null) {
					Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The query is asynchronous; message 7 shows the loading dialog, and message 8 from
			// onBusRouteSearched hides it. An early return above shows no dialog.
			doRoutePlanSearch(stLL, edLL);
			mHandler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * 发起公交路径规划查询
	 */
	private void doRoutePlanSearch(LatLng mStartLL, LatLng mEndLL) {
		// Both points must be non-null; searchTransfer checks this before calling.
		LatLonPoint mStartPoint = new LatLonPoint(mStartLL.latitude,
				mStartLL.longitude);
		LatLonPoint mEndPoint = new LatLonPoint(mEndLL.latitude,
				mEndLL.longitude);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		// searchCondition selects the mode, and the host activity's getAreaName is passed as the
		// city.
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, searchCondition,
				context.getAreaName(), 0);

		mRouteSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
	}
	
	/**
	 * 公交路径规划查询事件
	 */
	private void initRoutePlanSearch() {
		// One client per created view; only the bus callback of its listener does any work.
		mRouteSearch = new RouteSearch(context);
		mRouteSearch
				.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

					@Override
					public void onDriveRouteSearched(
							DriveRouteResult driveRouteResult, int i) {
					}

					@Override
					public void onBusRouteSearched(BusRouteResult result,
							int errorCode) {
						// Only a successful call with at least one path records history and
						// appends paths; every other outcome shows a toast.
						if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
							if (result != null && result.getPaths() != null) {
								if (result.getPaths().size() > 0) {
									// History is matched on the two label texts only, so the same
									// pair with other coordinates adds no new entry.
									if (!isHistoryExist(stNode, edNode)) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("StartNode", stNode);
										map.put("EndNode", edNode);
										// These keys are the ones putHistoryInfoForSearch reads
										// back.
										map.put("MyLocal", myLocal + "");
										if(stLL != null){
											map.put("stLng",String.valueOf(stLL.longitude));
											map.put("stLat",String.valueOf(stLL.latitude));
										}
										if(edLL != null){
											map.put("edLng",String.valueOf(edLL.longitude));
											map.put("edLat",String.valueOf(edLL.latitude));
										}
										String info = JSONUtil.writeMapSJSON(map);
										saveHistoryLines(info);
									}
									busRouteResult = result;
									// Appends to the list that searchRoute emptied; the screen
									// updates when message 8 is handled.
									mBusPathList.addAll(result.getPaths());
								} else if (result != null
										&& result.getPaths().size() == 0) {
									Toast.makeText(context, "未找到换乘结果",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "未找到换乘结果", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(context, "查询失败，请检查网络连接",
									Toast.LENGTH_SHORT).show();
						}
						// Posted on every outcome so that the loading dialog is dismissed.
						mHandler.sendEmptyMessage(8);
					}

					@Override
					public void onWalkRouteSearched(
							WalkRouteResult walkRouteResult, int i) {
					}

					@Override
					public void onRideRouteSearched(
							RideRouteResult rideRouteResult, int i) {
					}

				});
	}

	/**
	 * 初始化历史搜索线路View
	 * 
	 */
	private void initHistoryView() {
		// getHistoryLines refills the same list object the adapter holds, so a notify is enough
		// after the first load.
		getHistoryLines();
		if (historyAdapter == null) {
			historyAdapter = new HistoryListAdapter(historys, true);
			history_list.setAdapter(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
		// With entries the history panel is shown; with none, black_frame is shown instead.
		if (historys != null && historys.size() > 0) {
			history_layout.setVisibility(View.VISIBLE);
			black_frame.setVisibility(View.GONE);
		} else {
			history_layout.setVisibility(View.GONE);
			black_frame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取历史线路
	 */
	private void getHistoryLines() {

		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_HISTORY_TRANSFER_INFO",
				Context.MODE_PRIVATE);
		// history_size counts the used slots, at most 30.
		int historySize = sp.getInt("history_size", 0);
		if (historys != null) {
			// Cleared in place rather than replaced, because HistoryListAdapter keeps a reference
			// to this list.
			historys.clear();
		} else {
			historys = new ArrayList<Map<String, String>>();
		}
		// Slots are read from the highest index down: a size of 3 gives history_3, history_2 and
		// history_1. Until the slots wrap this is newest first; missing slots are skipped.
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, String> map = JSONUtil.readJsonMap(info);
				Log.e("getHistoryLines", StringHelper.convertToString(map));
				historys.add(map);
			}
		}
	}

	/**
	 * 保存历史公交线路，最多30条，循环覆盖
	 */
	private void saveHistoryLines(String info) {

		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_HISTORY_TRANSFER_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// next_count is the slot written next, starting at 1. With next_count 30 the entry goes to
		// history_30 and next_count resets to 1, so the next save overwrites history_1;
		// history_size stops at 30.
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		if (++count <= 30) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 30) {
			ed.putInt("history_size", ++size);
		}
		// commit writes synchronously, so a following getHistoryLines sees the new entry.
		ed.commit();
	}

	/**
	 * 判断历史线路是否存在
	 */
	private boolean isHistoryExist(String st, String end) {
		// Scans the used slots and stops at the first entry whose start and end names both match.
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_HISTORY_TRANSFER_INFO",
				Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, String> map = JSONUtil.readJsonMap(info);
				String startNode = map.get("StartNode");
				String endNode = map.get("EndNode");
				if (st.equals(startNode) && end.equals(endNode)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 清除历史线路
	 */
	private void removeHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_HISTORY_TRANSFER_INFO",
				Context.MODE_PRIVATE);
		// Removes every key, including history_size and next_count, so the next save starts again
		// at slot 1.
		sp.edit().clear().commit();
	}

	public void fragmentHiddenOrShow(boolean isHide) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker signals success with result code 1 and returns Node, Lat, Lng and Local
		// extras; Lat and Lng must parse as doubles.
		if (requestCode == START_POSITION && resultCode == 1) {
			Bundle bundle = data.getExtras();
			String Lng = bundle.getString("Lng");
			String Lat = bundle.getString("Lat");
			String Local = bundle.getString("Local");
			// 判断起点及终点是否同时为当前位置
			if ("1".equals(Local) && "1".equals(endLocal)) {
				// A current-location start is refused while the end is already the current
				// location; nothing changes and no search runs.
				Toast.makeText(context, "起点和终点不能同为当前位置~~~",
						Toast.LENGTH_SHORT).show();
			} else {
				// Stored before posting message 1, because the handler reads startLocal to update
				// myLocal.
				startLocal = Local;
				start_station_name.setText(bundle.getString("Node"));
				stLL = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
				mHandler.sendEmptyMessage(1);
			}
		} else if (requestCode == END_POSITION && resultCode == 1) {
			Bundle bundle = data.getExtras();
			String Lng = bundle.getString("Lng");
			String Lat = bundle.getString("Lat");
			String Local = bundle.getString("Local");
			// 判断起点及终点是否同时为当前位置
			if ("1".equals(Local) && "1".equals(startLocal)) {
				Toast.makeText(context, "起点和终点不能同为当前位置~~~",
						Toast.LENGTH_SHORT).show();
			} else {
				// Mirror of the start branch: endLocal is stored before message 2 so that the
				// handler can set myLocal from it.
				endLocal = Local;
				end_station_name.setText(bundle.getString("Node"));
				edLL = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 历史线路路线缓存内部类
	 * 
	 */
	class HistoryListAdapter extends BaseAdapter {

		/**
		 * Shares the historys list filled by getHistoryLines, so refills show after
		 * notifyDataSetChanged.
		 */
		private List<Map<String, String>> list;

		private boolean isHistory = true;

		public HistoryListAdapter(List<Map<String, String>> list,
				boolean isHistory) {
			this.list = list;
			this.isHistory = isHistory;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row shows its entry as "StartNode -- EndNode".
			Map<String, String> map = list.get(position);
			final LinesHolder holder;
			// Recycled rows reuse the holder kept in the view tag, so findViewById runs once per
			// row view.
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(
						R.layout.smart_bus_new_transfer_history_item_layout,
						null);
				holder.transferInfo = (TextView) convertView
						.findViewById(R.id.transfer_info);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.transferInfo.setText(map.get("StartNode") + " -- "
					+ map.get("EndNode"));

			return convertView;
		}

		private class LinesHolder {
			private TextView transferInfo;
		}
	}

	/**
	 * 换乘方案适配
	 */
	public class TransferResultListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the fragment's mBusPathList directly, so clears and appends there show after a
			// notify.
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
				convertView = View.inflate(context,
						R.layout.new2_smart_bus_transfer_lines_item_layout,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title_text);
				holder.des = (TextView) convertView
						.findViewById(R.id.item_parame_text);
				holder.bus_arrive_info = (TextView) convertView
						.findViewById(R.id.bus_arrive_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BusPath item = mBusPathList.get(position);
			final int plan_positon = position;
			holder.title.setText(AMapUtil.getBusPathTitle(item));
			holder.des.setText(AMapUtil.getBusPathDes2(item));
			// Relies on organizeoData having built an entry for this position.
			Map<String, Object> map = oBusPathList.get(position);
			String arriveTime = StringHelper.convertToString(map
					.get("arrive_time"));
			// organizeoData stores an empty arrive_time, which selects the two-part text
			// "line_name·bus_station".
			if (arriveTime.equals("")) {
				holder.bus_arrive_info
						.setText(map.get("line_name") + "·" + map.get("bus_station"));
			} else {
				holder.bus_arrive_info.setText(map.get("line_name") + "·" + arriveTime
						+ "·" + map.get("bus_station"));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(context
							.getApplicationContext(),
							GDBusTransferInfoActivity.class);
					intent.putExtra("bus_path", item);
					intent.putExtra("bus_result", busRouteResult);
					// The position is sent as a string, alongside the path and the whole result.
					intent.putExtra("plan_positon", plan_positon + "");
					// The intent is built from the application context, and this flag starts the
					// detail screen in a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Log.e("plan_positon_set", "plan_positon = " + plan_positon); 
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView title;
			TextView des;
			TextView bus_arrive_info;
		}

	}

	/**
	 * 公交换乘结果处理
	 */

	private void organizeoData() {
		// Rebuilt from scratch on each result so that its size and order match mBusPathList.
		oBusPathList.clear();
		for (int i = 0; i < mBusPathList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			BusPath item = mBusPathList.get(i);
			// getFirstBus2 supplies the first bus leg's line text under "line" and its stop point
			// under "latLonPoint".
			Map<String, Object> tempMap = AMapUtil.getFirstBus2(item);
			String line = StringHelper.convertToString(tempMap.get("line"));
			// The line text is taken to look like "name(first--last)". For example, "5路(A站--B站)"
			// gives line_name "5路", bus_no "5", start_station "A站" and end_station "B站". With no
			// "(" the whole text is line_name, and with no "--" the stations stay empty.
			int bracket = line.indexOf("(");
			String line_name = bracket >= 0 ? line.substring(0, bracket) : line;
			// Removing "路" gives the line number, so "5路" gives "5".
			String bus_no = line_name.replace("路", "");
			String bus_station = AMapUtil.getFirstBusStation(item);
			// Ends one character early to drop the last character, taken to be ")".
			String lineStartEndStation = bracket >= 0 ? line.substring(bracket + 1,
					line.length() - 1) : "";
			int separator = lineStartEndStation.indexOf("--");
			String start_station = separator >= 0 ? lineStartEndStation.substring(0,
					separator) : "";
			String end_station = separator >= 0 ? lineStartEndStation
					.substring(
							separator + 2,
							lineStartEndStation.length()) : "";
			LatLonPoint point = (LatLonPoint) tempMap.get("latLonPoint");

			// LINE_IS_UPDOWN, arrive_time and label_no start empty; the plan adapter reads
			// line_name, bus_station and arrive_time.
			map.put("LINE_NO", bus_no);
			map.put("LINE_IS_UPDOWN", "");
			map.put("line_name", line_name);
			map.put("bus_station", bus_station);
			map.put("LINE_STATION_FIRST", start_station);
			map.put("LINE_STATION_LAST", end_station);
			map.put("arrive_time", "");
			map.put("label_no", "");
			map.put("point", point);
			Log.e("organizeoData", StringHelper.convertToString(map));
			oBusPathList.add(map);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
