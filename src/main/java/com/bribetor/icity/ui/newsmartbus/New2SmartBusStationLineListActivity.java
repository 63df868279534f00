/*
 * Shows the bus lines that serve one station and keeps each line's next-bus arrival text current
 * by polling every few seconds. onCreate parses the station JSON from the intent and starts
 * GetStaionsNameListTask; its onPostExecute replaces the shared lines list, builds the stationInfo
 * text for the map screen, then posts message 0 so the handler binds the adapter and, while
 * resumed, starts the polling Runnable. Each polling round launches one GetBusArriveTask per line,
 * counted by pendingArriveTasks, and a task that gets data writes label_no and arrive_time back
 * into its row's map before refreshing the adapter. onPause and onDestroy remove the Runnable, and
 * onResume restarts it once lines exist.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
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

//站点线路列表
@SuppressLint("HandlerLeak")
public class New2SmartBusStationLineListActivity extends BaseActivity {
	private static final String TAG = "BusLineListActivity";
	/**
	 * Request code used when opening a line's detail screen; onActivityResult ignores every
	 * result.
	 */
	private static final int REQUEST_LINEINFO = 1;
	private static final int RETURN_FROM_LINEINFO = 1001;
	private LayoutInflater mInflater;
	private BaseActivity context;

	private Map<String, String> stationInfoMap;
	private String stationName = "";
	private String stationLng;
	private String stationLat;
	private String stationInfo = "";
	private TextView topTitle, toMap, listTitle;
	private ListView lineList;
	private LinesAdapter linesAdapter;
	/**
	 * Row list shared by the adapter, the polling Runnable and every GetBusArriveTask, which
	 * address rows by index; the station query replaces the whole list.
	 */
	private List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
	/**
	 * Delay between polling rounds in milliseconds, so arrival data is requested at most every 3
	 * seconds.
	 */
	private static final int MAX_GET_BUS_INTERVAL_TIME = 3000;
	/**
	 * Gates the polling start in handler message 0, so a station query finishing while paused
	 * doesn't start polling; onResume starts it instead.
	 */
	private boolean mResumed;
	/**
	 * Number of arrival tasks started but not yet finished: newTask increments it and
	 * GetBusArriveTask.onPostExecute decrements it, so a new round starts only at zero and rounds
	 * never overlap.
	 */
	private int pendingArriveTasks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before content is added to the window, so it precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_station_line_list);
		this.context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//获得键值对的地图--
		stationInfoMap = JSONUtil.readJsonMap(getIntent().getStringExtra("stationInfo"));
		// The same map later supplies STATION_LNG and STATION_LAT to every arrival request and
		// arrival-time calculation.
		stationName = stationInfoMap.get("STATION_NAME");
		initView();
		Log.e(TAG, "----" + Cache.LOCATION_LATITUDE + "  " + Cache.LOCATION_LONGITUDE);
		// The station query drives everything else: its result fills the list and triggers
		// polling.
		new GetStaionsNameListTask().execute(new String[] { stationName });
	}

	private void initView() {

		topTitle = (TextView) findViewById(R.id.centerTitle);
		toMap = (TextView) findViewById(R.id.shareButton);// 到地图
		listTitle = (TextView) findViewById(R.id.line_list_title);
		lineList = (ListView) findViewById(R.id.line_list);
		 
		
		topTitle.setText(stationName + "站");
		toMap.setText(getResources().getString(R.string.station_postion_map_txt));
		
		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes the current lines list; line number, name and
				// direction go to the line detail screen with this station's name.
				Map<String, Object> map = lines.get(position);
				Intent intent = new Intent();
				intent.putExtra("lineNo", StringHelper.convertToString(map.get("LINE_NO")));
				intent.putExtra("lineName", StringHelper.convertToString(map.get("LINE_NAME")));
				intent.putExtra("isUpDown", StringHelper.convertToString(map.get("LINE_IS_UPDOWN")));
				intent.putExtra("stationName", stationName);
				intent.setClass(context, New2SmartBusLineInfoActivity.class);
				startActivityForResult(intent, REQUEST_LINEINFO);
			}

		});
		
		
		// The map screen receives stationInfo, which stays empty until a station query succeeds.
		toMap.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, New2SmartBusStationAMapActivity.class);
				intent.putExtra("stationInfo", stationInfo);
				intent.putExtra("stationName",stationName);
				startActivity(intent);
			}
		});

	}

	class GetStaionsNameListTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetStaionsNameListTask", "doInBackground..." + params[0]);
			// Message 1 shows the loading dialog on the main thread, since doInBackground runs on
			// a worker thread.
			mHandler.sendEmptyMessage(1);
			IcityDataApi api = new IcityDataApi();
			// This local list shadows the activity's field; the field is only replaced in
			// onPostExecute on the main thread.
			List<Map<String, Object>> lines = null;
			String stationName = params[0];
			try {
				// 根據站点名称来获取站点相关的线路信息
				Map<String, Object> result = api.getLinesListByStation(getUserId_2(),getUserAccount(), stationName);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				// Only a res_code of exactly "0" counts as success; any other code, or an
				// exception such as a missing body, yields null.
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					Map<String, Object> body = (Map<String, Object>) result.get("body");
					lines = (List<Map<String, Object>>) body.get("bus_lines_list");
				} else {
					Log.e("GetStaionsNameListTask", StringHelper.convertToString(result.get("res_msg")));
					lines = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				lines = null;
			}
			return lines;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// The old rows are cleared before checking the result, so a failed query leaves an
			// empty list and the title shows zero lines.
			if (New2SmartBusStationLineListActivity.this.lines == null) {
				New2SmartBusStationLineListActivity.this.lines = new ArrayList<Map<String, Object>>();
			} else {
				New2SmartBusStationLineListActivity.this.lines.clear();
			}
			if (result != null) {

				// 缓存中存放bus_lines_list
				Map<String, String> initparams = new HashMap<String, String>();
				// The raw list is cached as its toString() text under the key bus_lines_list.
				initparams.put("bus_lines_list", result.toString());
				savaInitParams(initparams);

				// The field now points at the returned list itself, so later puts of arrive_time
				// and label_no change these same maps.
				New2SmartBusStationLineListActivity.this.lines = result;
				stationInfo = "";
				// Builds stationInfo from distinct line names, each preceded by a space, with a
				// newline after every fifth new name. Names A to F give " A B C D E\n F". The
				// check compares whole names already added.
				List<String> seenNames = new ArrayList<String>();
				for (int i = 0, cat = 0; i < lines.size(); i++) {
					Map<String, Object> cata = lines.get(i);
					// Despite its name, this local holds a line name and shadows the stationName
					// field.
					String stationName = StringHelper.convertToString(cata.get("LINE_NAME"));
					if (!seenNames.contains(stationName)) {
						seenNames.add(stationName);
						stationInfo += " " + StringHelper.convertToString(cata.get("LINE_NAME"));
						cat++;
						if (cat != 0 && cat % 5 == 0) {
							stationInfo += "\n";
						}

					}

				}
				
			} else {
				
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Posted on success and failure alike, so the dialog always closes and the adapter is
			// bound or refreshed.
			mHandler.sendEmptyMessage(0);
		}

	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				dismissLoadingDialog();
				// The title text is formatted with the current row count.
				listTitle.setText(context.getResources().getString(R.string.bus_line_list_txt, New2SmartBusStationLineListActivity.this.lines.size()));
				// The adapter is created once on the first result; later results only notify it.
				if (New2SmartBusStationLineListActivity.this.linesAdapter == null) {
					New2SmartBusStationLineListActivity.this.linesAdapter = new LinesAdapter();
					New2SmartBusStationLineListActivity.this.lineList.setAdapter(New2SmartBusStationLineListActivity.this.linesAdapter);
				} else {
					New2SmartBusStationLineListActivity.this.linesAdapter.notifyDataSetChanged();
				}
				if (mResumed) {
					startGetBusTask(); // 开始定时获取线路的到达信息
				}
				break;
			case 1:
				startLoadingDialog(context, null);
				break;
			}
		}
	};
	/**
	 * Each run starts one GetBusArriveTask per line once the previous round has finished, then
	 * schedules itself again after MAX_GET_BUS_INTERVAL_TIME. An exception skips the postDelayed
	 * call and ends the cycle until startGetBusTask runs again.
	 */
	Runnable task = new Runnable() {
		public void run() {
			try {
				// With 4 lines a round starts 4 tasks and the counter becomes 4; if only 3 have
				// returned 3000 ms later, the counter is 1, so that round starts nothing and just
				// reschedules.
				if (pendingArriveTasks == 0) {
					for (int i = 0; i < lines.size(); i++){
						newTask(lines.get(i), i);
						Log.e("New2SmartBusStationLineListActivity", "i = " + i);
					}
				}
				mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void startGetBusTask() {
		Log.e("New2SmartBusStationLineListActivity", "startGetBusTask---------");
		// With no rows nothing is scheduled; removing callbacks first keeps a single chain running
		// when both onResume and message 0 call this.
		if (lines.size() > 0) {
			mHandler.removeCallbacks(task);
			mHandler.postDelayed(task, 0);
		}
	}

	private void newTask(Map<String, Object> map, int position) {
		String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
		String first_station = StringHelper.convertToString(map.get("LINE_STATION_FIRST"));
		String last_station = StringHelper.convertToString(map.get("LINE_STATION_LAST"));
		String label_no = StringHelper.convertToString(map.get("label_no"));
		// GetBusArriveTask reads these strings by index, so their order must match; position goes
		// as text and is parsed back to an int, and label_no may be one an earlier round stored.
		new GetBusArriveTask().execute(new String[] { lineNo, isUpDown, stationName, first_station, last_station, label_no, position + "" });
		pendingArriveTasks++;
	}

	/**
	 * The fields keep this task's parameters so onPostExecute knows which row to update.
	 */
	class GetBusArriveTask extends AsyncTask<String, Void, Map<String, Object>> {

		private String line_no;
		private String is_up_down;
		private String station_name;
		private String label_no;
		private String first_station;
		private String last_station;
		private int postion;
		private String new_label_no;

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
				// 站点中心点的位置
				 String stationlng = stationInfoMap.get("STATION_LNG").toString();
				 String stationlat = stationInfoMap.get("STATION_LAT").toString();

				// 获得站点到达数据信息
				Map<String, Object> result = api.getLatestBusInfo(line_no, is_up_down, station_name, first_station, last_station, label_no, stationlat, stationlng);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					Map<String, Object> body = (Map<String, Object>) result.get("body");
					// Kept on the task and written into the row in onPostExecute, so the next
					// round sends the server's latest label_no back.
					new_label_no = StringHelper.convertToString(body.get("label_no"));
					data = (Map<String, Object>) body.get("data");
				} else {
					Log.e("GetBusArriveTask", StringHelper.convertToString(result.get("res_msg")));
					data = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
			return data;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Decremented before any other work, so a failed request never blocks later rounds.
			pendingArriveTasks--;
			if (new_label_no != null) {
				// The row is found by the position captured at launch, as an index into the list
				// as it stands when the task finishes.
				New2SmartBusStationLineListActivity.this.lines.get(postion).put("label_no", new_label_no);
			}
			String busLng = "";
			String busLat = "";
			String busVelocity = "";
			// Both stay -1 for an empty data map, giving the text 等待发车; a null result writes
			// nothing and the row keeps its previous arrival text.
			int station = -1;
			int pos = -1;
			if (result != null) {
				if (result.size() > 0) {
					pos = StringHelper.convertToInt(result.get("SS"));
					station = StringHelper.convertToInt(result.get("BUS_IS_STATION"));
					busLat = result.get("BUS_LAT").toString();
					busLng = result.get("BUS_LNG").toString();
					busVelocity = result.get("BUS_VELOCITY").toString();
				}

				// 站点的中心店的位置
				String stationlng = stationInfoMap.get("STATION_LNG").toString();
				String stationlat = stationInfoMap.get("STATION_LAT").toString();
				
				// Station coordinates are read again here because the fields set in doInBackground
				// don't include them.
				String arriveTime = calculateBusArrivalTime(busLng, busLat, stationlng, stationlat, busVelocity, station, pos);
				New2SmartBusStationLineListActivity.this.lines.get(postion).put("arrive_time", arriveTime);

				New2SmartBusStationLineListActivity.this.linesAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	class LinesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list is shown as zero rows rather than failing.
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position outside the list instead of throwing.
			return lines != null && lines.size() > 0 && lines.size() > position ? lines.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = lines.get(position);
			LinesHolder holder;
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new2_smart_bus_station_lines_item_layout, null);
				holder.lineName = (TextView) convertView.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView.findViewById(R.id.lineInfo);
				holder.arrive_time = (TextView) convertView.findViewById(R.id.arrive_time);
				holder.typeImg = (ImageView) convertView.findViewById(R.id.type_img);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
			holder.lineInfo.setText("开往" + StringHelper.convertToString(map.get("LINE_STATION_LAST")));
			// Rows no arrival task has updated yet have no arrive_time and show the same waiting
			// text as a pos of -1.
			String arriveTime = StringHelper.convertToString(map.get("arrive_time"));
			if ("".equals(arriveTime)) {
				arriveTime = "等待发车";
			}
			holder.arrive_time.setText(arriveTime);
			return convertView;
		}

		// listView 中某项对应的所有，用来存储常规信息展示
		private class LinesHolder {
			private TextView lineName;
			private TextView lineInfo;
			private TextView arrive_time;
			private ImageView typeImg;
		}
	}

	// 计算到达时间
	private String calculateBusArrivalTime(String busLng, String busLat, String stationLng, String stationLat, String busSpeed, int station, int pos) {
		double busLngd = StringHelper.convertToDouble(busLng);
		double busLatd = StringHelper.convertToDouble(busLat);
		double stationLngd = StringHelper.convertToDouble(stationLng);
		double stationLatd = StringHelper.convertToDouble(stationLat);
		float busSpeedd = StringHelper.convertToFloat(busSpeed);
		String s;
		// pos of -1 means no bus data was returned, so no distance is computed.
		if (pos == -1) {
			s = "等待发车";
		} else {
			// Bus and station coordinates go through DistanceUtil.gps2Gaode and
			// DistanceUtil.baidu2Gaode before AMapUtils computes the straight-line distance in
			// metres, truncated to an int; speed is converted from km/h to m/s and passed through
			// getBusRightSpeed before DistanceUtil formats the time.
			LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
			LatLng StationLatLng = DistanceUtil.baidu2Gaode(context, stationLatd, stationLngd);
			double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);
			float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
			s = DistanceUtil.getBusArrivalTimeString((int) distence, rightSpeed);
		}
		return s;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog in case the station query is still running.
		context.stopLoadingDialog();
		// Stops the polling chain so no round is scheduled after destruction.
		mHandler.removeCallbacks(task);
	}

	@Override
	public void onPause() {
		super.onPause();
		mResumed = false;
		// Stops future rounds while paused; tasks already running still finish and update their
		// rows.
		mHandler.removeCallbacks(task);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// On the first resume the list is still empty, so polling is started by handler message 0
		// instead.
		if (lines != null && lines.size() > 0) {
			startGetBusTask();
		}
	}
}
