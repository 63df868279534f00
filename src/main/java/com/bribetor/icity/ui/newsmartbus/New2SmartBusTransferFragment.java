/*
 * Lets the user pick a start and an end point, asks the AMap RouteSearch service for bus transfer
 * plans between them, lists the plans and keeps refreshing arrival info for the first bus of each
 * plan. A pick comes back through onActivityResult, goes through mHandler message 1 or 2 to
 * searchRoute, then searchTransfer, then the async doRoutePlanSearch. The route callback saves a
 * history entry, fills mBusPathList and sends message 8. Message 8 shows the list, builds the
 * index-aligned oBusPathList and starts the polling task. Every 6 s that task launches one
 * GetBusArriveTask per plan, and each task writes arrive_time back into oBusPathList. Past
 * searches are kept in SharedPreferences as a ring of 30 slots.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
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
 * mHandler and task are anonymous inner objects that reference the fragment; this annotation only
 * silences the lint warning about the handler.
 */
@SuppressLint("HandlerLeak")
public class New2SmartBusTransferFragment extends Fragment {
	private View view;
	private BaseActivity context;
	private RelativeLayout plan_layout, black_frame,history_layout, clear_frame,filter_btn;
	private RelativeLayout plan_title_layout;
	private ListView history_list, plan_list;
	private LinearLayout start_search_layout, end_search_layout;
	private TextView start_station_name, end_station_name, plan_title_tv,filter_tv;
	private ImageView start_img, end_img,filter_img;
	private ImageButton switch_button;
	private LayoutInflater mInflater;
	private HistoryListAdapter historyAdapter;
	private TransferResultListAdapter transferResultListAdapter;
	private View footerView;
	
	/**
	 * The same list object is reused across reloads, because HistoryListAdapter keeps a reference
	 * to it and only needs notifyDataSetChanged after getHistoryLines refills it.
	 */
	private ArrayList<Map<String,String>> historys;
	
	private String stNode;//起点
	private String edNode;//终点
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to decide whether the
	 * returned place fills the start or the end.
	 */
	private static final int START_POSITION = 10001;
	private static final int END_POSITION = 10002;
	
	//查询路线
	private RouteSearch mRouteSearch;
	/**
	 * Fixed city name passed to every bus route query.
	 */
	private String CITY_NAME = "兰州市";
	/**
	 * Set to "1" when that end is the current position; onActivityResult refuses a pick that would
	 * make both ends "1".
	 */
	private String startLocal = "0";// 是否为我的位置，0否
	private String endLocal = "0";// 是否为我的位置，0否
	private LatLng stLL = null;//起点经纬度坐标
	private LatLng edLL = null;//结束经纬度坐标
	/**
	 * Temporary holder used only for swapping stLL and edLL in switchStartEndStation.
	 */
	private LatLng tpLL = null;//做数据变换容器
	private LatLng myCenter;//定位中心
	/**
	 * 1 means the start is the current position, 0 means the end is, -1 means neither;
	 * searchTransfer replaces the matching coordinate with the cached location.
	 */
	private int myLocal = -1;//个人位置及起点终点不能相同判断
	/**
	 * Plans from the latest successful search; searchRoute clears the list and the route callback
	 * appends to it.
	 */
	private List<BusPath> mBusPathList=new ArrayList<BusPath>();
	private BusRouteResult busRouteResult;//点击进入详情页，详情页还原所需数据信息
	private int screenWidth;
	private int screenHeight;
	/**
	 * Holds one map per plan at the same index as mBusPathList; TransferResultListAdapter reads
	 * both lists by position, so this list is rebuilt by organizeoData right after the plans
	 * arrive.
	 */
	private List<Map<String,Object>> oBusPathList=new ArrayList<Map<String,Object>>();//存放站定路线换乘方案的到站信息
	/**
	 * Bus query mode passed to BusRouteQuery; 0 at start and changed only through the filter
	 * popup.
	 */
	private int searchCondition=0;
	

	/**
	 * Reads the screen size for the filter popup and makes the start default to the current
	 * position. initView must run before initPosition because initPosition writes into
	 * start_station_name.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_new_smart_bus_transfer_lines,
				null);
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A cached position of 0,0 is treated by initPosition as "no fix yet".
		myCenter=new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		myLocal=-1;
		DisplayMetrics dm =new DisplayMetrics();
		context .getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth= dm.widthPixels;
		screenHeight =dm.heightPixels;
		initView();
		initPosition();
		initRoutePlanSearch();//路线查询
		return view;
	}

	

	/**
	 * Without a fix the start label stays blank, so searchRoute will not query until a start is
	 * picked, even though stLL and myLocal already mark the start as the current position.
	 */
	private void initPosition() {
		if(0==Cache.LOCATION_LATITUDE && 0 == Cache.LOCATION_LONGITUDE){
			start_station_name.setText("");
		}else{
			start_station_name.setText("我的位置");
		}
		stLL=myCenter;
		myLocal=1;
		startLocal = "1";
		endLocal = "0";
	}


	/**
	 * Polling was stopped in onPause, so it restarts here when arrival data exists. While there
	 * are no plans, the history list is shown instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(oBusPathList !=null && oBusPathList.size()>0){
			startGetBusTask() ;
		}
		
		if(mBusPathList.size()<=0){
			history_layout.setVisibility(View.VISIBLE);
			initHistoryView();
		}
	}

	private void initView() {
		black_frame =(RelativeLayout)view.findViewById(R.id.black_frame);
		black_frame.setVisibility(View.GONE);
		switch_button = (ImageButton) view.findViewById(R.id.switch_button);
		start_search_layout = (LinearLayout) view.findViewById(R.id.start_search_layout);
		end_search_layout = (LinearLayout) view.findViewById(R.id.end_search_layout);
		start_img = (ImageView) view.findViewById(R.id.start_img);
		end_img = (ImageView) view.findViewById(R.id.end_img);
		start_station_name = (TextView) view.findViewById(R.id.start_station_name);
		end_station_name = (TextView) view.findViewById(R.id.end_station_name);
		history_layout = (RelativeLayout) view.findViewById(R.id.history_layout);
		plan_layout = (RelativeLayout) view.findViewById(R.id.plan_layout);
		history_list = (ListView) view.findViewById(R.id.history_list);
		plan_list = (ListView) view.findViewById(R.id.plan_list);
		plan_title_tv = (TextView) view.findViewById(R.id.plan_title_tv);
		filter_btn =(RelativeLayout) view.findViewById(R.id.filter_btn);
		filter_tv=(TextView) view.findViewById(R.id.filter_tv);
		filter_img=(ImageView) view.findViewById(R.id.filter_img);
		plan_title_layout =(RelativeLayout) view.findViewById(R.id.plan_title_layout);
		filter_tv.setText("时间短");
		
		footerView=mInflater.inflate(R.layout.smart_bus2_clear_history_footer_layout, null);
		clear_frame =(RelativeLayout) footerView.findViewById(R.id.clear_frame);
		// The clear-history footer is not selectable, so item clicks reach only real rows and
		// their positions match historys indices.
		history_list.addFooterView(footerView, null, false);
		// Clearing removes every preference key, then the reload finds no entries and shows
		// black_frame in place of the history list.
		clear_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeHistoryLines();
				initHistoryView();
			}
		});

		start_search_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,
						New2SmartBusTransferPositionActivity.class);
				// The chosen place comes back in onActivityResult with result code 1.
				startActivityForResult(intent, START_POSITION);
			}
		});
		
		end_search_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,New2SmartBusTransferPositionActivity.class);
				startActivityForResult(intent, END_POSITION);
			}
		});
		
		switch_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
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
	 * Builds the three sort options in the order the item listener maps them, and passes the
	 * current label so the popup can mark the active choice.
	 */
	private void setectConditionPop() {
		final ArrayList<String> list = new ArrayList<String>();
		list.add("时间短");
		list.add("步行少");
		list.add("换乘少");
		String searchKey =StringHelper.convertToString(filter_tv.getText());
		final new2TransferConditionPopuWindow win = new new2TransferConditionPopuWindow(context, plan_title_layout, list, screenWidth, screenHeight,searchKey);
		
		openConditionWindow(win, filter_img, filter_tv);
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
				// Maps the popup row to the bus query mode: row 0 gives 0, row 1 gives 3, and row
				// 2 gives 2. Message 11 then reruns the search with the new mode.
				switch (position) {
				case 0:
					searchCondition = 0; // 时间短
					break;
				case 1:
					searchCondition = 3; // 步行少
					break;
				case 2:
					searchCondition = 2; // 换乘少
					break;
				default:
					searchCondition = 0;// 默认
					break;
				}
				// The label must be one of the list entries so that the next popup receives a
				// matching searchKey.
				filter_tv.setText(list.get(position));
				mHandler.sendEmptyMessage(11);
				win.dismiss();
			}
		});

		win.setOutSideClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}

	/**
	 * Turns the arrow up with the up icon when the popup opens and turns it back with the down
	 * icon on dismiss. The popup is shown under plan_title_layout only if it is not already
	 * showing.
	 */
	private void openConditionWindow(new2TransferConditionPopuWindow conditionWin,final ImageView iv,final TextView tv) {
		Animation operatinAnimation1 = AnimationUtils.loadAnimation(context,
				R.anim.rotate_1801);
		operatinAnimation1
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						iv.setBackgroundResource(R.drawable.new_smart_bus_up_icon);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				});
		iv.startAnimation(operatinAnimation1);
		if (conditionWin != null) {
			conditionWin
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							Animation operatinAnimation2 = AnimationUtils
									.loadAnimation(context, R.anim.rotate_1802);
							operatinAnimation2
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(Animation arg0) {
									iv.setBackgroundResource(R.drawable.new_smart_bus_down_icon);
										}

										@Override
										public void onAnimationRepeat(Animation arg0) {

										}

										@Override
										public void onAnimationEnd(Animation arg0) {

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
	 * 根据历史查询信息查询
	 * @param map
	 */
	private void putHistoryInfoForSearch(Map<String, String> map) {
		context.viewClick(context, "Event_Bus_Change_History_Query");
		start_station_name.setText(StringHelper.convertToString(map.get("StartNode")));
		stLL=new LatLng(StringHelper.convertToDouble(map.get("stLat")), StringHelper.convertToDouble(map.get("stLng")));
		end_station_name.setText(StringHelper.convertToString(map.get("EndNode")));
		edLL=new LatLng(StringHelper.convertToDouble(map.get("edLat")), StringHelper.convertToDouble(map.get("edLng")));
		int tempLocal=StringHelper.convertToInt(map.get("MyLocal"));
		if(tempLocal ==-1){
			myLocal=-1;
			startLocal ="0"; 
			endLocal ="0";
		}else if(tempLocal ==1){
			myLocal=1;
			startLocal="1";
			endLocal="0";
			stLL =new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		}else if(tempLocal ==0){
			myLocal=0;
			startLocal="0";
			endLocal="1";
			edLL =new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		}
		searchRoute();
	}
	/**
	 * 切换起点与终点
	 */
	private void switchStartEndStation() {
		String start=start_station_name.getText().toString();
		String end=end_station_name.getText().toString();
		if(myLocal !=-1 ){
			if(myLocal ==1){
				myLocal=0;
				startLocal="0";
				endLocal="1";
			}else if(myLocal ==0){
				myLocal=1;
				startLocal="1";
				endLocal="0";
			}
		}
		tpLL=edLL;
		edLL=stLL;
		stLL=tpLL;
		start_station_name.setText(end);
		end_station_name.setText(start);
		searchRoute();
	}

	/**
	 * 按起点与终点进行路线查询
	 */
	private void searchRoute() {
		//发送信息前清空原有站间到站消息
		mHandler.removeCallbacks(task);
		oBusPathList.clear();
		// A query runs and mBusPathList is cleared only when both labels are non-blank.
		if(!"".equals(start_station_name.getText().toString().trim()) && !"".equals(end_station_name.getText().toString().trim())){
			mBusPathList.clear();
			plan_title_tv.setText("正在查询，请稍后");
			if(transferResultListAdapter !=null){
				// Refreshing here empties the visible plan list while the new query is pending.
				transferResultListAdapter.notifyDataSetChanged();
			}
			searchTransfer(start_station_name.getText().toString().trim(), end_station_name.getText().toString().trim(),myLocal);
		}
		
	}
	
	/**
	 * Each failed check shows a toast and returns before the query, so no loading dialog opens. On
	 * success, stNode and edNode keep the names for the history entry written by the route
	 * callback. Message 7 opens the loading dialog, and message 8 from the callback closes it.
	 */
	private void searchTransfer(String st, String end, int local) {
		Log.e("searchTransfer", ""+ local);
		if (StringUtils.isEmpty(st)) {
			Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isEmpty(end)) {
			Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
			return;
		} else {
			stNode = st;
			edNode = end;
			// When one endpoint is the current position, its coordinate is taken from myCenter.
			// That value is re-read from Cache here before use.
			myCenter=new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
			if(local ==1){
				stLL =myCenter;
				if (edLL == null) {
					Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
					return;
				}
			}else if(local ==0){
				edLL =myCenter;
				if (stLL == null) {
					Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				if (stLL == null) {
					Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edLL == null) {
					Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The query is asynchronous. Its result arrives in onBusRouteSearched, not here.
			doRoutePlanSearch(stLL,edLL);
			mHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * 开始搜索路径规划方案公交出行方案
	 */
	private void doRoutePlanSearch(LatLng mStartLL,LatLng mEndLL) {
		// RouteSearch takes LatLonPoint, so the map-layer LatLng values are converted here.
		LatLonPoint mStartPoint = new LatLonPoint(mStartLL.latitude,mStartLL.longitude);//起点
		LatLonPoint mEndPoint = new LatLonPoint(mEndLL.latitude,mEndLL.longitude);//终点
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, searchCondition , CITY_NAME, 0);
		mRouteSearch.calculateBusRouteAsyn(query);//异步路径规划公交模式查询
	}

	/**
	 * 初始化路线查询
	 */
	private void initRoutePlanSearch() {
		// The listener is registered once. All four route callbacks are defined, but only the bus
		// callback does any work.
		mRouteSearch = new RouteSearch(context);// 初始化routesearch对象
		mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			/**
			 * 公交算路回调  BusRouteResult ：路径规划结果类。 
			 * int：返回码,1000为成功。
			 */
			@Override
			public void onBusRouteSearched(BusRouteResult paramBusRouteResult, int paramInt) {
				if (paramInt == 1000) {//表示：成功	单次请求成功，返回数据； 其它状态值则为错误码，逻辑错误
					if (paramBusRouteResult != null && paramBusRouteResult.getPaths() != null) {//返回的规划结果，描述所有的公交路段
						if (paramBusRouteResult.getPaths().size() > 0) {
							// Duplicates are detected by start and end names only, so the same
							// names with different coordinates are not saved again.
							if (isHistoryExist(stNode, edNode)== false) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("StartNode", stNode);
								map.put("EndNode", edNode);
								map.put("MyLocal", myLocal + "");
								if(stLL !=null){
									map.put("stLng", String.valueOf(stLL.longitude));
									map.put("stLat", String.valueOf(stLL.latitude));
								}
								if(edLL !=null){
									map.put("edLng", String.valueOf(edLL.longitude));
									map.put("edLat", String.valueOf(edLL.latitude));
								}
								String info = JSONUtil.writeMapSJSON(map);
								saveHistoryLines(info);
							}
							// The full result is kept so a row click can pass it to the detail
							// screen along with the single path.
							busRouteResult=paramBusRouteResult;
							mBusPathList.addAll(paramBusRouteResult.getPaths());
						} else if (paramBusRouteResult != null && paramBusRouteResult.getPaths().size() == 0) {
							Toast.makeText(context, "未找到换乘结果", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "未找到换乘结果",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "查询失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				// Sent on every branch of this callback, so the loading dialog closes and the
				// title updates even after a failure, where it shows zero plans.
				mHandler.sendEmptyMessage(8);

			}
			  /**
			   * 驾车算路回调   DriveRouteResult:路径规划结果类。
			   * int：返回码
			   */
			@Override
			public void onDriveRouteSearched(DriveRouteResult paramDriveRouteResult, int paramInt) {

			}
			/**
			 * 步行请求回调
			 */
			@Override
			public void onWalkRouteSearched(WalkRouteResult paramWalkRouteResult, int paramInt) {

			}
			/**
			 * 骑行请求回调
			 */
			@Override
			public void onRideRouteSearched(RideRouteResult paramRideRouteResult, int paramInt) {

			}
		});
	}
	/**
	 * Shows saved searches as "start -- end" rows. It reads the shared historys list by reference.
	 */
	class HistoryListAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private boolean isHistory = true;

		public HistoryListAdapter(List<Map<String, String>> list, boolean isHistory) {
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
			Map<String, String> map = list.get(position);

			LinesHolder holder;
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_new_transfer_history_item_layout, null);
				holder.transferInfo = (TextView) convertView.findViewById(R.id.transfer_info);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.transferInfo.setText(map.get("StartNode") + " -- " + map.get("EndNode"));
			return convertView;
		}

		private class LinesHolder {
			private TextView transferInfo;

		}
	}

	/**
	 * Reloads from preferences and creates the adapter only once. It then shows either the history
	 * list or the empty frame, depending on whether any entry exists.
	 */
	private void initHistoryView() {
		getHistoryLines();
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

	/**
	 * Reads slots from history_size down to 1. With history_size 3, the order is history_3,
	 * history_2, history_1. Slots with no stored string are skipped.
	 */
	private void getHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer",Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if (historys != null) {
			historys.clear();
		} else {
			historys = new ArrayList<Map<String,String> >();
		}
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, String> map = JSONUtil.readJsonMap(info);
				Log.e("getHistoryLines",StringHelper.convertToString(map));
				historys.add(map);
			}
		}
	}

	/**
	 * Keeps a ring of 30 slots. next_count names the slot to write and history_size grows until it
	 * reaches 30. Example: with next_count 30, the entry goes to history_30, the count becomes 31,
	 * which is over 30, so next_count resets to 1 and the next save overwrites history_1. commit
	 * writes synchronously.
	 */
	private void saveHistoryLines(String info) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer",Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);// 最多保存30条历史信息
		if (++count <= 30) {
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
	 * Scans slots 1 through history_size and stops at the first entry whose start and end names
	 * both match.
	 */
	private boolean isHistoryExist(String st, String end) {
		boolean b = false;
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer",Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, String> map = JSONUtil.readJsonMap(info);
				String startNode = map.get("StartNode");
				String endNode = map.get("EndNode");
				if (st.equals(startNode) && end.equals(endNode)) {
					b = true;
					break;
				}
			}
		}
		return b;
	}

	private void removeHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer",Context.MODE_PRIVATE);
		// Removes the counters too, so the next save starts again at slot 1 with size 0 through
		// the getInt defaults.
		sp.edit().clear().commit();
	}

	/**
	 * 为true时开始刷新到站信息，否则停止刷新
	 * */
	public void fragmentHiddenOrShow(boolean flag) {
		if (flag) {
			startGetBusTask() ;
		}else{
			mHandler.removeCallbacks(task);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The position screen returns Lng, Lat, Local and Node as strings. Double.valueOf throws
		// if Lat or Lng is missing or not numeric.
		if (requestCode== START_POSITION && resultCode==1){
			Bundle bundle =data.getExtras();
			String Lng=bundle.getString("Lng");
			String Lat=bundle.getString("Lat");
			String Local=bundle.getString("Local");
			// Refuses a start that would make both ends the current position, and leaves the
			// previous start untouched.
			if("1".equals(Local)&&"1".equals(endLocal)){
				Toast.makeText(context, "起点和终点不能同为当前位置~~~", Toast.LENGTH_SHORT).show();
			}else{
				startLocal=Local;
				start_station_name.setText(bundle.getString("Node"));
				stLL =new LatLng(Double.valueOf(Lat),Double.valueOf(Lng));
				mHandler.sendEmptyMessage(1);
			}
		}else if (requestCode == END_POSITION && resultCode == 1) {
			Bundle bundle =data.getExtras();
			String Lng=bundle.getString("Lng");
			String Lat=bundle.getString("Lat");
			String Local=bundle.getString("Local");
			if("1".equals(Local)&&"1".equals(startLocal)){
				Toast.makeText(context, "起点和终点不能同为当前位置~~~", Toast.LENGTH_SHORT).show();
			}else{
				endLocal=Local;
				end_station_name.setText(bundle.getString("Node"));
				edLL =new LatLng(Double.valueOf(Lat),Double.valueOf(Lng));
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	// 到站信息
	private static final int MAX_GET_BUS_INTERVAL_TIME = 6000;
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates it.
	 * Codes used here: 1 and 2 after a start or end pick, 7 to show loading, 8 when results
	 * arrive, 10 to reload history, and 11 to rerun the search after a filter change.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// If the new start is the current position, myLocal becomes 1. If the start had
				// been the current position and no longer is, myLocal returns to -1. A myLocal of
				// 0, meaning the end is the current position, is kept.
				if("1".equals(startLocal)){
					myLocal=1;
				}else if(myLocal !=0 && myLocal==1){
					myLocal=-1;
				}
				searchRoute();
				break;
			case 2:
				// This mirrors case 1 for the end: "1" sets myLocal to 0, and an end that stops
				// being the current position resets myLocal from 0 to -1.
				if("1".equals(endLocal)){
					myLocal=0;
				}else if(myLocal !=1 && myLocal==0){
					myLocal=-1;
				}
				searchRoute();
				break;
			case 7:
				context.startLoadingDialog(context, null);
				break;
			case 8:
				context.dismissLoadingDialog();
				plan_title_tv.setText("共有" + mBusPathList.size()+ "条换乘方案");
				// oBusPathList is built before polling starts, because startGetBusTask posts only
				// when that list is non-empty.
				if(mBusPathList.size()>0){
					history_layout.setVisibility(View.GONE);
					black_frame.setVisibility(View.GONE);
					plan_layout.setVisibility(View.VISIBLE);
					organizeoData();
					startGetBusTask() ;
				}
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
			case 11:
				searchRoute();
				break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Each row combines a plan from mBusPathList with the arrival map at the same index in
	 * oBusPathList. The row shows "line·station" while arrive_time is empty and
	 * "line·time·station" once it is known.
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
				convertView = View.inflate(context,
						R.layout.new2_smart_bus_transfer_lines_item_layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title_text);
				holder.des = (TextView) convertView.findViewById(R.id.item_parame_text);
				holder.bus_arrive_info=(TextView) convertView.findViewById(R.id.bus_arrive_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BusPath item = mBusPathList.get(position);
			final int plan_positon=position;
			holder.title.setText(AMapUtil.getBusPathTitle(item));
			holder.des.setText(AMapUtil.getBusPathDes2(item));
			Map<String, Object> map=oBusPathList.get(position);
			String arriveTime=StringHelper.convertToString(map.get("arrive_time"));
			if(arriveTime.equals("")){
				holder.bus_arrive_info.setText(map.get("line_name")+"·"+map.get("bus_station"));
			}else{
				holder.bus_arrive_info.setText(map.get("line_name")+"·"+arriveTime+"·"+map.get("bus_station"));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context
							.getApplicationContext(),
							New2BusTransferInfoActivity.class);
					// The detail screen receives the chosen path, the whole result and the row
					// index as a string.
					intent.putExtra("bus_path", item);
					intent.putExtra("bus_result", busRouteResult);
					intent.putExtra("plan_positon", plan_positon+"");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Log.e("plan_positon_set", "plan_positon = " + plan_positon);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView bus_arrive_info,title, des;
		}

	}
	
	/**
	 * 组织线路站点数据
	 */
	private void organizeoData() {
		oBusPathList.clear();
		Map<String, Object> tempMap;
		Map<String, Object> map;
		String line, line_name, bus_no, bus_station, lineStartEndStation,start_station,end_station;
		LatLonPoint point;
		for (int i = 0; i < mBusPathList.size(); i++) {
			map = new HashMap<String, Object>();
			BusPath item = mBusPathList.get(i);
			tempMap=AMapUtil.getFirstBus2(item);
			line=StringHelper.convertToString(tempMap.get("line"));
			// The line text must look like name(first--last). Example: "1路(A--B)" gives line_name
			// "1路", LINE_NO "1", LINE_STATION_FIRST "A" and LINE_STATION_LAST "B". Without "(" the
			// text is used whole, with blank stops; with "(" but no "--", substring throws.
			int bracket = line.indexOf("(");
			line_name = bracket >= 0 ? line.substring(0, bracket) : line;
			bus_no = line_name.replace("路", "");
			bus_station = AMapUtil.getFirstBusStation(item);
			lineStartEndStation=bracket >= 0 ? line.substring(bracket+1, line.length()-1) : "--";
			start_station =lineStartEndStation.substring(0, lineStartEndStation.indexOf("--"));
			end_station=lineStartEndStation.substring(lineStartEndStation.indexOf("--")+2, lineStartEndStation.length());
			// The point is the first bus station's coordinate, later sent to the arrival query and
			// used as the distance target.
			point=(LatLonPoint) tempMap.get("latLonPoint");
			map.put("LINE_NO", bus_no);
			map.put("LINE_IS_UPDOWN", "");
			map.put("line_name", line_name);
			map.put("bus_station", bus_station);
			map.put("LINE_STATION_FIRST",start_station);
			map.put("LINE_STATION_LAST", end_station);
			map.put("arrive_time","");
			map.put("label_no","");
			map.put("point", point);
			Log.e("organizeoData", StringHelper.convertToString(map));
			oBusPathList.add(map);
		}
	}
	
	/**
	 * 开始获取到站信息
	 */
	 private void startGetBusTask(){
		 if(oBusPathList.size()>0){
			 // A delay of 0 runs the task on the next pass of the handler's looper rather than
			 // inline.
			 mHandler.postDelayed(task, 0);
		 }
	 }
	 
	 /**
	  * Each run starts one arrival task per plan, then schedules itself again after 6 s. It stops
	  * only when the callbacks are removed. An exception thrown before the reschedule ends the
	  * polling until something posts the task again.
	  */
	 Runnable task = new Runnable() {

		 @Override
		 public void run() {
			 try {
						for (int i = 0; i < oBusPathList.size(); i++) {

							newTask(oBusPathList.get(i), i);

							Log.e("task", "i = " + i);
							Log.e("oBusPathList.get(i)",StringHelper.convertToString(oBusPathList.get(i)));
						}
						mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
			 } catch (Exception e) {
				 e.printStackTrace();
				 }
		 		}
	 };
	 
	 	
		/**
		 * 为指定位置的换乘方案发起到站信息查询
		 * @param map
		 * @param position
		 */
		private void newTask(Map<String, Object> map, int position) {
			String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
			String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
			String firstStation = StringHelper.convertToString(map.get("LINE_STATION_FIRST"));
			String lastStation = StringHelper.convertToString(map.get("LINE_STATION_LAST"));
			String label_no = StringHelper.convertToString(map.get("label_no"));
			String bus_station=StringHelper.convertToString(map.get("bus_station"));
			GetBusArriveTask getBusArriveTask=new GetBusArriveTask();
			getBusArriveTask.planPoint=(LatLonPoint) map.get("point");
			getBusArriveTask.execute(lineNo, isUpDown, bus_station,firstStation, lastStation,label_no, position+"");
		}
		
	/**
	 * Fetches the latest bus info for one plan's first line. The station point is converted to the
	 * Baidu coordinate form the API takes. On res_code "0", the reply's is_up_down and label_no
	 * replace the values that were sent and the data map is returned. Every other outcome,
	 * including any exception, returns null.
	 */
	class GetBusArriveTask extends AsyncTask<String, Void, Map<String, Object>> {
		private String line_no;
		private String is_up_down;
		private String first_station;
		private String last_station;
		private String label_no;
		private int postion;
		private String station_name;
		private LatLonPoint planPoint;

		@Override
		protected Map<String, Object>  doInBackground(String... params) {

			Log.v("GetBusInfoTask1", "doInBackground...");
			IcityDataApi api=new IcityDataApi();
			line_no=params[0];
			is_up_down=params[1];
			station_name=params[2];
			first_station=params[3];
			last_station=params[4];
			label_no=params[5];
			postion=StringHelper.convertToInt(params[6]);
			Map<String, Object> map1= null;
			Map<String, Object> map=null;
			try {
				LatLonPoint stationPoint=planPoint;
				LatLng StationLatLng=AMapUtil.convertToLatLng(stationPoint);
				com.baidu.mapapi.model.LatLng baiduLatLng=DistanceUtil.gaode2Baidu(StationLatLng.latitude, StationLatLng.longitude);
				String lat=StringHelper.convertToString(baiduLatLng.latitude);
				String lng=StringHelper.convertToString(baiduLatLng.longitude);
				map1=api.getLatestBusInfo(line_no, is_up_down, station_name, first_station, last_station, label_no,lat,lng);
				
			String resultCode=StringHelper.convertToString(map1.get("res_code"));
				if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
					Map<String, Object> Result= (Map<String, Object>) map1.get("body");
					is_up_down=StringHelper.convertToString(Result.get("is_up_down"));
					label_no=StringHelper.convertToString(Result.get("label_no"));
					map=(Map<String, Object>) Result.get("data");
				}else{
					Log.e("GetBusArriveTask", StringHelper.convertToString(map1.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The returned map is null unless the reply succeeded.
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A reply for a plan that a new search has replaced is dropped.
			if(postion >= oBusPathList.size() || oBusPathList.get(postion).get("point") != planPoint){
				return;
			}
			oBusPathList.get(postion).put("LINE_IS_UPDOWN", is_up_down);
			oBusPathList.get(postion).put("label_no", label_no);
			int pos=-1;
			int station=-1;
			String busLng="";
			String busLat="";
			String busVelocity="";

			// An empty but non-null result leaves pos at -1, which makes calculateBusArrivalTime
			// return the waiting-to-depart text.
			if(result != null){
				if(result.size()>0){
					pos=StringHelper.convertToInt(result.get("SS"));
					station=StringHelper.convertToInt(result.get("BUS_IS_STATION"));
					busLat=result.get("BUS_LAT").toString();
					busLng=result.get("BUS_LNG").toString();
					busVelocity=result.get("BUS_VELOCITY").toString();
				}
				LatLonPoint stationPoint=(LatLonPoint) oBusPathList.get(postion).get("point");
				String arriveTime=calculateBusArrivalTime(busLng, busLat,stationPoint, busVelocity,station,pos);
				oBusPathList.get(postion).put("arrive_time", arriveTime);
				transferResultListAdapter.notifyDataSetChanged();
			}else{
				if(oBusPathList. size()>0){
					oBusPathList.get(postion).put("arrive_time", "");
				}
			}
		}
	}

	/**
	 * 计算到站时间，pos为-1时表示等待发车
	 * @param busLng 车辆经度
	 * @param busLat 车辆纬度
	 * @param stationPoint 站点坐标
	 * @param busSpeed 车辆速度（km/h）
	 * @param station
	 * @param pos
	 * @return
	 */
	private String calculateBusArrivalTime(String busLng, String busLat,LatLonPoint stationPoint,String busSpeed,int station,int pos) {
		String s="";
		double busLngd=StringHelper.convertToDouble(busLng);
		double busLatd=StringHelper.convertToDouble(busLat);
		float busSpeedd=StringHelper.convertToFloat(busSpeed);
		if(pos==-1){
			s="等待发车";
		}else{
			LatLng busLatLng=DistanceUtil.gps2Gaode(context, busLatd, busLngd);
			LatLng StationLatLng=AMapUtil.convertToLatLng(stationPoint);
			double d = AMapUtils.calculateLineDistance(busLatLng,StationLatLng);
			float rightSpeed=DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
			s=DistanceUtil.getBusArrivalTimeString((int) d,rightSpeed);
 		}
		return s;
	}

	@Override
	public void onPause() {
		// Stops the polling while the fragment is not visible; onResume restarts it when arrival
		// data exists.
		super.onPause();
		mHandler.removeCallbacks(task);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending run so the handler holds no task once the fragment is destroyed.
		mHandler.removeCallbacks(task);
	}
}
