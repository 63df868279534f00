/*
 * Shows the buses running on one line and direction ahead of the rider's waiting stop, with
 * pull-to-refresh. onCreate reads the line, direction, line summary, station list and waiting
 * index from the intent, fills the header, shows a loading dialog and starts GetBusInfoTask. The
 * task fetches the bus list off the main thread, copies it into the shared buses list in
 * onPostExecute and sends message 0 to mHandler. mHandler creates BusesAdapter on the first result
 * and only notifies it afterwards, and the adapter turns each bus's counters into text using
 * lineList.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 途经车辆
 */
@SuppressLint("HandlerLeak")
public class SmartBusesInfoActivity extends BaseActivity {
	private Context context;
	private TextView topTitle;
	private TextView toMapTitle;
	
	private TextView stationNameTv;
	private TextView lineInfoTv;
	
	private LayoutInflater mInflater;
	
	private String lineNo;
	private String lineName;
	private String isUpDown;
	/**
	 * One-based position of the waiting stop, matched against LABEL_NO in lineList and sent to the
	 * server as a string.
	 */
	private int waitPos;
	private Map<String, Object> line;
	
	private TextView emptyTv;
	private PullToRefreshListView busList;
	private BusesAdapter busesAdapter;
	/**
	 * Written only in GetBusInfoTask.onPostExecute on the main thread and read by BusesAdapter; it
	 * stays null until the first successful fetch, so the adapter reports zero rows until then.
	 */
	private List<Map<String, Object>> buses = null;
	/**
	 * Stations of the line parsed from stationsInfo, each map carrying LABEL_NO and STATION_NAME;
	 * every station name on this screen comes from here.
	 */
	private List<Map<String, Object>> lineList  = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_smart_bus_buses_info);
		
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		lineNo = this.getIntent().getStringExtra("lineNo");
		lineName = this.getIntent().getStringExtra("lineName");
		isUpDown = this.getIntent().getStringExtra("isUpDown");
		line = JSONUtil.readJsonMapObject(this.getIntent().getStringExtra("lineInfo"));
		lineList = JSONUtil.readJsonListMapObject(this.getIntent().getStringExtra("stationsInfo"));
		// The intent index is zero-based, so index 0 (also the default when absent) becomes
		// waitPos 1, which the adapter shows as waiting for departure.
		waitPos = this.getIntent().getIntExtra("waitPos", 0) + 1;	
		
		initView();
		
		// The dialog is dismissed in mHandler only when the first non-null result creates the
		// adapter.
		startLoadingDialog(context, null);
		//后台查找公交车信息
		new GetBusInfoTask().execute(lineNo, isUpDown);
	}
	
	private void initView(){
		topTitle = (TextView) findViewById(R.id.centerTitle);
		toMapTitle = (TextView) findViewById(R.id.shareButton);
		stationNameTv =  (TextView) findViewById(R.id.station_name);
		lineInfoTv = (TextView) findViewById(R.id.line_info);
		emptyTv = (TextView) findViewById(R.id.empty);
		busList = (PullToRefreshListView) findViewById(R.id.buses_list);
		
		topTitle.setText(lineName);
		toMapTitle.setVisibility(View.GONE);
		stationNameTv.setText(getWaitStationName(waitPos, lineList));
		lineInfoTv.setText(StringHelper.convertToString(line.get("LINE_STATION_FIRST"))
				+ " > "
				+ StringHelper.convertToString(line.get("LINE_STATION_LAST")));
		
		busList.setEmptyView(emptyTv);
		// Each pull starts a new task, since an AsyncTask instance can execute only once; the
		// indicator is closed in onPostExecute.
		busList.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetBusInfoTask().execute(lineNo, isUpDown);
			}
		});
	}
	
	class BusesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buses == null ? 0 : buses.size();
		}

		@Override
		public Object getItem(int position) {
			return buses == null ? null : buses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			Map<String, Object> map = buses.get(position);
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.smart_bus_buses_item_layout, null);
				holder = new HolderView();
				holder.busNum = (TextView) convertView.findViewById(R.id.bus_number);
				holder.busSpeed = (TextView) convertView.findViewById(R.id.bus_speed);
				holder.busInfo = (TextView) convertView.findViewById(R.id.bus_info);
				holder.busDistance = (TextView) convertView.findViewById(R.id.bus_distance);
				convertView.setTag(holder);
			}else{
				holder = (HolderView) convertView.getTag();
			}
			
			holder.busNum.setText("车辆自编号:"+StringHelper.convertToString(map.get("BUS_NO")));
			holder.busSpeed.setText(StringHelper.convertToString(map.get("BUS_VELOCITY")) + " km/h");
			
			// The sign of BUS_IS_STATION separates a bus at a station (positive) from one that has
			// passed it (negative). Traced: D 0 gives arrived; D 1 with -4 gives about to arrive;
			// D 3 with 5 gives 3 stops away; D 3 with -5 gives 2 stops away; a zero flag with
			// positive D, or a negative D, leaves the text empty.
			int d = StringHelper.convertToInt(map.get("D"));
			int station = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
			String busInfo = "";
			if(d == 0){
				busInfo = "已到站";
			}else if(d > 0){
				if(d == 1 && station < 0) busInfo = "即将到站";
				else if(station > 0) busInfo = "距离" + d + "站";
				else if(station < 0) busInfo = "距离" + (d-1) + "站";
			}
			holder.busInfo.setText(busInfo);
			
			// With waitPos 1 every row shows waiting for departure; otherwise the station named by
			// the absolute value of BUS_IS_STATION is prefixed with arrived at when positive and
			// passed when zero or negative.
			if(waitPos == 1){
				holder.busDistance.setText("等待发车");
			}else if(station > 0){
				holder.busDistance.setText("已到达"+getWaitStationName(station, lineList));
			}else{
				holder.busDistance.setText("已过"+getWaitStationName(station, lineList));
			}
			return convertView;
		}
		
		private class HolderView {
			/** 车辆自编号 */
			private TextView busNum;
			/** 车辆时速 */
			private TextView busSpeed;
			/** 车辆信息: 距离/到站 */
			private TextView busInfo;
			/** 车辆位置: 已到/已过 */
			private TextView busDistance;
		}
	}
	
	/**
	 * 根据标号获取站点名称
	 */
	private String getWaitStationName(int pos, List<Map<String, Object>> list){
		// Negative labels are folded to positive, so -5 and 5 both match LABEL_NO 5; the first
		// match wins and a miss returns the no-information text.
		pos = Math.abs(pos);
		for (Map<String, Object> map : list) {
			if(StringHelper.convertToInt(map.get("LABEL_NO")) == pos)
				return StringHelper.convertToString(map.get("STATION_NAME"));
		}
		return "暂无信息";
	}
	
	/**
	 * Takes the line number and direction as its two parameters and yields the server's
	 * bus_info_list, or null on any failure.
	 */
	class GetBusInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>>{
		private String lineNo;
		private String isUpDown;
		
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetBusInfoTask", "doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> result = null;
			// These fields shadow the activity's fields of the same names and are only set here,
			// from the execute arguments.
			lineNo = params[0];
			isUpDown = params[1];

			try {
				Map<String, Object> map = api.getBusListBeforeWait(getUserId_2(), 
						getUserAccount(), lineNo, isUpDown, String.valueOf(waitPos));
				String resStr = StringHelper.convertToString(map.get("res_code"));
				// Only res_code "0" counts as success; any other code logs res_msg and yields
				// null, as does any exception, including one from a missing body.
				if(StringUtils.isNotBlank(resStr) && "0".equals(resStr)){
					Map<String,Object> body =  (Map<String, Object>) map.get("body");
					result = (List<Map<String, Object>>) body.get("bus_info_list");
				}else{
					Log.e("GetLineInfoTask", StringHelper.convertToString(map.get("res_msg")));
					result = null;
				}
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// The refresh indicator closes 1.5 seconds later whether or not the fetch succeeded.
			handler.postDelayed(new Runnable() {
				public void run() {
					busList.onRefreshComplete();
				}
			},1500);
			
			// A null result leaves buses untouched, so the previous rows stay visible.
			if(result != null){
				//保存查询到的车辆信息
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("bus_info_list", result.toString());
				
				savaInitParams(maps);
				// Cleared and refilled in place; the list is created only on the first success.
				if(buses == null) buses = new ArrayList<Map<String,Object>>();
				else buses.clear();
				buses.addAll(result);
				
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The first successful load attaches the adapter and closes the loading dialog;
				// later loads only notify it.
				if (busesAdapter == null) {
					dismissLoadingDialog();

					busesAdapter = new BusesAdapter();
					busList.setAdapter(busesAdapter);
				}else{
					busesAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Needed because the dialog is otherwise dismissed only after a successful first fetch.
		stopLoadingDialog();
	}
	
}
