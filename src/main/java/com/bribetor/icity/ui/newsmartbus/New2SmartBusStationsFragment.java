/*
 * Lists bus stations near the device's cached location and opens a station's line list when a row
 * is tapped. onCreateView inflates the layout and wires the clicks, and the host then calls
 * onFragmentShow, which converts the cached coordinates with DistanceUtil.gaode2Baidu and starts
 * GetNearStationsTask. The task asks mHandler for the loading dialog, queries IcityDataApi on a
 * worker thread, refills nearStations in onPostExecute and posts message 3, whose handler
 * dismisses the dialog and binds a new StationListAdapter. Rows, adapter and click handler all
 * index the same nearStations list.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartbus.custom.StationsPopuWin;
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

@SuppressLint("HandlerLeak")
public class New2SmartBusStationsFragment extends Fragment {

	private View view;
	private BaseActivity context;
	private RelativeLayout noGPS;
	private RelativeLayout search_layout;
	private ListView nearList;
	private RelativeLayout resultLayout;
	private List<Map<String, String>> resultStations = new ArrayList<Map<String, String>>();
	/**
	 * The list the task refills in place and the adapter and row clicks read, so a row position
	 * always maps to the same element here.
	 */
	public List<Map<String, Object>> nearStations = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;
	private RelativeLayout nearLayout;
	private StationListAdapter nearAdapter;
	private StationListAdapter resultAdapter;
	private StationsPopuWin stationsWin;
	private int screenWidth;
	private int screenHeight;
	private boolean isShowPopu = false;
	/**
	 * Stays true until a show finds a nonzero cached fix, so the nearby query is started at most
	 * once per fragment instance.
	 */
	private boolean isFirstShow = true;
	private TextView titleTv;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_new2_smart_bus_near_stations, null);
		// The cast throws ClassCastException unless the host activity extends BaseActivity, which
		// supplies the dialogs, user ids and viewClick used below.
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getScreenWidthHeight();
		initView();
		return view;
	}

	private void initView() {
		search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
		nearLayout = (RelativeLayout) view.findViewById(R.id.near_layout);
		noGPS = (RelativeLayout) view.findViewById(R.id.noGPS);
		nearList = (ListView) view.findViewById(R.id.near_list);

		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Bus_Search");
				Intent intent = new Intent();
				intent.setClass(context, New2SmartBusSearchingActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		nearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The tapped station's whole map, including its lines, is serialized to JSON text
				// so it can travel as a String extra.
				String stationInfo = JSONUtil.writeMapJSON(nearStations.get(position));
				intent.putExtra("stationInfo", stationInfo);
				intent.setClass(context, New2SmartBusStationLineListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获得屏幕高度和宽度
	 * 
	 */
	private void getScreenWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void GPScontrol() {
		if (!gpsIsOPen(context)) {
			noGPS.setVisibility(View.VISIBLE);
			nearLayout.setVisibility(View.GONE);
		} else {
			noGPS.setVisibility(View.GONE);
			nearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled, so the no-GPS panel
	 * appears only when both are off.
	 */
	public static final boolean gpsIsOPen(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}
		return false;
	}

	public void fragmentHiddenOrShow(boolean hidden) {
	}

	public void onFragmentShow() {
		// The nearby query runs on the first show that has a location fix cached, while the GPS
		// check below runs on every show.
		if (isFirstShow) {
			// 执行查询附近站点的task
			if (Cache.LOCATION_LATITUDE != 0.0 && Cache.LOCATION_LONGITUDE != 0.0) {
				// Cleared only inside this check, so a show with either coordinate still 0.0
				// leaves the flag set and a later show retries.
				isFirstShow = false;
				LatLng baiduPoint = DistanceUtil.gaode2Baidu(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
				// Coordinates travel as strings, latitude in params[0] and longitude in params[1],
				// matching how doInBackground reads them.
				new GetNearStationsTask().execute(new String[] { String.valueOf(baiduPoint.latitude), String.valueOf(baiduPoint.longitude) });
			}
		}
		// 判断是否有gps信号
		GPScontrol();
	}

	class GetNearStationsTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetNearStationsTask", "doInBackground..." + params[0]);
            // doInBackground runs off the main thread, so the loading dialog is requested through
            // mHandler, which was created on the main thread and handles messages there.
            mHandler.sendEmptyMessage(4);
			List<Map<String, Object>> result = null;

			IcityDataApi api = new IcityDataApi();

			String lat = params[0];
			String lng = params[1];

			try {
				// result stays null when res_code is blank or not "0", or when any exception is
				// thrown, for example when body is absent; onPostExecute treats all these the
				// same.
				Map<String, Object> map = api.getNearStationsAndLines(context.getUserId_2(), context.getUserAccount(), lat, lng);
				String resultCode = StringHelper.convertToString(map.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> body = (Map<String, Object>) map.get("body");
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> stationsList = (List<Map<String, Object>>) body.get("bus_near_stations");
					result = stationsList;
				} else {
					String resultMsg = StringHelper.convertToString(map.get("res_msg"));
					Log.e("GetStaionsNameListTask", resultMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// Runs on the main thread; clearing in place means a failed query (null result) leaves
			// an empty list rather than the previous stations.
			if (nearStations == null) {
				nearStations = new ArrayList<Map<String, Object>>();
			} else {
				nearStations.clear();
			}
			if (result != null) {
				Map<String, String> maps = new HashMap<String, String>();
				// Stores the list's toString() text, not JSON, under the bus_near_stations key
				// through savaInitParams.
				maps.put("bus_near_stations", result.toString());
				context.savaInitParams(maps);
				nearStations.addAll(result);
			} else {
				if (context != null) {
				}
			}
			// Sent on success and failure alike, so the dialog opened by message 4 is always
			// dismissed.
			mHandler.sendEmptyMessage(3);
		}
	}

	private void openLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName) {
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		if (!TextUtils.isEmpty(stationName)) {
			intent.putExtra("stationName", stationName);
		}
		context.viewClick(context, "Event_Bus_Station_Line");
		intent.setClass(context, New2SmartBusLineInfoActivity.class);
		startActivity(intent);
	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
			    context.dismissLoadingDialog();
				// A fresh adapter is built on every result, but it wraps the same nearStations
				// object rather than a copy.
				nearAdapter = new StationListAdapter(nearStations);
				nearList.setAdapter(nearAdapter);
				nearAdapter.notifyDataSetChanged();
				break;
			case 4:
			    if(context != null){
			    	context.startLoadingDialog(context, null);
			    }
				break;
			default:
				break;
			}
		};
	};

	class StationListAdapter extends BaseAdapter {

		List<Map<String, Object>> list;

		public StationListAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range or empty positions yield null here, whereas getView indexes the list
			// directly.
			return (list != null) && (list.size() > 0) && (list.size() > position) ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = list.get(position);
			LinesHolder holder = null;
			// Reuses recycled rows: the holder caches the three TextViews so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new2_smart_bus_near_stations_item_layout, null);
				holder.station_info = (TextView) convertView.findViewById(R.id.station_info);
				holder.distance_info = (TextView) convertView.findViewById(R.id.distance_info);
				holder.lines_info = (TextView) convertView.findViewById(R.id.lines_info);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.station_info.setText(StringHelper.convertToString(map.get("STATION_NAME")));
			// DISTANCE is multiplied by 1000 and truncated toward zero; 0.0456 gives 45.6, cast to
			// 45, shown as " 45m", and 0.0072 gives 7, shown as "  7m". Values under 10 get two
			// leading spaces and under 100 one, padding toward three digits.
			int distance = (int) (StringHelper.convertToDouble(map.get("DISTANCE")) * 1000);
			String displayDistance = "";
			if (distance < 10) {
				displayDistance = "  " + distance + "m";
			} else if (distance < 100) {
				displayDistance = " " + distance + "m";
			} else {
				displayDistance = distance + "m";
			}
			holder.distance_info.setText(displayDistance);

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> lines = (List<Map<String, Object>>) map.get("lines");
			String ts = "";
			if ((lines != null) && (lines.size() > 0)) {
				// Builds a count header then the LINE_NAME values joined by "、"; lines A and B
				// give "共有2条途径线路：A、B". A missing or empty list falls through to the fixed message.
				ts = "共有" + lines.size() + "条途径线路：";
				for (int i = 0; i < lines.size(); i++) {

					ts += StringHelper.convertToString(lines.get(i).get("LINE_NAME"));
					if (i < lines.size() - 1) {
						ts += "、";
					}
				}
			} else {
				ts = "本站点没有车经过~~";
			}
			holder.lines_info.setText(ts);
			return convertView;
		}

		/**
		 * View holder stored as the row's tag so getView can rebind recycled rows.
		 */
		private class LinesHolder {
			private TextView station_info;
			private TextView distance_info;
			private TextView lines_info;
		}
	}
}
