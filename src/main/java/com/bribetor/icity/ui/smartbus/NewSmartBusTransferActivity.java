/*
 * Plans a bus transfer between a start and an end place in one fixed city, using the AMap route
 * search service. The start defaults to the current location and the end to the place named in the
 * launching intent; tapping either field opens a position search screen whose result sets that
 * side's coordinates, and handler messages 1 and 2 then update the myLocal mode. The search button
 * or a history row calls searchTransfer, which fills the current-location side from Cache, starts
 * an asynchronous bus query and shows a loading dialog. The route callback dismisses the dialog,
 * stores new start/end pairs in a 30-slot SharedPreferences ring and opens the result list, and
 * onResume reloads that history into the list.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewSmartBusTransferActivity extends BaseActivity {

	private TextView topTitle, shareBtn,clearText;
	private ImageView startImg,endImg;
	private TextView startNodeEdit, endNodeEdit;
	private ListView historyList;

	/**
	 * Used as the query city of every bus route search in doRoutePlanSearch; nothing in this class
	 * changes it.
	 */
	private String CITY_NAME = "兰州市";

	private RouteSearch mRouteSearch;
	private ArrayList<HashMap<String, String>> nodeList = new ArrayList<HashMap<String, String>>();

	/**
	 * searchTransfer uses this to decide which side to overwrite with myCenter, and it is saved as
	 * "MyLocal" in each history entry; the swap button and handler messages 1 and 2 change it.
	 */
	private int myLocal=1;//1表示起点为当前位置，0表示终点为当前位置，-1表示都不是
	/**
	 * Kept as strings because onActivityResult copies them straight from the "Local" extra and
	 * compares them with "1" to stop both sides being the current location.
	 */
	private String startLocal="1";//起点是不是为我的位置 1是 0不是
	private String endLocal="0";//终点是不是为我的位置  1是 0不是

	private LatLng myCenter;//当前位置
	/**
	 * Coordinates of the chosen start and end; null means that side has no place yet, and
	 * searchTransfer stops with a toast. tpLL is only the temporary used when swapping them.
	 */
	private LatLng stLL=null;
	private LatLng edLL=null;
	private LatLng tpLL=null;

	public static final int START_REQUEST_CODE = 1;
	public static final int END_REQUEST_CODE = 2;

	private PoiSearch mPoiSearch;
	private PoiSearch.Query query;
	private BaseActivity context;
	/**
	 * Names of the last searched pair, kept so the asynchronous callback can check and save
	 * history and pass the names to the result list.
	 */
	private String stNode, edNode;

	private View footerView;
	private LayoutInflater mInflater;

	String nodeName;
	String nodeLat;
	String nodeLng;
	private ImageButton switchBtn;
	private CharSequence[] startTipNodes;
	private CharSequence[] endTipNodes;
	/**
	 * One list instance shared with historyAdapter: getHistoryLines clears and refills it in
	 * place, so notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<Map<String, String>> historys;//历史记录List
	private RelativeLayout historyLayout;
	private HistoryListAdapter historyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_smart_bus_transfer);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
		nodeName = getIntent().getStringExtra("node_name");
		nodeLat = getIntent().getStringExtra("lat");
		nodeLng = getIntent().getStringExtra("lng");
		
		// Both "lat" and "lng" extras must be present and numeric, otherwise Double.valueOf throws
		// and the screen fails to open.
		edLL = new LatLng(Double.valueOf(nodeLat),Double.valueOf(nodeLng));
		// myCenter is read from Cache here and again before each search.
		myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);

		// initView must run first so the views used in onResume and by the route callback exist.
		initView();
		initRoutePlanSearch();

	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Shown first, then initHistoryView hides it again if no history is stored.
		historyLayout.setVisibility(View.VISIBLE);
		initHistoryView();
	}

	private void initView() {
		
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		startNodeEdit = (TextView) findViewById(R.id.start_station_name);
		endNodeEdit = (TextView) findViewById(R.id.end_station_name);
		historyList = (ListView) findViewById(R.id.history_list);
		historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
		startImg = (ImageView) findViewById(R.id.start_img);
		endImg = (ImageView) findViewById(R.id.end_img);
		switchBtn = (ImageButton) findViewById(R.id.switch_button);
		
		startNodeEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPositionSearchActivity(START_REQUEST_CODE);
			}
		});
		endNodeEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPositionSearchActivity(END_REQUEST_CODE);
			}
		});
		
		//清除历史
		footerView = mInflater.inflate(R.layout.smart_bus_clear_history_footer_layout, null);
		clearText = (TextView) footerView.findViewById(R.id.clear_tv);
		
		// Added before onResume sets the adapter, and marked not selectable so taps on the footer
		// never reach the item listener; row positions therefore match indices in historys.
		historyList.addFooterView(footerView, null, false);

		topTitle.setText("换乘");
		shareBtn.setText("搜索");
		shareBtn.setTextColor(Color.rgb(255, 114, 52));
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//统计点击事件
				context.viewClick(context, "Event_Bus_Change_Query");
				//搜索
				searchTransfer(startNodeEdit.getText().toString().trim(), endNodeEdit.getText().toString().trim(), myLocal);
			}
		});
		
		//默认使用当前位置
		startNodeEdit.setText("当前位置");
		startNodeEdit.setTextColor(getResources().getColor(R.color.color_255_114_52));
		startImg.setImageResource(R.drawable.smart_bus_my_local_icon);
		// Matches the field defaults startLocal "1" and endLocal "0".
		myLocal = 1;
		//默认为传过来的站点
		endNodeEdit.setText(nodeName);
		
		//清除历史记录
		clearText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeHistoryLines();
				// Message 10 reloads the now empty history, which hides the history layout.
				mHandler.sendEmptyMessage(10);
			}
		});
		
		//历史记录列表点击事件
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				context.viewClick(context, "Event_Bus_Change_History_Query");
				LatLng screenStLL = stLL;
				LatLng screenEdLL = edLL;
				// Both sides are cleared so only coordinates stored in the entry are used; a side
				// the entry lacks stays null and searchTransfer stops. Example: an entry with
				// MyLocal "1" and edLat/edLng sets only edLL, and searchTransfer fills stLL with
				// myCenter.
				edLL = null;
				stLL = null;
				Map<String,String> map = historys.get(position);
				String st = map.get("StartNode");
				String ed = map.get("EndNode");
				String stLng = map.get("stLng");
				String stLat = map.get("stLat");
				String edLng = map.get("edLng");
				String edLat = map.get("edLat");
				// Every entry saved by this class stores "MyLocal", so parseInt gets a number for
				// such entries.
				int local = Integer.parseInt(map.get("MyLocal"));
				if(local==-1){
					if(stLat!=null&&stLng!=null&&edLat!=null&&edLng!=null){
						stLL = new LatLng(Double.valueOf(stLat),Double.valueOf(stLng));
						edLL = new LatLng(Double.valueOf(edLat),Double.valueOf(edLng));
					}
				}else if(local==1){
					if(edLat!=null&&edLng!=null){
						edLL = new LatLng(Double.valueOf(edLat),Double.valueOf(edLng));
					}
				}else if(local==0){
					if(stLat!=null&&stLng!=null){
						stLL = new LatLng(Double.valueOf(stLat),Double.valueOf(stLng));
					}
				}
				// The text fields are not changed, so the screen keeps showing the places picked
				// before.
				searchTransfer(st, ed, local);
				// The places shown on screen keep their own coordinates.
				stLL = screenStLL;
				edLL = screenEdLL;
			}
		});
		
		//切换起点和终点
		switchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchStartEndStation();
			}
		});
	}
	
	/**
	 * The search screen always gets nodeName (the place passed in at launch) as "key", whichever
	 * side is being picked; the request code tells onActivityResult which side to fill.
	 */
	private void openPositionSearchActivity(int requestCode){
		Intent intent = new Intent();
		intent.putExtra("key", nodeName);
		intent.setClass(context, NewSmartBusSearchPositionActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 起点终点切换
	 */
	private void switchStartEndStation() {
		String start = startNodeEdit.getText().toString();
		String end = endNodeEdit.getText().toString();
		// With myLocal -1 only the icons and colours are reset and the flags stay; with 1 or 0 the
		// current-location marker moves to the other side and myLocal, startLocal and endLocal
		// flip. Example: myLocal 1, start "当前位置", end "X" becomes start "X", end "当前位置", myLocal
		// 0.
		if(myLocal==-1){
			startImg.setImageResource(R.drawable.nav_route_result_start_point);
			startNodeEdit.setTextColor(getResources().getColor(R.color.color_5_5_5));
			endImg.setImageResource(R.drawable.nav_route_result_end_point);
			endNodeEdit.setTextColor(getResources().getColor(R.color.color_5_5_5));
		}else if(myLocal==1){
			startImg.setImageResource(R.drawable.nav_route_result_start_point);
			startNodeEdit.setTextColor(getResources().getColor(R.color.color_5_5_5));
			endImg.setImageResource(R.drawable.smart_bus_my_local_icon);
			endNodeEdit.setTextColor(getResources().getColor(R.color.color_255_114_52));
			myLocal = 0;
			startLocal = "0";
			endLocal = "1";
		}else if(myLocal==0){
			endImg.setImageResource(R.drawable.nav_route_result_end_point);
			endNodeEdit.setTextColor(getResources().getColor(R.color.color_5_5_5));
			startImg.setImageResource(R.drawable.smart_bus_my_local_icon);
			startNodeEdit.setTextColor(getResources().getColor(R.color.color_255_114_52));
			myLocal = 1;
			startLocal = "1";
			endLocal = "0";
		}
		// Coordinates are swapped through tpLL along with the labels; on a side that becomes the
		// current location the swapped value is later replaced by myCenter in searchTransfer.
		tpLL = edLL;
		edLL = stLL;
		stLL = tpLL;
		startNodeEdit.setText(end);
		endNodeEdit.setText(start);
	}
	
	/**
	 * Checks the label texts first, then the coordinates the mode needs: local 1 needs edLL, local
	 * 0 needs stLL, any other value needs both.
	 */
	private void searchTransfer(String st,String end,int local){
		if(StringUtils.isEmpty(st)){
			Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
		}else{
			if(StringUtils.isEmpty(end)){
				Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
			}else{
				// Set before the coordinate checks, so an early return below still leaves these
				// names changed.
				stNode = st;
				edNode =end;
				// With local 1 or 0, the current-location side is overwritten with myCenter, so
				// any earlier stLL or edLL on that side is ignored. myCenter is re-read from Cache.
				myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
				if(local==1){
					stLL = myCenter;
					if(edLL==null){
						Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
						  return;
					}
				} else if(local==0){
					edLL=myCenter;
					if(stLL==null){
						Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();	
						  return;
					}
				}else{
					//均不是当前位置需要判断一下
					if(stLL==null){
						Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();	
						  return;
					}
					if(edLL==null){
						Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();	
						  return;
					}
				}
				// Runs only after validation, so both points are non-null; message 7 then shows
				// the dialog that message 8 in the route callback dismisses.
				doRoutePlanSearch(stLL,edLL);
				// 查询进度弹框
				mHandler.sendEmptyMessage(7);
			}
		}
	}
	

	/**
	 * 开始搜索路径规划方案
	 */
	private void doRoutePlanSearch(LatLng mStartLL,LatLng mEndLL) {
		LatLonPoint mStartPoint,mEndPoint;
		// The maps LatLng values are turned into the search library's LatLonPoint type; argument
		// meanings are given in the comment below.
		mStartPoint = new LatLonPoint(mStartLL.latitude, mStartLL.longitude);
		mEndPoint = new LatLonPoint(mEndLL.latitude, mEndLL.longitude);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, CITY_NAME, 0);
		mRouteSearch.calculateBusRouteAsyn(query);// 异步公交路径规划查询
	}

	/**
	 * 换乘历史查询记录
	 */
	private void getHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer", MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if(historys!=null){
			historys.clear();
		}else{
			historys = new ArrayList<Map<String, String>>();
		}
		String info;
		for (int i = 1; i <= historySize; i++) {
			info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String,String> map = JSONUtil.readJsonMap(info);
				historys.add(map);
			}
		}
	}

	/**
	 * 初始换乘历史查询
	 */
	private void initHistoryView() {
		// 获取本地存储的历史查询
		getHistoryLines();
		// The adapter is built once around historys; later calls only notify it, because
		// getHistoryLines refills the same list.
		if(historyAdapter==null){
			historyAdapter = new HistoryListAdapter(historys,true);
			historyList.setAdapter(historyAdapter);
		}else{
			historyAdapter.notifyDataSetChanged();
		}
		
		if (historys != null && historys.size() > 0) {
			historyLayout.setVisibility(View.VISIBLE);
		}else{
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存换乘历史查询，最多保存30条，超出后循环覆盖
	 * 
	 * @param info
	 */
	private void saveHistoryLines(String info) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		if (++count <= 30) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 30) {
			ed.putInt("history_size", size + 1);
		}
		// commit writes synchronously, so isHistoryExist and getHistoryLines see the entry right
		// away.
		ed.commit();
	}

	/**
	 * Matches by start and end names only, ignoring coordinates and MyLocal, and returns at the
	 * first match; st must be non-null for equals.
	 */
	private boolean isHistoryExist(String st,String ed){
		boolean exists = false;
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer", MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		String info;
		for (int i = 1; i <= historySize; i++) {
			info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String,String> map = JSONUtil.readJsonMap(info);
				String startNode = map.get("StartNode");
				String endNode = map.get("EndNode");
				if(st.equals(startNode)&&ed.equals(endNode)){
					exists =  true;
					return exists;
				}
			}
		}
		return exists;
	}
	
	/**
	 * 清除历史查询记录
	 */
	private void removeHistoryLines(){
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_transfer", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// clear also removes history_size and next_count, so the next save starts again at slot 1
		// with size 1.
		ed.clear().commit();
	}

	/**
	 * 初始化路径规划
	 */
	private void initRoutePlanSearch() {
		mRouteSearch = new RouteSearch(context);
		// Only the bus callback acts; the drive, walk and ride callbacks are left empty.
		mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

			/**
			 * 换乘路线结果反馈
			 */
			@Override
			public void onBusRouteSearched(BusRouteResult result, int errorCode) {
				// Both are cleared on every result, whatever the error code.
				startTipNodes = null;
				endTipNodes = null;
				// dialog消失
				mHandler.sendEmptyMessage(8);
				// 1000 is the search library's success code; any other code is shown as a network
				// failure.
				if (errorCode == 1000) {// 搜索成功
					if (result != null && result.getPaths() != null) {
						if (result.getPaths().size() > 0) {
							//保存历史查询记录
							boolean boo = isHistoryExist(stNode,edNode);
							if(!boo){
								Map<String,String> map = new HashMap<String,String>();
								map.put("StartNode", stNode);
								map.put("EndNode", edNode);
								map.put("MyLocal", myLocal+"");
								if(stLL!=null){
									map.put("stLng", String.valueOf(stLL.longitude));
									map.put("stLat", String.valueOf(stLL.latitude));
								}
								if(edLL!=null){
									map.put("edLng", String.valueOf(edLL.longitude));
									map.put("edLat", String.valueOf(edLL.latitude));
								}
								String info = JSONUtil.writeMapSJSON(map);
								saveHistoryLines(info);
							}
							
							// 跳到换乘方案列表
							startTransferList(result);
						} else {
							Toast.makeText(context, "未找到换乘结果", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "未找到换乘结果", Toast.LENGTH_SHORT).show();
					}
				} else {// 搜索失败
					Toast.makeText(context, "查询失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult result,
					int errorCode) {

			}

			@Override
			public void onWalkRouteSearched(WalkRouteResult result,
					int errorCode) {

			}

			@Override
			public void onRideRouteSearched(RideRouteResult result,
					int errorCode) {

			}

		});

	}

	/**
	 * 跳到换乘方案列表
	 */
	private void startTransferList(BusRouteResult result) {
		Intent intent = new Intent();
		intent.setClass(context, NewSmartBusTransferListActivity.class);
		intent.putExtra("StartNode", stNode);
		intent.putExtra("EndNode", edNode);
		// The whole route result travels in the intent, so the list screen needs no new search.
		intent.putExtra("result", result);
		context.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled; any other result, such as leaving the search screen
		// without a choice, changes nothing.
		if(requestCode==START_REQUEST_CODE&&resultCode==1){
			Bundle bundle = data.getExtras();
			String Lng = bundle.getString("Lng");
			String Lat = bundle.getString("Lat");
			String Local = bundle.getString("Local");//是不是为我的位置 1是 0不是
			// Refuses a current-location start while the end is the current location; the label,
			// coordinates and flag stay as they were.
			if("1".equals(Local)&&"1".equals(endLocal)){
				Toast.makeText(context, "起点和终点不能同为当前位置~~~", Toast.LENGTH_SHORT).show();
			}else{
				startLocal = Local;
				startNodeEdit.setText(bundle.getString("Node"));
				stLL = new LatLng(Double.valueOf(Lat),Double.valueOf(Lng));
				// Message 1 then updates the icon, colour and myLocal from startLocal.
				mHandler.sendEmptyMessage(1);
			}
			
		}else if(requestCode==END_REQUEST_CODE&&resultCode==1){
			Bundle bundle = data.getExtras();
			String Lng = bundle.getString("Lng");
			String Lat = bundle.getString("Lat");
			String Local = bundle.getString("Local");//是不是为我的位置 1是 0不是
			if("1".equals(Local)&&"1".equals(startLocal)){
				Toast.makeText(context, "起点和终点不能同为当前位置~~~", Toast.LENGTH_SHORT).show();
			}else{
				endLocal = Local;
				endNodeEdit.setText(bundle.getString("Node"));
				edLL = new LatLng(Double.valueOf(Lat),Double.valueOf(Lng));
				mHandler.sendEmptyMessage(2);
			}
			
		}
	}

	// 异步查询处理处理
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://起点已选择
				// A current-location start sets mode 1 and leaves without the plain start icon
				// below.
				if("1".equals(startLocal)){
					myLocal = 1;
					startImg.setImageResource(R.drawable.smart_bus_my_local_icon);
					startNodeEdit.setTextColor(getResources().getColor(R.color.color_255_114_52));
					break;
				}
				// Example: myLocal 1 and a plain place picked as start gives -1; with myLocal 0 it
				// stays 0, because the end is still the current location.
				if(myLocal!=0&&myLocal==1){
					//起点原为当前位置，现改为其他位置
					myLocal = -1;
				}
				startImg.setImageResource(R.drawable.nav_route_result_start_point);
				startNodeEdit.setTextColor(getResources().getColor(R.color.color_5_5_5));
				break;
			case 2://终点已选择
				// A current-location end sets mode 0 and leaves without the plain end icon below.
				if("1".equals(endLocal)){
					myLocal = 0;
					endImg.setImageResource(R.drawable.smart_bus_my_local_icon);
					endNodeEdit.setTextColor(getResources().getColor(R.color.color_255_114_52));
					break;
				}
				// Mirrors case 1: a plain end replaces mode 0 with -1, and mode 1 is kept because
				// the start is still the current location.
				if(myLocal!=1&&myLocal==0){
					//终点原为当前位置，现改为其他位置
					myLocal = -1;
				}
				endImg.setImageResource(R.drawable.nav_route_result_end_point);
				endNodeEdit.setTextColor(getResources().getColor(R.color.color_5_5_5));
				break;
			case 7:
				// dialg显示
				context.startLoadingDialog(context, null);
				break;
			case 8:
				// dialg消失
				context.dismissLoadingDialog();
				break;
			
			case 9://保存历史
				// Builds the same record and uses the same duplicate check as the route callback.
				boolean boo = isHistoryExist(stNode,edNode);
				if(!boo){
					Map<String,String> map = new HashMap<String,String>();
					map.put("StartNode", stNode);
					map.put("EndNode", edNode);
					map.put("MyLocal", myLocal+"");
					if(stLL!=null){
						map.put("stLng", String.valueOf(stLL.longitude));
						map.put("stLat", String.valueOf(stLL.latitude));
					}
					if(edLL!=null){
						map.put("edLng", String.valueOf(edLL.longitude));
						map.put("edLat", String.valueOf(edLL.latitude));
					}
					String info = JSONUtil.writeMapSJSON(map);
					saveHistoryLines(info);
				}
				break;
			case 10://处理清除历史后UI变化
				initHistoryView();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shows each history map as "start -- end" and reads the same list object as historys, so
	 * refilling that list and notifying changes the rows.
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

		/**
		 * Rows are recycled through the holder stored as the view tag, so only the text is set on
		 * reuse.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinesHolder holder;
			Map<String, String> map;
			map = list.get(position);
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_new_transfer_history_item_layout, null);
				holder.transferInfo = (TextView) convertView.findViewById(R.id.transfer_info);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.transferInfo.setText(map.get("StartNode")+" -- "+map.get("EndNode"));
			return convertView;
		}

		private class LinesHolder {
			private TextView transferInfo;
		}
	}

}
