/*
 * Lists the bus lines that stop at one station and lets the user open a line or see the station on
 * a map. onCreate parses the stationInfo extra as JSON, takes its STATION_NAME and starts an
 * asynchronous station search in the current area. The search listener keeps only the station
 * whose name is exactly the chosen name followed by "(公交站)". It adds one map for each line passing
 * through that station to lines, then posts message 0. The handler then dismisses the loading
 * dialog, updates the count title and creates or refreshes LinesAdapter, which reads lines
 * directly.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经过该站点的线路列表
 */
@SuppressLint("HandlerLeak")
public class GDSmartBusStationLineListActivity extends BaseActivity {
	private final static String TAG = "BusLineListActivity";
	private final static int REQUEST_LINEINFO = 1;
	private final static int RETURN_FROM_LINEINFO = 1001;
	private final static int MAX_GET_BUS_INTERVAL_TIME = 3000;
	private TextView topTitle,listTitle;
	private TextView toMap;
	private LayoutInflater mInflater;
	private ListView lineList;
	private LinesAdapter linesAdapter;
	private BusStationQuery busLineQuery;
	private BusStationSearch busLineSearch;
	private BaseActivity context;
	private String stationLat;
	private String stationLng;
	private String stationName = "";
	private String stationInfo = "";
	/**
	 * Parsed from the stationInfo extra; its STATION_NAME entry gives the name used for the title
	 * and the search.
	 */
	private Map<String, String> stationInfoMap;
	/**
	 * Rows of the line list, one map per bus line, added by the search callback and read by both
	 * LinesAdapter and the click handler.
	 */
	private List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();

	/**
	 * Message 0 ends a search and redraws the list, and message 1 opens the loading dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissLoadingDialog();
				// The count shown is lines.size() at the moment the search finished, formatted
				// into the bus_line_list_txt string.
				listTitle.setText(context.getResources().getString(R.string.bus_line_list_txt, lines.size()));
				// The adapter is created when the first search finishes, so the list has no
				// adapter before then; later messages only notify it.
				if(linesAdapter == null){
					linesAdapter = new LinesAdapter();
					lineList.setAdapter(linesAdapter);
				}else{
					linesAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				startLoadingDialog(context, null);
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_station_line_list);
		context = this;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller must supply stationInfo as a JSON object with a STATION_NAME entry, since the
		// lookup below relies on it.
		stationInfo = getIntent().getStringExtra("stationInfo");
		stationInfoMap = JSONUtil.readJsonMap(stationInfo);
		stationName = stationInfoMap.get("STATION_NAME");
		initView();
		Log.e(TAG, "----" + Cache.LOCATION_LATITUDE + "  " + Cache.LOCATION_LONGITUDE);
		searchLine(stationName);
	}

	private void initView() {
		topTitle = (TextView)findViewById(R.id.centerTitle);
		toMap = (TextView)findViewById(R.id.shareButton);
		listTitle = (TextView)findViewById(R.id.line_list_title);
		lineList = (ListView) findViewById(R.id.line_list);
		// The title is the station name followed by the 站 suffix.
		topTitle.setText(stationName + "站");
		toMap.setText(getResources().getString(R.string.station_postion_map_txt));

		// 跳转站点乘车信息页面
		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// position indexes lines directly, the same list the adapter draws from, so
					// rows and clicks agree.
					Map<String,Object> currline = lines.get(position);

					Intent intent = new Intent();
					intent.putExtra("lineNo", StringHelper.convertToString(currline.get("LINE_NO")));
					intent.putExtra("lineName", StringHelper.convertToString(currline.get("LINE_NAME")));
					intent.putExtra("isUpDown", StringHelper.convertToString(currline.get("LINE_IS_UPDOWN")));
					intent.putExtra("stationName", stationName);
					intent.setClass(context, GDSmartBusLineInfoActivity.class);
					// Opened for a result, though onActivityResult below ignores every reply.
					startActivityForResult(intent, REQUEST_LINEINFO);

			}
		});
		
		//跳转到站点地图
		toMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GDSmartBusStationAMapActivity.class);
				// The map screen receives the raw JSON that was passed to this screen, not the
				// parsed map.
				intent.putExtra("stationInfo", stationInfo);
				intent.putExtra("stationName", stationName);
				startActivity(intent);
			}
		});
	}


	public void searchLine(String stationName){
		// An empty name raises a short toast, and the method carries on to set up the search
		// either way; null is not treated as empty here.
		if("".equals(stationName)){
			Toast.makeText(context, "站点名不能为空", Toast.LENGTH_SHORT).show();
		}

		busLineQuery = new BusStationQuery(stationName, getAreaName());
		busLineSearch = new BusStationSearch(this, busLineQuery);
		busLineSearch.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
			@Override
			public void onBusStationSearched(BusStationResult result, int rCode) {
				// Only result code 1000 is handled as success; any other code is shown as a raw
				// number in a toast.
				if(rCode == 1000){
					if (result != null && result.getPageCount() > 0 && result.getBusStations() != null
									&& result.getBusStations().size() > 0) {
						ArrayList<BusStationItem> busstationlist = (ArrayList<BusStationItem>) result
								.getBusStations();
						StringBuffer sb = new StringBuffer();
						// Exact-match key: for a station chosen as "X", only an item named
						// "X(公交站)" is used, while "X" or "X(地铁站)" are skipped.
						String regionStr = GDSmartBusStationLineListActivity.this.stationName+"(公交站)";
						for(int i =0;i<busstationlist.size();i++){
							BusStationItem stationItem = busstationlist.get(i);

							if(!regionStr.equals(stationItem.getBusStationName())){

								continue;   //必须是完全匹配
							}

							List<BusLineItem> buslineitems = stationItem.getBusLineItems();
							// A matching station without line data adds no rows.
							if(buslineitems == null || buslineitems.size()<=0){

								continue;
							}
							for(int j=0;j<buslineitems.size();j++){
								 BusLineItem busline = buslineitems.get(j);
								 Map<String, Object> maps = new HashMap<String, Object>();
								 String busLineName = busline.getBusLineName();
								 // Keeps the text before the first "(", or the whole name when
								 // it has no "(".
								 int bracketIndex = busLineName.indexOf("(");
								 if (bracketIndex >= 0) {
									 busLineName = busLineName.substring(0, bracketIndex);
								 }
								 // Each row keeps the line id, the trimmed name and the first and
								 // last stop names, and the adapter shows only the name and the
								 // last stop.
								 maps.put("LINE_NO", busline.getBusLineId());
								 maps.put("LINE_NAME", busLineName);
								 maps.put("LINE_STATION_FIRST", busline.getOriginatingStation());
								 maps.put("LINE_STATION_LAST", busline.getTerminalStation());
								 // Rows are appended and lines is never cleared here, so each
								 // callback adds to the rows already present.
								 lines.add(maps);
							}
						}
					}else{
						// A successful call with no stations still reaches message 0 below, which
						// leaves the list empty with a count of zero.
						Toast.makeText(context, "查询结果为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
				}
				// Sent on every outcome, so the loading dialog is closed and the count title reads
				// the current size, zero included.
				mHandler.sendEmptyMessage(0);
			}
		});
		busLineSearch.setQuery(new BusStationQuery(stationName,getAreaName()));
		// Runs asynchronously, and the listener above receives the outcome later.
		busLineSearch.searchBusStationAsyn();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog so it is not left attached to a finished activity.
		context.stopLoadingDialog();
	}
	
	class LinesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any out-of-range position; for example, with 2 rows, position 2
			// gives null.
			return lines == null || lines.size() ==0 || lines.size() <= position ? null : lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,Object> infoMap = lines.get(position);
			LinesHolder holder;
			// A row is inflated only when no recycled view is offered, and reused views bring
			// their LinesHolder through the tag.
			if(convertView == null){
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new2_smart_bus_station_lines_item_layout, null);
				holder.lineName = (TextView)convertView.findViewById(R.id.lineName);
				holder.lineInfo = (TextView)convertView.findViewById(R.id.lineInfo);
				holder.arrive_time = (TextView)convertView.findViewById(R.id.arrive_time);
				holder.typeImg = (ImageView)convertView.findViewById(R.id.type_img);
				convertView.setTag(holder);
			}else{
				holder = (LinesHolder) convertView.getTag();
			}
			
			holder.lineName.setText(StringHelper.convertToString(infoMap.get("LINE_NAME")));
			// The second line reads 开往 followed by the line's terminal stop.
			holder.lineInfo.setText("开往"+StringHelper.convertToString(infoMap.get("LINE_STATION_LAST")));
			// The arrival-time view is hidden for every row, and typeImg is looked up but its
			// content is not set here.
			holder.arrive_time.setVisibility(View.GONE);
			return convertView;
		}


		private class LinesHolder{
			private TextView lineName;
			private TextView lineInfo;
			private TextView arrive_time;
			private ImageView typeImg;
		}
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(lines!=null && lines.size() > 0){
		}
	}
	
	
	/**
	 * Replies from the line-info screen are ignored, so this screen stays open whatever the result
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	};

}
