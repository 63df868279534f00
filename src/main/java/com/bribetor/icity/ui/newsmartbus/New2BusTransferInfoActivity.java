/*
 * Shows the details of one bus transfer plan from an AMap route search and polls live arrival data
 * for each stop where a bus is boarded. The intent supplies the chosen BusPath, the full
 * BusRouteResult and a plan index. All paths fill a swipeable ViewFlow, and the selected path is
 * flattened into step rows (start, walk or bus, end) for a RecyclerView adapter. One station map
 * is built per bus step; a Runnable posted on the main Handler starts one GetBusArriveTask per
 * station map every six seconds, and each task writes direction, label number and arrival text
 * back into its map before refreshing the adapter. Polling is removed on pause, destroy and plan
 * switch, and posted again on resume or after the rows are rebuilt.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.AMapUtil;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.CircleFlowIndicator;
import com.bribetor.icity.widget.ViewFlow;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 功能：  换乘详情
 * 
 * @category 换乘详情
 */
@SuppressLint("ResourceAsColor") 
public class New2BusTransferInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String TAG = "BusTransferInfoActivity";
	/**
	 * Delay between polling rounds; task reposts itself with this value after starting one request
	 * per station.
	 */
	private final static int MAX_GET_BUS_INTERVAL_TIME = 6000; //开启线程最大时间间隔,单位毫秒
	
	private TextView topTitle,topMap;
	private EasyRecyclerView transferInfoList; //路段列表
	private New2BusSegmentListAdapter mBusSegmentListAdapter; //路线换成列表适配器

	//支持滑动切换多个换乘方案
	private TransferListAdapter transferListAdapter;
	private ViewFlow transfer_list;
    private CircleFlowIndicator indic; 
	
	private BusRouteResult mBusRouteResult; //公交换乘信息
	private BusPath mBuspath; //选择的一条公交路线详细信息
	private List<BusPath> mBusRouteList = new ArrayList<>(); //多条换乘方案
	/**
	 * Parsed from a string extra; it is the index in mBusRouteList that the ViewFlow selects after
	 * setup.
	 */
	private int plan_positon; //当前查询多条方案的时候，查询出来之后，默认定位的方案位置
	private LayoutInflater mInflater; //界面加载器
	private Context context; //上下文对象
	
	/**
	 * Each row map holds a New2SchemeBusStep under "busStap" and a reference to mBusInfoList under
	 * "bus".
	 */
	private List<Map<String,Object>> mBusStepList = new ArrayList<>(); //所有的路段
	/**
	 * One map per step that has a bus line, in step order; GetBusArriveTask updates these maps in
	 * place, so the index here is the station's polling position.
	 */
	private List<Map<String,Object>> mBusInfoList = new ArrayList<>(); //该路线所有的起始站台
	
	/**
	 * 用于定时投递获取公交信息的任务
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// No message types are handled; the handler is used only to post and remove task.
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	
	/**
	 * 循环执行线程
	 */
	Runnable task = new Runnable() {
		
		@Override
		public void run() {
			try {
				// Each round starts a request for every station without waiting for the previous
				// round's results.
				for(int i = 0; i < mBusInfoList.size(); i ++){
					newTask(mBusInfoList.get(i),i);
					Log.e("task", "i = " + i);
					Log.e("mBusInfoList.get(i)", StringHelper.convertToString(mBusInfoList.get(i)));
				}
				// Self-rescheduling keeps polling going until removeCallbacks runs; an exception
				// inside the loop skips this repost and stops the chain until startGetBusTask is
				// called again.
				mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_bus_transfer_info);
		context = this;
		mInflater = getLayoutInflater();
		getIntentData();
		initView();
	}
	
	/**
	 * 获取上个页面传递的参数
	 */
	private void getIntentData() {
		Intent intent = this.getIntent();
		if(intent != null){
			mBuspath = intent.getParcelableExtra("bus_path");
			mBusRouteResult =  intent.getParcelableExtra("bus_result");
			plan_positon = StringHelper.convertToInt(intent.getStringExtra("plan_positon"));
			Log.e("plan_positon_get", "plan_positon = " + plan_positon);
			// Every returned path becomes one swipeable page of the ViewFlow, in the same order as
			// the result.
			mBusRouteList.addAll(mBusRouteResult.getPaths());
			// Runs before initView so the adapter is created with already-built rows.
			setmBusStepList(mBuspath);
		}

	}

	/**
	 * 组织数据，list里面存放的是地图bean
	 */
	private void setmBusStepList(BusPath busPath) {
		// The rebuilt list is followed by startGetBusTask, so a pending post must be removed first
		// or two polling chains would run side by side.
		mHandler.removeCallbacks(task);
		getBusInfo(busPath);
		mBusStepList.clear();
		List<BusStep> list = busPath.getSteps();
		
		// Start and end rows carry no BusStep; only their flags tell the adapter what to draw.
		New2SchemeBusStep start = new New2SchemeBusStep(null);
		start.setStart(true);
		Map<String, Object> mapStart = new HashMap<>();
		mapStart.put("busStap", start);
		mapStart.put("bus", mBusInfoList);
		mBusStepList.add(mapStart);
		
		// A step with both a walk and a bus line yields two rows, walk first, so three such steps
		// give up to eight rows including start and end.
		for (BusStep busStep : list) {
			if (busStep.getWalk() != null) {
				New2SchemeBusStep walk = new New2SchemeBusStep(busStep);
				walk.setWalk(true);
				Map<String, Object> mapBody = new HashMap<>();
				mapBody.put("busStap", walk);
				mapBody.put("bus", mBusInfoList);
				mBusStepList.add(mapBody);
			}
			if (busStep.getBusLine()!= null) {
				New2SchemeBusStep bus = new New2SchemeBusStep(busStep);
				bus.setBus(true);
				Map<String, Object> mapBody = new HashMap<>();
				mapBody.put("busStap", bus);
				mapBody.put("bus", mBusInfoList);
				mBusStepList.add(mapBody);
			}
		}
		New2SchemeBusStep end = new New2SchemeBusStep(null);
		end.setEnd(true);
		Map<String, Object> mapEnd = new HashMap<>();
		mapEnd.put("busStap", end);
		mapEnd.put("bus", mBusInfoList);
		mBusStepList.add(mapEnd);
		// Posts polling only when getBusInfo found at least one bus step.
		startGetBusTask();
	}
	
	/**
	 * 赋值最新公交路段数据
	 */
	private void updataBusList(){
		 // Sets the "bus" key of every row to the current mBusInfoList so each row reads the
		 // latest station maps.
		 for(int i = 0; i < mBusStepList.size(); i ++){
			 mBusStepList.get(i).put("bus", mBusInfoList);
		 }
	}
	
	/**
	 * 根据原始数据获取起始站点信息
	 * @param busPath
	 */
	private void getBusInfo(BusPath busPath){
		mBusInfoList.clear();
		List<BusStep> busSetps = busPath.getSteps();
		if (busSetps != null) {
			for (BusStep busStep : busSetps) {
				// Only the first bus line offered for a step is used for live data.
				if(busStep.getBusLines().size() > 0){
					RouteBusLineItem busline = busStep.getBusLines().get(0);
					if(busline != null){
						Map<String, Object> map = new HashMap<>(); //单个路段存储实体map
						String line = busline.getBusLineName();

						// Assumes the bus line name has the form "name(start--end)". For example,
						// "5路(A--B)" gives line_name "5路", bus_no "5", start_station "A" and
						// end_station "B". A name without "(" is used whole, with blank stops.
						int bracket = line.indexOf("(");
						String line_name = bracket >= 0 ? line.substring(0, bracket) : line;//线路名称
						String bus_no = line_name.replace("路", "");//线路号
						
						String lineStartEndStation = bracket >= 0 ? line.substring(bracket + 1, line.length() - 1) : "--";//含有起点至终点信息的字符串
						// If the text in brackets lacks "--", indexOf returns -1 and substring
						// throws, aborting the rebuild; a name with no bracket takes the "--"
						// default and yields blank stops.
						String start_station = lineStartEndStation.substring(0, lineStartEndStation.indexOf("--"));//获取起点
						String end_station = lineStartEndStation
								.substring(lineStartEndStation.indexOf("--") + 2, lineStartEndStation.length());//获取终点
						// The departure stop's coordinates are kept under "point" and later used
						// both for the request and for the distance to the bus.
						LatLonPoint latLonPoint = busStep.getBusLine().getDepartureBusStation().getLatLonPoint();//公交站点经纬度
						String bus_station = busStep.getBusLine().getDepartureBusStation().getBusStationName();//公交站点名称
						
						
						map.put("LINE_NO", bus_no);
						// Direction, arrival text and label number start empty and are filled in
						// by the first successful arrival task.
						map.put("LINE_IS_UPDOWN", "");
						map.put("line_name", line_name);
						map.put("bus_station", bus_station);
						map.put("LINE_STATION_FIRST", start_station);
						map.put("LINE_STATION_LAST", end_station);
						map.put("arrive_time", "");
						map.put("label_no", "");
						map.put("point", latLonPoint);
						
						Log.e("organizeoData", StringHelper.convertToString(map));
						
						mBusInfoList.add(map);
					}
				}
		
			}
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		topTitle = (TextView)findViewById(R.id.centerTitle);
		topMap = (TextView)findViewById(R.id.shareButton);
		transfer_list = (ViewFlow)findViewById(R.id.transfer_list);
		indic = (CircleFlowIndicator)findViewById(R.id.viewflowindic);
        indic.setFillColor(getResources().getColor(R.color.color_95_203_235));
        indic.setStrokeColor(getResources().getColor(R.color.color_195_195_195));
        // Indicator dot radius is given in dp and converted to pixels for this screen.
        indic.setRadius(DisplayUtil.dip2px(context, 3.5f));
        transfer_list.setFlowIndicator(indic);
		transferInfoList = (EasyRecyclerView)findViewById(R.id.transfer_info_list_view);
		topTitle.setText("换乘详情");
		topMap.setText("地图");
		topMap.setOnClickListener(this);
		// The route adapter is created once, so a repeated initView would not attach a second one.
		if(transferListAdapter == null){
			transferListAdapter = new TransferListAdapter();
			transfer_list.setAdapter(transferListAdapter);
		}
		EasyRecyclerView.DEBUG = true;
		//依次设置RecyclerView更新界面的方式等
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		transferInfoList.setLayoutManager(linearLayoutManager);

		// The adapter gets the same mBusInfoList reference that the arrival tasks update.
		mBusSegmentListAdapter = new New2BusSegmentListAdapter(this,mBusInfoList);
		mBusSegmentListAdapter.addAll(mBusStepList);
		transferInfoList.setAdapterWithProgress(mBusSegmentListAdapter);
		transfer_list.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
            	// Rows are cleared from the adapter before setmBusStepList empties the backing
            	// list, then re-added after it is rebuilt.
            	mBusSegmentListAdapter.clear();
     			mBusSegmentListAdapter.notifyDataSetChanged();
     			// Keeping mBuspath in step with the visible page makes the map button open the
     			// plan now shown.
     			mBuspath = mBusRouteList.get(position);
     			setmBusStepList(mBusRouteList.get(position));
				mBusSegmentListAdapter.addAll(mBusStepList);
                mBusSegmentListAdapter.notifyDataSetChanged();
            }
        });
		transfer_list.setSelection(plan_positon);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.shareButton:
			  toMap();
			break;
		}
	}
	
	/**
	 * 跳转到地图详情页
	 */
	private void toMap(){
		Intent intent = new Intent();
		intent.setClass(context, New2BusTransferMapInfoActivity.class);
		// Sends the currently shown path together with the full result to the map screen.
		intent.putExtra("bus_path", mBuspath);
		intent.putExtra("bus_result", mBusRouteResult);
		startActivity(intent);
	}
	
	/**
	 * 开启线程定时获取公交车信息
	 */
	private void startGetBusTask(){
		if(mBusInfoList.size() > 0){
			// A zero delay runs the first round on the next pass of the main looper rather than
			// inside this call.
			mHandler.postDelayed(task, 0);
		}
	}
	
	/**
	 * 异步更新公交车到站状态和时间
	 * @param map key:LINE_NO,LINE_IS_UPDOWN,LINE_STATION_FIRST,LINE_STATION_LAST,label_no,bus_station
	 */
	private void newTask(Map<String, Object> map, int position){
		String lineNo = StringHelper.convertToString(map.get("LINE_NO")); //线路编号
		String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN")); //线路方向
		String firstSation = StringHelper.convertToString(map.get("LINE_STATION_FIRST")); //起点站名称
		String lastSation = StringHelper.convertToString(map.get("LINE_STATION_LAST")); //终点站名称
		String label_no = StringHelper.convertToString(map.get("label_no")); //站标号
		String bus_station = StringHelper.convertToString(map.get("bus_station")); //站名称
		// The position travels as a string, and the task works on the station map it was given.
		GetBusArriveTask arriveTask = new GetBusArriveTask();
		// The task writes into this exact map, which is also an element of mBusInfoList, so rows
		// see the update.
		arriveTask.stationMap = map;
		arriveTask.mStationPoint = (LatLonPoint) map.get("point");
		// AsyncTask parameters are all strings, so the index is sent as text and parsed back in
		// doInBackground.
		arriveTask.execute(lineNo,isUpDown,bus_station,firstSation,lastSation,label_no,position+"");
	}
	
	/**
	 * 异步任务，用于更新到站状态信息
	 */
	class GetBusArriveTask extends AsyncTask<String, Void, Map<String, Object>> {
		private String line_no;
		private String is_up_down;
		private String station_name;
		private String first_station;
		private String last_station;
		private String label_no;
		private int postion;
		private Map<String, Object> stationMap;
		private LatLonPoint mStationPoint;
		/**
		 * Set only when the response code is "0"; onPostExecute uses its null state to decide
		 * whether to store direction and label.
		 */
		private String newUpDown;
		private String newLabelNo;
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Log.v("GetBusInfoTask1", "doInBackground...");
			IcityDataApi api = new IcityDataApi();
			line_no = params[0];
			is_up_down = params[1];
			station_name = params[2];
			first_station = params[3];
			last_station = params[4];
			label_no = params[5];
			postion = StringHelper.convertToInt(params[6]);
			Map<String, Object> data = null;
			try {
				
				LatLonPoint stationPoint = mStationPoint;//获取公交站经纬度
				LatLng StationLatLng = AMapUtil.convertToLatLng(stationPoint); //高德坐标系下，公交站经纬度
				// Station coordinates are converted with gaode2Baidu and sent to getLatestBusInfo
				// as decimal strings.
				com.baidu.mapapi.model.LatLng baiduLatLng = DistanceUtil.gaode2Baidu(StationLatLng.latitude, StationLatLng.longitude);
				String lat = StringHelper.convertToString(baiduLatLng.latitude);//公交站纬度
				String lng = StringHelper.convertToString(baiduLatLng.longitude);//公交站经度
				Map<String, Object> result = api.getLatestBusInfo(
						line_no, 
						is_up_down, 
						station_name, 
						first_station, 
						last_station, 
						label_no,
						lat, 
						lng);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				// Only res_code "0" is treated as success; any other code logs res_msg and returns
				// null.
				if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
					Map<String, Object> temp = (Map<String, Object>) result.get("body");//公交车信息
					newUpDown = StringHelper.convertToString(temp.get("is_up_down"));
					newLabelNo = StringHelper.convertToString(temp.get("label_no"));
					data = (Map<String, Object>) ((Map<String, Object>) result.get("body")).get("data");//公交到站状态示意图
				}else{
					Log.e("GetBusArriveTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Storing the returned direction and label number makes the next round send them
			// instead of the empty defaults.
			if (newUpDown != null) {
				stationMap.put("LINE_IS_UPDOWN", newUpDown);
				stationMap.put("label_no", newLabelNo);
			}
			String velocity = "";
			String busLat = "";
			String busLng = "";
			if (result != null) {
				int station = -1;
				int postition = -1;
				// An empty data map leaves both values at -1, which calculateBusArrivalTime shows
				// as waiting for departure.
				if (result.size() > 0) {
					postition = StringHelper.convertToInt(result.get("SS"));
					station = StringHelper.convertToInt(result.get("BUS_IS_STATION"));
					// In a non-empty result these three keys must be present, since toString is
					// called on each value directly.
					busLat = result.get("BUS_LAT").toString();
					busLng = result.get("BUS_LNG").toString();
					velocity = result.get("BUS_VELOCITY").toString();
				} else {
					station = -1;
					postition = -1;
				}
				int busStationDis = 0;
				LatLonPoint stationPoint = (LatLonPoint) stationMap.get("point");//公交站经纬度
				int stationNo = StringHelper.convertToInt(stationMap.get("label_no"));//总站数
				// Stops left equals label_no minus the absolute station value; label_no 10 and
				// BUS_IS_STATION 3 give 7, and -1 gives 9.
				busStationDis = stationNo - Math.abs(station); //公交车距离该站的站数
				String arrive_time = calculateBusArrivalTime(busLng, busLat,stationPoint,velocity,station,postition);
				stationMap.put("arrive_time", arrive_time);
				stationMap.put("busStationDis", busStationDis);
				updataBusList();
				mBusSegmentListAdapter.notifyDataSetChanged();
		
			}else{
				// On failure only the arrival text is cleared; busStationDis keeps whatever value
				// the last success stored.
				stationMap.put("arrive_time", "");
				updataBusList();
				mBusSegmentListAdapter.notifyDataSetChanged();
			}
		}
		

	}

	/**
	 * 计算还有多长时间到达本站
	 * 
	 * @param busLng 公交当前经度
	 * @param busLat 公交当前纬度
	 * @param stationPoint 站点经纬度
	 * @param busSpeed 速度
	 * @param station 站点状态
	 * @param pos 公交位置，-1表示等待发车
	 * @return 返回时间
	 */
	private String calculateBusArrivalTime(String busLng,String busLat,LatLonPoint stationPoint ,String busSpeed,int station,int pos){	
		double busLngd = StringHelper.convertToDouble(busLng);//公交经度
		double busLatd = StringHelper.convertToDouble(busLat);//公交纬度
		float busSpeedd = StringHelper.convertToFloat(busSpeed);//公交速度
		String arrivalTime = "";

		// Position -1, from an empty result or a failed SS parse, means the bus has not departed.
		if (pos == -1) {
			arrivalTime = "等待发车";
		} else {
			// The bus position is converted with gps2Gaode so both points share the AMap system
			// before calculateLineDistance measures metres.
			LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd); //高德坐标系下，公交当前经纬度
			LatLng StationLatLng = AMapUtil.convertToLatLng(stationPoint); //高德坐标系下，公交站经纬度
			double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng); //查询获得两经纬度之间相差多少米
			// Speed arrives in km/h and is converted to m/s, for example 36 km/h to 10 m/s, before
			// getBusRightSpeed adjusts it.
			float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd)); //获取一个有效的公交车速度,m/s
			arrivalTime = DistanceUtil.getBusArrivalTimeString((int) distence, rightSpeed); //返回x时间内公交车到达
		}

		return arrivalTime;
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Polling stops while the screen is hidden; onResume posts it again.
		mHandler.removeCallbacks(task);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(task);
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// Restarts polling with the current station maps if any exist.
		startGetBusTask();
	}
    
    /**
     * 支持滑动切换的adapter
     */
    class TransferListAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			// One page per plan in the route result.
			return mBusRouteList == null ? 0 : mBusRouteList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBusRouteList == null || mBusRouteList.size() == 0? null : mBusRouteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			Holder holder = null;
			BusPath busRoute = mBusRouteList.get(position);
			if (convertview == null) {
				holder = new Holder();
				// Inflated without a parent, so the item layout's root layout parameters are not
				// applied.
				convertview = mInflater.inflate(R.layout.activity_new2_bus_transfer_info_list_item_layout, null);
				holder.bus_line_title = (TextView) convertview.findViewById(R.id.bus_line_title);
				holder.bus_line_info = (TextView) convertview.findViewById(R.id.bus_line_info);
				convertview.setTag(holder);
			} else {
				holder = (Holder) convertview.getTag();
			}
			// Title and description text for each plan come from AMapUtil helpers for the given
			// path.
			holder.bus_line_title.setText(AMapUtil.getBusPathTitle(busRoute));
			holder.bus_line_info.setText(AMapUtil.getBusPathDes(busRoute));
			return convertview;
		}

		private class Holder {
			public TextView bus_line_title, bus_line_info;
		}

	}

}
