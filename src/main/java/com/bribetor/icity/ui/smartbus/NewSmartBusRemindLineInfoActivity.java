/*
 * Lists the stations of one bus line in one direction so the user can pick the stop for a
 * reminder. onCreate reads the line number, name and direction from the intent. It starts two
 * GetLinesListTask runs that fetch the first/last station summaries for both directions into
 * upLine and downLine, and one GetLineInfoTask for the current direction's stations. Background
 * results come back through onPostExecute and mHandler, which updates the header, refreshes the
 * adapter or hides the loading dialog. A tapped station opens the detail screen with request code
 * 1, and a result code of 1 from it is passed upward as this screen finishes.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewSmartBusRemindLineInfoActivity extends BaseActivity {
	private BaseActivity context;

	private TextView topTitle;
	private TextView shareBtn;

	private LayoutInflater mInflater;
	private TextView lineNameTextView;
	private TextView lineInfoTextView;
	private ListView stationsListView;
	private RelativeLayout lineDirSwitchBtn;
	private StationListAdapter stationListAdapter;
	private String lineNo;
	private String lineName;
	private String lineInfo;
	/**
	 * StationListAdapter keeps this same list object from construction, so GetLineInfoTask refills
	 * it in place rather than assigning a new list.
	 */
	private List<Map<String, Object>> lineStationsList = new ArrayList<Map<String, Object>>();
	/**
	 * "1" means upward and "0" downward. The intent value overwrites this default, and
	 * getUpLineStations/getDownLineStations set it again before each fetch.
	 */
	private String isUpDown = "1";
	private Map<String,Object> upLine = null, downLine = null;

	private int waitPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_smart_bus_remind_line_info);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lineNo = this.getIntent().getStringExtra("lineNo");
		lineName = this.getIntent().getStringExtra("lineName");
		// If the extra is absent this becomes null, and the check below then loads the downward
		// stations (getDownLineStations sets it to "0").
		isUpDown = this.getIntent().getStringExtra("isUpDown");
		initView();
		// Both directions' summaries are fetched up front, so after a direction switch the header
		// can be filled from upLine or downLine without another request.
		new GetLinesListTask().execute(new String[] { lineNo, "1" });
		new GetLinesListTask().execute(new String[] { lineNo, "0" });
			
		// 获取该线路下的上行方向的站点列表
		if ("1".equals(isUpDown)) {
			getUpLineStations();
		}else{
			getDownLineStations();
		}
		
	}

	/**
	 * Runs on the main thread. 0 sets the first/last header for the current direction, 4 refreshes
	 * the station list and hides the loading dialog, and 6 only hides the dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// If the summary for this direction has not arrived yet, nothing changes.
				// GetLinesListTask posts 0 again when it lands.
				if ("1".equals(isUpDown)) { 
					if(upLine != null){
						lineInfo = getLineInfo(upLine);
						lineInfoTextView.setText(lineInfo);
					}
				}else{
					if(downLine != null){
						lineInfo = getLineInfo(downLine);
						lineInfoTextView.setText(lineInfo);
					}
				}
				break;
			case 4: // 通知站点列表刷新
				NewSmartBusRemindLineInfoActivity.this.dismissLoadingDialog();
				stationListAdapter.notifyDataSetChanged();
				break;
			case 6:
				NewSmartBusRemindLineInfoActivity.this.dismissLoadingDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取该线路下的上行方向的站点列表
	 */
	private void getUpLineStations() {
		// The direction is set before the task runs, so the header update and later station clicks
		// use the new direction even while the list is still loading.
		isUpDown = "1";
		new GetLineInfoTask().execute(new String[] { lineNo, isUpDown });	
	}
	
	
	/**
	 * 获取该线路下的下行方向的站点列表
	 */
	private void getDownLineStations(){
		isUpDown = "0";
		new GetLineInfoTask().execute(new String[] { lineNo, isUpDown });
	}
	

	/**
	 * 初始化操作
	 */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		// This screen only picks a station, so the share button is hidden.
		topTitle.setText("请选择提醒站点");
		shareBtn.setVisibility(View.GONE);

		lineNameTextView = (TextView) findViewById(R.id.line_name); // 线路名称
		lineInfoTextView = (TextView) findViewById(R.id.line_info); // 线路首末站
		lineNameTextView.setText(lineName);
		lineDirSwitchBtn = (RelativeLayout) findViewById(R.id.line_dir_change_btn); // 线路方向调转指示
		stationsListView = (ListView) findViewById(R.id.stations_list); // 线路的站点列表

		stationListAdapter = new StationListAdapter();
		stationsListView.setAdapter(stationListAdapter);
		stationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// isEdit "0" with editRemindPos "-1" asks the detail screen for a new reminder.
				// waitPos is the tapped row index as a string, e.g. the third row gives "2".
				Intent intent = new Intent();
				intent.putExtra("isEdit", "0");// 0—打开设置页 1—打开修改页
				intent.putExtra("editRemindPos", "-1");
				intent.putExtra("lineNo",lineNo);
				intent.putExtra("lineName", lineName);
				intent.putExtra("lineInfo", lineInfo);
				intent.putExtra("isUpDown", isUpDown);
				intent.putExtra("waitPos", position + "");
				// Each station map must hold KEY and STATION_NAME, because toString is called on
				// both values directly.
				intent.putExtra("stationId",lineStationsList.get(position).get("KEY").toString());
				intent.putExtra("stationName",lineStationsList.get(position).get("STATION_NAME").toString());
				intent.setClass(context, NewSmartBusRemindLineDetailActivity.class);
				// Request code 1 is what onActivityResult checks to pass the result upward.
				NewSmartBusRemindLineInfoActivity.this.startActivityForResult(intent,1);
			}

		});

		lineDirSwitchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 线路方向调转
				if ("1".equals(isUpDown)) {
					getDownLineStations();
				} else if("0".equals(isUpDown)){
					getUpLineStations();
				}
			}
		});
	}

	class StationListAdapter extends BaseAdapter {
		private List<Map<String, Object>> stationsList = lineStationsList;
		private String type = "1"; // 1为上行,否则为下行

		public StationListAdapter() {
		}

		public int getCount() {
			return stationsList == null ? 0 : stationsList.size();
		}

		public Object getItem(int position) {
			// Returns null for any position past the end instead of throwing.
			return stationsList == null || stationsList.size() == 0 || stationsList.size() <= position ? null
					: stationsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = stationsList.get(position);
			StationHolder holder;
			// Inflated rows are reused through the holder in the tag, so findViewById runs once
			// per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.smart_bus_new_remind_line_stations_item_layout, null);
				holder = new StationHolder();
				holder.stationName = (TextView) convertView
						.findViewById(R.id.station_name);
				convertView.setTag(holder);
			} else {
				holder = (StationHolder) convertView.getTag();
			}
			holder.stationName.setText(StringHelper.convertToString(item.get("STATION_NAME")));
			return convertView;
		}

		private class StationHolder {
			private TextView stationName;
		}

	}

	/**
	 * 根据线路编号和方向获取线路信息
	 * 
	 */
	class GetLinesListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		 /**
		  * These are filled from params in doInBackground and read again in onPostExecute to
		  * decide whether the result is the upward or downward summary.
		  */
		 private String lineNo;
		private String isUpDown;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			NewSmartBusRemindLineInfoActivity.this.startLoadingDialog(context,
					null);
		}	

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetLinesListTask", "doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);

			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> result = null;
			 lineNo = params[0];
			 isUpDown = params[1];
			try {

				Map<String, Object> retMap = api.getBusLinesList(getUserId_2(), getUserAccount(), lineNo, isUpDown);
				
				String resCode = StringHelper.convertToString(retMap
						.get("res_code"));
				// The result is accepted only when res_code is exactly "0". Any other code, or an
				// exception, leaves the result null.
				if (StringUtils.isNotBlank(resCode) && "0".equals(resCode)) {
					result = (List<Map<String, Object>>) retMap
							.get("bus_line_list");
				} else {
					Log.e("GetLinesListTask", StringHelper.convertToString(retMap
							.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// A non-empty list stores its first entry and posts 0. An empty list stores an empty
			// map and posts nothing. A null result posts 6 to drop the loading dialog.
			if (result != null) {
				if (result.size() > 0) {
					// 根据调用接口的方向将获取到的数据转达给相应的方向变量,之后进行相应的UI更新
					if ("1".equals(isUpDown)) {
						upLine = result.get(0);
					} else if ("0".equals(isUpDown)) {
						downLine = result.get(0);
					}
					
					mHandler.sendEmptyMessage(0);
				} else if ("1".equals(isUpDown)) {
					upLine = new HashMap<String, Object>();
				} else if("0".equals(isUpDown)){
					downLine = new HashMap<String, Object>();
				}
			} else {
				mHandler.sendEmptyMessage(6);
			}
		}
	}

	/**
	 * 根据线路编号和上下行方向获取站点列表
	 * 
	 */
	class GetLineInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		 private String lineNo;
		private String isUpDown;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Posting 0 before the fetch updates the header for the direction just chosen, using a
			// summary that is already stored.
			mHandler.sendEmptyMessage(0);
			NewSmartBusRemindLineInfoActivity.this.startLoadingDialog(context, null);
		}	

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetLineInfoTask", "doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);

			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> result = null;
			 lineNo = params[0];
			 isUpDown = params[1];
			try {

				Map<String, Object> retMap = api.getBusLineInfo(getUserId_2(), getUserAccount(), lineNo, isUpDown);

				String resCode = StringHelper.convertToString(retMap
						.get("res_code"));
				if (StringUtils.isNotBlank(resCode) && "0".equals(resCode)) {
					result = (List<Map<String, Object>>) retMap
							.get("line_info_list");
				} else {
					Log.e("GetLineInfoTask", StringHelper.convertToString(retMap
							.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// The list is cleared and refilled in place, and then 4 repaints it. On failure the
			// old stations stay, the dialog is hidden and a network hint is shown.
			if (result != null) {
				if (lineStationsList == null) {
					lineStationsList = new ArrayList<Map<String, Object>>();
				} else {
					lineStationsList.clear();
				}
				lineStationsList.addAll(result);

				mHandler.sendEmptyMessage(4);
			} else {
				mHandler.sendEmptyMessage(6);
				Toast.makeText(context, "请检查网络连接~~~", Toast.LENGTH_SHORT).show();
			}
		}
	
	}

	private String getLineInfo(Map<String,Object> line){
		// With no summary, placeholder text is shown. Otherwise the result is the first and last
		// station names joined by "  >  ".
		return line == null ? "暂时失联" :
			StringHelper.convertToString(line.get("LINE_STATION_FIRST")) + "  >  "
			+ StringHelper.convertToString(line.get("LINE_STATION_LAST"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the detail screen returns code 1, this screen returns 1 with a "result" extra to
		// its own caller and closes.
		if(requestCode == 1){
			if(resultCode == 1){
				Intent intent=new Intent(); 
				intent.putExtra("result", 1);  
				setResult(1, intent);   
				this.finish();
			}
		}
	}

	
}
