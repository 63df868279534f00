/*
 * Shows transfer details for AMap bus route plans. A chosen BusPath and the whole BusRouteResult
 * arrive by Intent. Every plan in the result gets its own swipeable ViewFlow page, with a circle
 * indicator. For the current plan, a row list is built and shown in an EasyRecyclerView: a start
 * marker, then walk, bus or railway rows, then an end marker. Every row holds the same
 * mBusInfoList, which getBusInfo rebuilds from the first bus line of each step. Swiping to another
 * plan replaces mBuspath and rebuilds both lists. The "地图" button opens
 * New2BusTransferMapInfoActivity with the current path and the whole result.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.AMapUtil;
import com.bribetor.icity.ui.newsmartbus.New2BusTransferMapInfoActivity;
import com.bribetor.icity.ui.smartBusGD.adapter.GDBusSegmentListAdapter;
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

/**
 * 看到乘车信息，进行乘车信息的展示
 */
@SuppressLint("ResourceAsColor")
public class GDBusTransferInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate; used for dp conversion, for starting the map screen and for
	 * coordinate conversion.
	 */
	private Context context;
	private TextView topTitle;
	private TextView topMap;
	private ViewFlow transfer_list;
	private CircleFlowIndicator indic;
	private EasyRecyclerView transferInfoList;
	private LayoutInflater mInflater;
	
	private GDBusSegmentListAdapter mBusSegmentListAdapter;
	private TransferListAdapter transferListAdapter;
	
	private BusPath mBuspath;
	private BusRouteResult mBusRouteResult;
	/**
	 * Filled once from the route result's paths; a ViewFlow page position is an index into it.
	 */
	private List<BusPath> mBusRouteList = new ArrayList<BusPath>();//方案列表
	private List<Map<String, Object>> mBusStepList = new ArrayList<Map<String, Object>>();// 适配器进行显示的list
	/**
	 * One map per step that has a bus line. This single list object is stored under "bus" in every
	 * row and is also given to the segment adapter, so clearing it changes what all of them see.
	 */
	private List<Map<String, Object>> mBusInfoList = new ArrayList<Map<String, Object>>();// 适配器进行显示的list
	
	/**
	 * Parsed from a string extra and used only to pick the first ViewFlow page shown.
	 */
	private int plan_positon;// 由上一个界面传过来的值，方案信息
	private static final int MAX_GET_BUS_INTERVAL_TIME = 6000;
	private static final String TAG = "BusTransferInfoActivity";

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android accepts window features only before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_bus_transfer_info);
		context = this;
		mInflater = getLayoutInflater();
		// Has to come before initView, since initView hands the filled step and bus lists to the
		// segment adapter.
		getIntentData();
		initView();
	}

	/** 获取数据 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mBuspath = intent.getParcelableExtra("bus_path");
			mBusRouteResult = intent.getParcelableExtra("bus_result");
			plan_positon = StringHelper.convertToInt(intent.getStringExtra("plan_positon"));
			Log.e("plan_positon_get", "plan_positon = " + plan_positon);
			mBusRouteList.addAll(mBusRouteResult.getPaths());
			setmBusStepList(mBuspath);//整理数据为适配器包适的格式
		}
	}
	/**
	 * 整理数据使其适配器可以进行显示
	 * mBusStepList数据为list，依次为起点、途中各步骤（步行/公交/铁路）、终点
	 * Map内部为两个键值对，
	 * 	一个是键名为：busStap，值是该节点（GDSchemeBusStep）的信息
	 *	一个是键名为：bus，值是当前方案的公交信息列表
	 * @param busPath
	 */
	private void setmBusStepList(BusPath busPath) {
		// Runs first so that mBusInfoList is already refilled when each new row stores a reference
		// to it.
		getBusInfo(busPath);
		mBusStepList.clear();
		List<BusStep> list = busPath.getSteps();
		//起
		GDSchemeBusStep start = new GDSchemeBusStep(null);
		start.setStart(true);
		Map<String, Object> mapStart = new HashMap<String, Object>();
		mapStart.put("busStap", start);
		mapStart.put("bus", mBusInfoList);
		mBusStepList.add(mapStart);
		//途中中转
		for (BusStep busStep : list) {
			//走路
			if (busStep.getWalk() != null) {
				GDSchemeBusStep walk = new GDSchemeBusStep(busStep);
				walk.setWalk(true);
				Map<String, Object> mapBody = new HashMap<String, Object>();
				mapBody.put("busStap", walk);
				mapBody.put("bus", mBusInfoList);
				mBusStepList.add(mapBody);
			}
			//中转
			if (busStep.getBusLine() != null) {
				GDSchemeBusStep bus = new GDSchemeBusStep(busStep);
				bus.setBus(true);
				Map<String, Object> mapBody = new HashMap<String, Object>();
				mapBody.put("busStap", bus);
				mapBody.put("bus", mBusInfoList);
				mBusStepList.add(mapBody);
			}
			//公铁换乘
			if (busStep.getRailway() != null) {
				GDSchemeBusStep railway = new GDSchemeBusStep(busStep);
				railway.setRailway(true);
				Map<String, Object> mapBody = new HashMap<String, Object>();
				mapBody.put("busStap", railway);
				mapBody.put("bus", mBusInfoList);
				mBusStepList.add(mapBody);
			}
		}
		//终
		GDSchemeBusStep end = new GDSchemeBusStep(null);
		end.setEnd(true);
		Map<String, Object> mapEnd = new HashMap<String, Object>();
		mapEnd.put("busStap", end);
		mapEnd.put("bus", mBusInfoList);
		mBusStepList.add(mapEnd);
	}
	
	private void updataBusList(){
		for (int i = 0; i < mBusStepList.size(); i++) {
			mBusStepList.get(i).put("bus", mBusInfoList);
		}
	}
		
	/** 获取当前节点的bus的信息 */
	private void getBusInfo(BusPath busPath) {
			// Cleared in place rather than replaced, because the adapter and the existing rows
			// hold this same list object.
			mBusInfoList.clear();
			List<BusStep> busSetps = busPath.getSteps();
			if (busSetps != null) {
				for (BusStep busStep : busSetps) {
					// Only the first bus line of a step is read; a step with an empty bus line
					// list adds no entry, so this list can be shorter than the step count.
					if (busStep.getBusLines().size() > 0) {
						RouteBusLineItem busline = busStep.getBusLines().get(0);
						if (busline != null) {
							Map<String, Object> map = new HashMap<String, Object>();
							// 得到公交线路的信息处理
							String line= busline.getBusLineName();
							// Expects a name shaped like "12路(火车站--东站)": that gives line_name
							// "12", start_station "火车站" and end_station "东站". A name with no "("
							// keeps the whole name as line_name, and with no "--" the stations stay empty.
							int bracket = line.indexOf("(");
							String line_name = bracket >= 0 ? line.substring(0, bracket) : line;
							// Removes every "路" in the name, not only a trailing one; for example,
							// "K1路" becomes "K1".
							line_name = line_name.replace("路", "");
							String lineStartEndStation = bracket >= 0 ? line.substring(bracket + 1, line.length() - 1) : "";
							int separator = lineStartEndStation.indexOf("--");
							String start_station = separator >= 0 ? lineStartEndStation.substring(0, separator) : "";
							String end_station = separator >= 0 ? lineStartEndStation.substring(separator + 2) : "";
							// The boarding station comes from the step's getBusLine(), not from
							// the first entry of getBusLines() read above.
							LatLonPoint latLonPoint = busStep.getBusLine().getDepartureBusStation().getLatLonPoint();
							String bus_station = busStep.getBusLine().getDepartureBusStation().getBusStationName();
							map.put("LINE_NO", busline.getBusLineId());
							// LINE_IS_UPDOWN, arrive_time and label_no are left as empty strings
							// here; the mixed upper and lower case keys are kept as the segment
							// adapter receives them.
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

	// ----------------------------------多界面处理-------------------------------
	/** 初始化页面布局 */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		topMap = (TextView) findViewById(R.id.shareButton);
		transfer_list = (ViewFlow) findViewById(R.id.transfer_list);
		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		indic.setFillColor(getResources().getColor(R.color.color_95_203_235));
		indic.setStrokeColor(getResources().getColor(R.color.color_195_195_195));
		// An indicator radius of 3.5 dp, converted to pixels for the current screen density.
		indic.setRadius(DisplayUtil.dip2px(context, 3.5f));
		transfer_list.setFlowIndicator(indic);
		transferInfoList = (EasyRecyclerView) findViewById(R.id.transfer_info_list_view);
		topTitle.setText("换乘详情");
		topMap.setText("地图");
		topMap.setOnClickListener(this);
		// The null check means the plan page adapter is created and attached only once.
		if (transferListAdapter == null) {
			transferListAdapter = new TransferListAdapter();
			transfer_list.setAdapter(transferListAdapter);
		}
		// A static flag, so it affects every EasyRecyclerView in the process.
		EasyRecyclerView.DEBUG = true;
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		transferInfoList.setLayoutManager(linearLayoutManager);
		// The adapter gets the shared bus list through its constructor and the rows through
		// addAll; the same objects are later refilled on swipe.
		mBusSegmentListAdapter = new GDBusSegmentListAdapter(GDBusTransferInfoActivity.this, mBusInfoList);
		mBusSegmentListAdapter.addAll(mBusStepList);
		transferInfoList.setAdapterWithProgress(mBusSegmentListAdapter);
		transfer_list.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				// Clears and refills the steps for the plan swiped to, which toMap then sends.
				mBusSegmentListAdapter.clear();
				// The old rows are dropped first, because setmBusStepList is about to clear
				// mBusInfoList, which those rows also reference.
				mBusSegmentListAdapter.notifyDataSetChanged();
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
		// Only the title bar's share button, relabelled "地图" in initView, is handled.
		switch (v.getId()) {
		case R.id.shareButton:

			toMap();
			break;
		default:
			break;
		}

	}

	/** 跳转New2BusTransferMapInfoActivity */
	private void toMap() {
		Intent intent = new Intent();
		intent.setClass(context, New2BusTransferMapInfoActivity.class);
		// Sends the plan currently shown (updated on each swipe) along with the whole result.
		intent.putExtra("bus_path", mBuspath);
		intent.putExtra("bus_result", mBusRouteResult);
		startActivity(intent);
	}
	
		
	/**
	 * 计算公交车到站时间
	 * @param busLng
	 * @param busLat
	 * @param stationPoint
	 * @param busSpeed
	 * @param station
	 * @param pos
	 * @return
	 */
	private String calculateBusArrivalTime(String busLng, String busLat, LatLonPoint stationPoint, String busSpeed,int station, int pos) {
		
		double busLngd = StringHelper.convertToDouble(busLng);
		double busLatd = StringHelper.convertToDouble(busLat);
		float busSpeedd = StringHelper.convertToFloat(busSpeed);
		String s;
		if (pos == -1) {
			s = "等待发车";
		} else {
			LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
			LatLng StationLatLng = AMapUtil.convertToLatLng(stationPoint);
			double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);
			// 平均的公汽的时速
			float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
			// 公汽到达时间
			s = DistanceUtil.getBusArrivalTimeString((int) distence, rightSpeed);
		}
		return s;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// -----------------适配器--------------------
	class TransferListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// mBusRouteList is created at field declaration, so in practice the count is its size.
			return mBusRouteList == null ? 0 : mBusRouteList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBusRouteList == null || mBusRouteList.size() == 0 ? null: mBusRouteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusPath busRoute = mBusRouteList.get(position);
			Holder holder;
			// Uses the view holder pattern: a recycled view keeps its Holder in its tag, so
			// findViewById runs only when a page view is first inflated.
			if (convertView == null) {
				holder = new Holder();
				// Inflated with a null parent, so the root's layout params from the XML are not
				// applied.
				convertView = mInflater.inflate(
						R.layout.activity_new2_bus_transfer_info_list_item_layout, null);
				holder.bus_line_title = (TextView) convertView
						.findViewById(R.id.bus_line_title);
				holder.bus_line_info = (TextView) convertView
						.findViewById(R.id.bus_line_info);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.bus_line_title.setText(AMapUtil.getBusPathTitle(busRoute));
			holder.bus_line_info.setText(AMapUtil.getBusPathDes(busRoute));
			return convertView;
		}

		private class Holder {
			public TextView bus_line_title;
			public TextView bus_line_info;
		}
	}

}
