/*
 * Shows one bus line's stations in a horizontal list, lets the user switch between the up
 * direction (code "1") and the down direction (code "0"), and marks a station to wait at. Three
 * AsyncTasks call IcityDataApi: GetLinesListTask fetches each direction's summary (end stations
 * and first/last times), GetLineInfoTask fetches a direction's stations, and GetBusInfoTask
 * fetches its buses. GetBusInfoTimerTask repeats the bus request every five seconds. Task results
 * are stored in shared fields, and most view updates go through mHandler messages. The boolean
 * isUpDown names the direction on screen, and the views set up in initView must exist before
 * either direction switch runs.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 普通公交
 */
@SuppressLint("HandlerLeak")
public class BusLineInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SmartBusActivity";
	/**
	 * Serves as both the first delay and the repeat period of bus polling, in milliseconds.
	 */
	private static final int TIMER_TIME = 5000;
	/**
	 * These are the what codes for mHandler; the value 6 is used literally further down to close
	 * the progress dialog.
	 */
	private static final int MSG_SET_UP_LINE = 0;
	private static final int MSG_SET_DOWN_LINE = 1;
	private static final int MSG_SHOW_DIALOG = 2;
	private static final int MSG_SET_TIME = 3;
	private static final int MSG_REFRESH_ADAPTER = 4;
	private static final int MSG_REFRESH_LIST = 5;

	private Context context;
	/**
	 * Holds the first summary entry of each direction from GetLinesListTask, with its end stations
	 * and first/last times; it stays null until that task succeeds.
	 */
	private Map<String,Object> upLine = null;
	private Map<String,Object> downLine = null;
	/**
	 * Holds the station list of each direction from GetLineInfoTask; null means not yet loaded,
	 * which makes a direction switch fetch it.
	 */
	private List<Map<String,Object>> upList = null;
	private List<Map<String, Object>> downList = null;
	/**
	 * Holds the latest buses from GetBusInfoTask and is replaced on each successful poll.
	 */
	private List<Map<String, Object>> busList = null;
	private BusStationAdapter busStationAdapter = null;

	private ProgressDialog progressDialog;

	private HorizontalListView busListView;
	private TextView topTitle;
	private TextView toMapTitle;
	private TextView busTime;
	private TextView upStartStation;
	private TextView upEndStation;
	private TextView downStartStation;
	private TextView downEndStation;
	private TextView waitStation;
	private TextView nearBus;
	private LinearLayout upLineLayout;
	private LinearLayout downLineLayout;

	/**
	 * True while the up direction (code "1") is shown; onCreate sets it to the opposite of the
	 * wanted direction so that the switch methods take their switching branch.
	 */
	private boolean isUpDown = true;
	/**
	 * Index of the chosen waiting station in the shown list, or -1 for none; it is reset on each
	 * direction switch.
	 */
	private int waitPos = -1;
	private String lineNo = "";
	private String lineName="";
	private String lineUpDown="";
	private String stationName="";

	/**
	 * A single Timer is kept for the activity's life, and each direction switch schedules a fresh
	 * GetBusInfoTimerTask on it.
	 */
	private Timer timer = new Timer();
	private GetBusInfoTimerTask timerTask = null;
	
	/**
	 * The handler is created on the main thread, so messages sent from doInBackground are handled
	 * there and may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_UP_LINE:
				if(upLine != null){
					upStartStation.setText("始:" + StringHelper.convertToString(upLine.get("LINE_STATION_FIRST")));
					upEndStation.setText("终:" + StringHelper.convertToString(upLine.get("LINE_STATION_LAST")));
				}
				break;
			case MSG_SET_DOWN_LINE:
				if(downLine != null){
					downStartStation.setText("始:" + StringHelper.convertToString(downLine.get("LINE_STATION_FIRST")));
					downEndStation.setText("终:" + StringHelper.convertToString(downLine.get("LINE_STATION_LAST")));
				}
				break;
			case MSG_SHOW_DIALOG:
				showProgressDialog();
				break;
			case MSG_SET_TIME:
				// The time line always follows the shown direction, whichever task sent the
				// message.
				if(isUpDown){
					busTime.setText(getBusTime(upLine));
				}else{
					busTime.setText(getBusTime(downLine));
				}
				break;
				
			// Rebuilds the adapter for the shown direction with the current buses and waitPos,
			// then closes the dialog.
			case MSG_REFRESH_ADAPTER:
				if(busStationAdapter != null){
					busStationAdapter.notifyDataSetInvalidated();
				}else{
					
					// This runs only on the first build: the station name from the intent becomes
					// the waiting station, and its index in the shown list is looked up, giving -1
					// if it is absent.
					if(!StringUtils.isEmpty(stationName)){
						waitStation.setText(stationName);
						if(isUpDown){
							waitPos = getPositionByName(stationName, upList);
						}else{
							waitPos = getPositionByName(stationName, downList);
						}
					}
				}
				
				// A new adapter replaces the old one on every refresh, which is how a direction
				// switch gets its new list on screen.
				if(isUpDown){
					busStationAdapter = new BusStationAdapter(context, upList,busList,"0");
				}else{
					busStationAdapter = new BusStationAdapter(context, downList, busList,"0");
				}
				busStationAdapter.setWaitPos(waitPos);
				busListView.setAdapter(busStationAdapter);
				closeProgressDialog();
				break;
				
			case MSG_REFRESH_LIST:
				if(busStationAdapter != null){
					busStationAdapter.notifyDataSetChanged();
				}
				break;
				
			// GetLineInfoTask sends this when it gets no stations, only to close the dialog.
			case 6:
				closeProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bus_line_info);
		context = this;
		
		// These are intent extras; isUpDown arrives here as a string code, "1" for up and "0" for
		// down.
		lineNo=this.getIntent().getStringExtra("lineNo");
		lineName=this.getIntent().getStringExtra("lineName");
		lineUpDown=this.getIntent().getStringExtra("isUpDown");
		stationName=this.getIntent().getStringExtra("stationName");
		// Summaries for both directions are requested at once, and their onPostExecute runs on the
		// main thread after onCreate returns, when the views exist.
		new GetLinesListTask().execute(lineNo,"1");
		new GetLinesListTask().execute(lineNo,"0");
		// initView must run before the switch calls below, because those recolour its layouts.
		initView();
		Log.e(TAG, "--------lineUpDown" + lineUpDown);
		// For example, extra "1" sets isUpDown to false, so getUpLineStations sees a switch and
		// loads direction "1"; "0" does the same for down. An empty or missing extra opens the up
		// direction, and any other value loads nothing and leaves isUpDown true.
		if(!StringUtils.isEmpty(lineUpDown)){
			if("1".equals(lineUpDown)){
				isUpDown=false;
				getUpLineStations();
			}else if("0".equals(lineUpDown)){
				isUpDown=true;
				getDownLineStations();
			}
			
		}else{
			isUpDown=false;
			getUpLineStations();
		}
	}
	

	private void initView() {
		busListView = (HorizontalListView) findViewById(R.id.bus_listView);
		topTitle = (TextView)findViewById(R.id.centerTitle);
		toMapTitle = (TextView)findViewById(R.id.shareButton);
		busTime = (TextView)findViewById(R.id.bus_time);
		upStartStation = (TextView)findViewById(R.id.up_start_station);
		upEndStation = (TextView)findViewById(R.id.up_end_station);
		downStartStation = (TextView)findViewById(R.id.down_start_station);
		downEndStation = (TextView)findViewById(R.id.down_end_station);
		waitStation = (TextView)findViewById(R.id.wait_station);
		nearBus = (TextView)findViewById(R.id.near_bus);
		upLineLayout = (LinearLayout)findViewById(R.id.up_line);
		downLineLayout = (LinearLayout)findViewById(R.id.down_line);
		
		upLineLayout.setOnClickListener(this);
		downLineLayout.setOnClickListener(this);
		toMapTitle.setOnClickListener(this);
		
		topTitle.setText(lineName);
		toMapTitle.setText(getResources().getString(R.string.to_map_txt));
		
		// Tapping a station makes it the waiting station; a tap on the station already chosen does
		// nothing, and taps before the list has loaded are ignored.
		busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String,Object> map = null;
				if(isUpDown){
					if(upList == null){
						return;
					}
					map = upList.get(position);
				}else{
					if(downList == null){
						return;
					}
					map = downList.get(position);
				}

				if(waitPos != position){
					waitPos = position;
					waitStation.setText(StringHelper.convertToString(map.get("STATION_NAME")));
					busStationAdapter.setWaitPos(position);
					busStationAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so callers create a new one; the Timer
	 * itself keeps running.
	 */
	private void stopTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Switches to the up direction: it recolours both layouts, resets waitPos, shows cached
	 * stations or fetches them, fetches buses once right away and restarts polling. If up is
	 * already shown, it only fetches buses.
	 */
	private void getUpLineStations() {
		
		Resources res = context.getResources();
		if(!isUpDown){
			downLineLayout.setBackgroundColor(res.getColor(R.color.white));
			downStartStation.setTextColor(res.getColor(R.color.TextColorGray));
			downEndStation.setTextColor(res.getColor(R.color.TextColorGray));

			upLineLayout.setBackgroundColor(res.getColor(R.color.dimyellow));
			upStartStation.setTextColor(res.getColor(R.color.TextColorBlack));
			upEndStation.setTextColor(res.getColor(R.color.TextColorBlack));
			
			isUpDown = true;
			mHandler.sendEmptyMessage(MSG_SET_TIME);
			waitPos = -1;
			if(upList == null){
				new GetLineInfoTask().execute(lineNo,"1");
			}else{
				// With stations already cached, the adapter is rebuilt without a new request.
				mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
			}
			
			new GetBusInfoTask().execute(lineNo,"1");
			stopTimerTask();
			
			timerTask = new GetBusInfoTimerTask();//每5秒线路信息
			timer.schedule(timerTask, TIMER_TIME, TIMER_TIME);
		}else{
			new GetBusInfoTask().execute(lineNo,"1");
		}
	}
	

	/**
	 * Works like getUpLineStations but for code "0", except that when down is already shown it
	 * re-requests the station list rather than the buses.
	 */
	private void getDownLineStations() {
		Resources res = context.getResources();
		if(isUpDown){
			upLineLayout.setBackgroundColor(res.getColor(R.color.white));
			upStartStation.setTextColor(res.getColor(R.color.TextColorGray));
			upEndStation.setTextColor(res.getColor(R.color.TextColorGray));
			
			downLineLayout.setBackgroundColor(res.getColor(R.color.dimyellow));
			downStartStation.setTextColor(res.getColor(R.color.TextColorBlack));
			downEndStation.setTextColor(res.getColor(R.color.TextColorBlack));
			
			isUpDown = false;
			mHandler.sendEmptyMessage(MSG_SET_TIME);
			waitPos = -1;
			if(downList == null){
				new GetLineInfoTask().execute(lineNo,"0");
			}else{
				mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
			}
			
			new GetBusInfoTask().execute(lineNo,"0");
			stopTimerTask();
			
			timerTask = new GetBusInfoTimerTask();//每5秒线路信息
			timer.schedule(timerTask, TIMER_TIME, TIMER_TIME);
		}else{
			new GetLineInfoTask().execute(lineNo,"0");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.shareButton:
				Intent intent = new Intent();
				intent.setClass(context, SmartBusAMapActivity.class);
				intent.putExtra("lineNo", lineNo);
				intent.putExtra("lineName", lineName);
				// The map screen receives the direction as a boolean extra, unlike the string code
				// this activity reads.
				intent.putExtra("isUpDown", isUpDown);

				startActivity(intent);
				
				break;
				
			case R.id.up_line:
				getUpLineStations();
				break;
				
			case R.id.down_line:
				getDownLineStations();
				break;
		}
	}
	
	/**
	 * Fetches one direction's line summary, taking the line number and the direction code as
	 * params. The task's own lineNo and isUpDown fields shadow the activity's, so inside it
	 * isUpDown is the string code.
	 */
	class GetLinesListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo;
		private String isUpDown;
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetLinesListTask", "doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);

			// The dialog is shown through the handler because this code runs off the main thread.
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> result = null;
			lineNo = params[0];
			isUpDown = params[1];

			try {
				Map<String, Object> resultMap = api.getBusLinesList(getUserId_2(), getUserAccount(), lineNo, isUpDown);
				String res_code = StringHelper.convertToString(resultMap.get("res_code"));
				
				// A res_code of "0" marks success; any other code, or an exception, leaves the
				// result null.
				if (StringUtils.isNotBlank(res_code) && "0".equals(res_code)) {
					result = (List<Map<String, Object>>)resultMap.get("bus_line_list");
				} else {
					Log.e("GetLinesListTask", StringHelper.convertToString(resultMap.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			
			if (result != null) {
				
				System.out.println("onPostExecute:result:"+result);
				
				// The raw list is saved as text through savaInitParams before it is used.
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("bus_line_list", result.toString());
				savaInitParams(maps);
				// Only the first entry is kept as the direction's summary, and an empty list
				// changes nothing.
				if (result.size() > 0) {
					if("1".equals(isUpDown)){
						upLine = result.get(0);
						mHandler.sendEmptyMessage(MSG_SET_UP_LINE);
					}else if("0".equals(isUpDown)){
						downLine = result.get(0);
						mHandler.sendEmptyMessage(MSG_SET_DOWN_LINE);
					}
					
					mHandler.sendEmptyMessage(MSG_SET_TIME);
				}
			}
		}	
	}
	
	/**
	 * Fetches one direction's stations from line_info_list, using the line number and direction
	 * code as params. It stores them as upList or downList and triggers an adapter rebuild, with
	 * the progress dialog shown while it runs.
	 */
	class GetLineInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo;
		private String isUpDown;

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetLineInfoTask", "doInBackground...lineNo:" + lineNo+" isUpDown:"+isUpDown);
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> result = null;
			lineNo = params[0];
			isUpDown = params[1];
			try {
				Map<String, Object> resultMap = api.getBusLineInfo(getUserId_2(), getUserAccount(), lineNo, isUpDown);
				String res_code = StringHelper.convertToString(resultMap.get("res_code"));
				
				if (StringUtils.isNotBlank(res_code) && "0".equals(res_code)) {
					result = (List<Map<String, Object>>) resultMap.get("line_info_list");
				} else {
					Log.e("GetLineInfoTask", StringHelper.convertToString(resultMap.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);

			if (result != null) {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("line_info_list", result.toString());
				savaInitParams(maps);
				
				if("1".equals(isUpDown)){
					if(upList == null){
						upList = new ArrayList<Map<String, Object>>();
					}else{
						upList.clear();
					}
					
					// The result list itself becomes upList, replacing whatever list was created
					// or cleared just above.
					upList = result;
				}else if("0".equals(isUpDown)){
					
					if(downList == null){
						downList = new ArrayList<Map<String, Object>>();
					}else{
						downList.clear();
					}
					
					downList = result;
				}
				
				// An empty list only closes the dialog; a null result also shows a toast saying
				// the line has no info.
				if (result.size() > 0) {
					mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
				} else {
					mHandler.sendEmptyMessage(6);
				}
			} else {
				Toast.makeText(context, "暂无该线路信息", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(6);
			}
		}
	}
	
	/**
	 * Fetches one direction's buses from bus_info_list. Unlike the other tasks it shows no dialog,
	 * so polling every five seconds runs quietly, and a null result keeps the previous buses.
	 */
	class GetBusInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo;
		private String isUpDown;

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetBusInfoTask", "doInBackground...lineNo:" + lineNo+" isUpDown:"+isUpDown);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> result = null;

			lineNo = params[0];
			isUpDown = params[1];

			try {
				Map<String, Object> resultMap = api.getBusList(getUserId_2(), getUserAccount(), lineNo, isUpDown);
				String res_code = StringHelper.convertToString(resultMap.get("res_code"));
				
				if (StringUtils.isNotBlank(res_code) && "0".equals(res_code)) {
					result = (List<Map<String, Object>>)resultMap.get("bus_info_list");
				} else {
					Log.e("GetLineInfoTask", StringHelper.convertToString(resultMap.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			
			if (result != null) {
				
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("bus_info_list", result.toString());
				savaInitParams(maps);
				if(busList == null){
					busList = new ArrayList<Map<String, Object>>();
				}else{
					busList.clear();
				}
				busList = result;
				
				// An empty list also reaches the adapter, so no bus of an earlier poll stays shown.
				if(busStationAdapter != null){
					busStationAdapter.setBuses(busList,"0");
				}
				mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				
			}
		}
	}
	
	/**
	 * Does a linear search for the first station whose STATION_NAME equals stationName; for
	 * example, names [A, B, C] with "B" give 1, and "D" gives -1. Both stationName and lineList
	 * must be non-null.
	 */
	private int getPositionByName(String stationName,List<Map<String, Object>> lineList){
		int pos = 0;
		boolean flag = false;
		for(int i=0;i<lineList.size();i++){
			Object staName = lineList.get(i).get("STATION_NAME");
			if(stationName.equals(staName)){
				pos = i;
				flag = true;
				break;
			}
		}
		
		if(!flag){
			pos = -1;
		}
		
		return pos;
	}
	
	/**
	 * The dialog is created once and then reused; it is cancelable, so the user can dismiss it
	 * while a request runs.
	 */
	private void showProgressDialog(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("正在查询请稍后...");
			
			progressDialog.show();
		}else if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	private void closeProgressDialog(){
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Builds the first/last bus time line; for example, times 06:00 and 22:00 give "首末班 06:00 -
	 * 22:00". A null map, as before the summary arrives, gives the no-data text.
	 */
	private String getBusTime(Map<String,Object> map){
		String tips = "";
		if(map == null){
			tips = "首末班 暂无数据";
		}else{
			tips = "首末班 " + StringHelper.convertToString(map.get("LINE_FIRST_TIME")) + " - " + StringHelper.convertToString(map.get("LINE_LAST_TIME"));
		}
		return tips;
	}
	
	@Override
	protected void onDestroy() {
		// Polling stops before the activity goes away: first the task, then the Timer's thread.
		stopTimerTask();
		timer.cancel();
		timer = null;
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the Timer's own thread and reads isUpDown on each tick, so every poll asks for the
	 * direction shown at that moment.
	 */
	class GetBusInfoTimerTask extends TimerTask {
		@Override
		public void run() {
			if(isUpDown){
				new GetBusInfoTask().execute(lineNo,"1");
			}else{
				new GetBusInfoTask().execute(lineNo,"0");
			}
		}
	}
	
}
