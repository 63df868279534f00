/*
 * Shows the bus stations that match a name passed in by the caller and lets the user pick one.
 * onCreate reads the stationName extra and starts an asynchronous bus-station search limited to
 * the area from getAreaName(). The search listener turns each station into a map with
 * STATION_NAME, LAT and LNG, appends it to stationResult and posts message 2 so the handler can
 * refresh the list. StationListAdapter reads that same list object, so nothing is copied across.
 * Picking a row opens the line list screen, and a RETURN_FROM_LINEINFO reply from it is passed
 * back to this screen's caller before this screen closes too.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.content.Context;
import android.content.Intent;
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

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @Description 搜索到的站点列表
 */
public class GDSmartBusSearchingStationActivity extends BaseActivity {

	private final static int REQUEST_LINEINFO = 1;
	/**
	 * Request code used when opening the line list screen; onActivityResult checks replies against
	 * this code only.
	 */
	private final static int REQUEST_STATION = 3;
	/**
	 * When the line list screen replies with this code, it is forwarded to this screen's caller
	 * before finishing.
	 */
	private final static int RETURN_FROM_LINEINFO = 1001;
	private BaseActivity context;
	private TextView topTitle,shareBtn;
	private String stationName;
	private LayoutInflater mInflater;
	private ListView resultList;
	private RelativeLayout reNull;
	private StationListAdapter searchResultAdapter;
	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> poiItems;// poi数据
	private BusStationQuery queryStatjion;
	private BusStationSearch busStationSearch;
	/**
	 * Rows shown by the list, added only by the search callback and shared by reference with
	 * StationListAdapter.
	 */
	private List<Map<String, Object>> stationResult = new ArrayList<Map<String, Object>>();
	/**
	 * Receives the search-finished signal, and what 2 is the only message it handles, so list
	 * visibility and the adapter refresh happen on the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// An empty result hides the list; with one or more stations the list is shown and
				// redrawn.
				if(stationResult.size()>0){
					resultList.setVisibility(View.VISIBLE);
					searchResultAdapter.notifyDataSetChanged();
				}else{
					resultList.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	/** 加载Layout资源布局文件 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_searching_station);
		context = this;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller must put a stationName extra, because trim() is called on it directly below.
		stationName = getIntent().getStringExtra("stationName");
		initView();
		searchStation(stationName.trim());
	}

	private String keyWord = "";
	private int currentPage = 0;
	private LatLonPoint lp = new LatLonPoint(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);

	private void initView() {
		topTitle = (TextView)findViewById(R.id.centerTitle);
		shareBtn = (TextView)findViewById(R.id.shareButton);
		topTitle.setText("更多站点");
		shareBtn.setVisibility(View.GONE);

		resultList = (ListView) findViewById(R.id.result_list);
		reNull = (RelativeLayout)findViewById(R.id.re_null);
		searchResultAdapter = new StationListAdapter();
		resultList.setAdapter(searchResultAdapter);
		// Stays hidden until the handler sees at least one station.
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes stationResult directly, which matches the adapter because it
				// draws its rows from the same list.
				OpenLineListinfoActivity(stationResult.get(position));
			}
		});
	}

	/**
	 * Sends the station's display name and the whole row map serialised as JSON, so the next
	 * screen also gets LAT and LNG.
	 */
	private void OpenLineListinfoActivity(Map map) {
		Intent intent = new Intent();
		intent.setClass(context, GDSmartBusLineListActivity.class);
		intent.putExtra("station_name",
				StringHelper.convertToString(map.get("STATION_NAME")));
		intent.putExtra("station_info", JSONUtil.writeMapJSON(map));
		// Started for a result so that a RETURN_FROM_LINEINFO reply reaches onActivityResult.
		startActivityForResult(intent, REQUEST_STATION);
	}

	/**
	 * 进行检索
	 */
	protected void searchStation(String stationName) {
		queryStatjion = new BusStationQuery(stationName, getAreaName());
		busStationSearch = new BusStationSearch(this, queryStatjion);
		busStationSearch.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
			@Override
			public void onBusStationSearched(BusStationResult result, int rCode) {
				// Only result code 1000 counts as success; any other code, or a result with no
				// pages or no stations, adds no rows.
				if(rCode == 1000){
					if (result != null && result.getPageCount() > 0 && result.getBusStations() != null
									&& result.getBusStations().size() > 0) {
						ArrayList<BusStationItem> busstationlist = (ArrayList<BusStationItem>) result
								.getBusStations();
						StringBuffer sb = new StringBuffer();
						for(int i =0;i<busstationlist.size();i++){
							BusStationItem stationItem = busstationlist.get(i);
							Map<String, Object> resultMap = new HashMap<String, Object>();
							String station_name = stationItem.getBusStationName();
							// Keeps the text before the first "(", so "X(公交站)" becomes "X". A name
							// without "(" is kept whole.
							int parenIndex = station_name.indexOf("(");
							if (parenIndex >= 0) {
								station_name = station_name.substring(0, parenIndex);
							}
							resultMap.put("STATION_NAME", station_name);
							// Coordinates are stored as the numbers taken from the station's
							// LatLonPoint.
							resultMap.put("LAT", stationItem.getLatLonPoint().getLatitude());
							resultMap.put("LNG", stationItem.getLatLonPoint().getLongitude());
							// Rows are appended and never replaced, so rows from earlier calls
							// stay in the list.
							stationResult.add(resultMap);
						}
					}
				}
				// Posted on every outcome, so the handler always decides visibility; when no rows
				// exist the list is hidden.
				mHandler.sendEmptyMessage(2);
			}
		});
		busStationSearch.setQuery(new BusStationQuery(stationName,getAreaName()));
		// Starts the search asynchronously, and the listener above receives the outcome later.
		busStationSearch.searchBusStationAsyn();
	}

	class StationListAdapter extends BaseAdapter {
		/**
		 * This is the same List object as stationResult, so rows added by the search appear after
		 * notifyDataSetChanged without any copying.
		 */
		private List<Map<String, Object>> stationsList = stationResult;
		private String type = "1";

		@Override
		public int getCount() {
			return stationsList == null ? 0 : stationsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position outside the list; for example, with 3 rows, position 3
			// gives null instead of throwing.
			return stationsList == null || stationsList.size() == 0
					|| stationsList.size() <= position ? null : stationsList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> infoMap = stationsList.get(position);
			StationHolder holder;
			// A row is inflated only when no recycled view is offered, and recycled views carry
			// their StationHolder in the tag, which skips the findViewById lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.smart_bus_new_search_result_station_item_layout, null);
				holder = new StationHolder();
				holder.stationName = (TextView) convertView
						.findViewById(R.id.station_name);
				convertView.setTag(holder);
			} else {
				holder = (StationHolder) convertView.getTag();
			}
			holder.stationName.setText(StringHelper.convertToString(infoMap
					.get("STATION_NAME")));
			return convertView;
		}

		private class StationHolder {
			private TextView stationName;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RETURN_FROM_LINEINFO reply to the station request closes this screen; any other
		// reply leaves it open.
		if (requestCode == REQUEST_STATION && resultCode == RETURN_FROM_LINEINFO) {
			Intent i = new Intent();
			// Passes the same code upward with an empty intent so the caller can close as well.
			setResult(RETURN_FROM_LINEINFO, i);
			finish();
		}
	}

}
