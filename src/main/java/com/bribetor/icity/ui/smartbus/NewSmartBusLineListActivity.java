/*
 * Lists the bus lines that serve one stop, named by the station_name extra. onCreate starts a
 * background task that asks IcityDataApi for the lines; the task signals the main-thread handler
 * to show a loading dialog. When the task completes it stores the lines, builds a label of
 * distinct line names for the map screen, and signals the handler again to hide the dialog, set
 * the title count and attach or refresh the adapter. Tapping a line opens its detail screen for a
 * result, and any return from it closes this list with RETURN_FROM_LINEINFO.
 */
package com.bribetor.icity.ui.smartbus;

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

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusStationAMapActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 公交线路列表
 */
@SuppressLint("HandlerLeak")
public class NewSmartBusLineListActivity extends BaseActivity {
	private static final String TAG = "BusLineListActivity";
	/**
	 * Request code for the line detail screen; any result under this code makes this screen
	 * finish.
	 */
	private static final int REQUEST_LINEINFO = 1;
	private static final int RETURN_FROM_LINEINFO = 1001;
	private TextView topTitle;
	private TextView toMap;
	private TextView listTitle;
	private ListView lineList;
	private BaseActivity context;
	private String stationName = "";
	/**
	 * Shared by the task, the handler and LinesAdapter, each of which reads the field at call
	 * time, so replacing it in onPostExecute is seen by the adapter.
	 */
	private List<Map<String,Object>> lines = new ArrayList<Map<String, Object>>();
	private LinesAdapter linesAdapter;
	private LayoutInflater mInflater;
	private String stationLat;
	private String stationLng;
	/**
	 * Stays empty until the task finishes, so opening the map before then passes an empty label.
	 */
	private String stationInfo = "";

	/**
	 * Created on the main thread while the activity is constructed, so messages sent from
	 * doInBackground are handled there: 1 shows the loading dialog, and 0 hides it and refreshes
	 * the list.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					dismissLoadingDialog();
					listTitle.setText(context.getResources().getString(R.string.bus_line_list_txt, lines.size()));
					// The adapter is created on the first result; later results only notify it,
					// since it reads lines directly.
					if(linesAdapter == null){
						linesAdapter = new LinesAdapter();
						lineList.setAdapter(linesAdapter);
					} else {
						linesAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					startLoadingDialog(context, null);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_smart_bus_line_list);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		stationName = getIntent().getStringExtra("station_name");
		initView();
		Log.e(TAG, "----"+Cache.LOCATION_LATITUDE+"  "+Cache.LOCATION_LONGITUDE);
		GetStaionsNameListTask getStaionsNameListTask = new GetStaionsNameListTask();
		getStaionsNameListTask.execute(new String[]{stationName});
	}
	
	private void initView(){
		topTitle = (TextView) findViewById(R.id.centerTitle);
		toMap = (TextView) findViewById(R.id.shareButton);
		listTitle = (TextView) findViewById(R.id.line_list_title);
		lineList = (ListView) findViewById(R.id.line_list);

		topTitle.setText(stationName+"站");
		toMap.setText(getResources().getString(R.string.station_postion_map_txt));

		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
				// Rows are built from lines by position, so the tapped index picks the same map
				// that row shows.
				Map<String,Object> data = lines.get(index);
				Intent intent = new Intent();
				intent.putExtra("lineNo", StringHelper.convertToString(data.get("LINE_NO")));
				intent.putExtra("lineName", StringHelper.convertToString(data.get("LINE_NAME")));
				intent.putExtra("isUpDown", StringHelper.convertToString(data.get("LINE_IS_UPDOWN")));
				intent.putExtra("stationName", stationName);
				intent.setClass(context,NewSmartBusLineInfoActivity.class);
				startActivityForResult(intent, REQUEST_LINEINFO);
			}
		});

		toMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context,New2SmartBusStationAMapActivity.class);
				intent.putExtra("stationInfo", stationInfo);
				intent.putExtra("stationName", stationName);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading dialog in case the activity closes while the task is still running.
		context.stopLoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not examined: any return from the detail screen passes
		// RETURN_FROM_LINEINFO up and finishes this list.
		if(requestCode == REQUEST_LINEINFO) {
			Intent intent = new Intent();
			setResult(RETURN_FROM_LINEINFO, intent);
			finish();
		}
	}

	class GetStaionsNameListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(String... arg0) {
			Log.e("GetStaionsNameListTask", "doInBackground..."+arg0[0]);
			// UI work cannot run on this worker thread, so the loading dialog is requested through
			// the handler.
			mHandler.sendEmptyMessage(1);
			// This local and the onPostExecute parameter shadow the field of the same name, which
			// is why the field is always written through NewSmartBusLineListActivity.this.
			List<Map<String, Object>> lines = null;
			IcityDataApi api = new IcityDataApi();
			String stationName = arg0[0];
			try {
				// Leaves lines null when res_code is not "0" or when the call throws;
				// onPostExecute treats null as no result.
				Map<String, Object> map = api.getLinesListByStation(getUserId_2(),getUserAccount(), stationName);
				String resultCode = StringHelper.convertToString(map.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					Map<String, Object> body = (Map<String, Object>) map.get("body");
					lines = (List<Map<String, Object>>) body.get("bus_lines_list");
				} else {
					Log.e("GetStaionsNameListTask", StringHelper.convertToString(map.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lines;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> lines) {
			super.onPostExecute(lines);
			// The old list is emptied first, so a failed lookup leaves zero lines and the title
			// shows a count of 0.
			if (NewSmartBusLineListActivity.this.lines == null) {
				NewSmartBusLineListActivity.this.lines = new ArrayList<Map<String, Object>>();
			} else{
				NewSmartBusLineListActivity.this.lines.clear();
			}
			if(lines != null){
				//缓存线路数据
				Map<String,String> arrayMap = new HashMap<String, String>();
				// Stores the list's toString text under the key bus_lines_list through
				// savaInitParams.
				arrayMap.put("bus_lines_list", lines.toString());
				savaInitParams(arrayMap);
				// The returned list replaces the field outright rather than being copied into the
				// cleared one.
				NewSmartBusLineListActivity.this.lines = lines;
				stationInfo = "";
				int index = 0;
				List<String> addedNames = new ArrayList<String>();
				// Builds the map label from distinct line names, each prefixed with a space, with
				// a newline after every fifth one. Seven distinct names A..G give " A B C D E\n F
				// G". A name already added is not added again.
				for(Map<String,Object> map:NewSmartBusLineListActivity.this.lines){
					String lineNo = StringHelper.convertToString(map.get("LINE_NAME"));
					if(!addedNames.contains(lineNo)){
						addedNames.add(lineNo);
						stationInfo = stationInfo+" "+StringHelper.convertToString(map.get("LINE_NAME"));
						index++;
						if(index != 0 && index%5 == 0){
							stationInfo = stationInfo+"\n";
						}
					}
				}

			}else{
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Sent on both paths so the loading dialog is dismissed even when nothing was found.
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Reads the outer lines field and mInflater, so it relies on onCreate having set the inflater
	 * before any row is built.
	 */
	class LinesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lines == null?0:lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null here, while getView indexes lines directly.
			return lines==null||lines.size()<=0||lines.size()<=position?null:lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,Object> data = lines.get(position);
			LinesHolder holder;
			if(convertView == null){
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_lines_list_item_layout, null);
				holder.lineName = (TextView) convertView.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView.findViewById(R.id.lineInfo);
				holder.typeImg = (ImageView) convertView.findViewById(R.id.type_img);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}

			// Hidden again on every bind, so a reused row never shows the type icon.
			holder.typeImg.setVisibility(View.GONE);
			holder.lineName.setText(StringHelper.convertToString(data.get("LINE_NAME")));
			// The info line is formatted from a string resource with the line's first and last
			// station names.
			holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_line_info_txt, StringHelper.convertToString(data.get("LINE_STATION_FIRST")),StringHelper.convertToString(data.get("LINE_STATION_LAST"))));
			return convertView;
		}


		private class LinesHolder {
			private TextView lineName;
			private TextView lineInfo;
			private ImageView typeImg;
		}

	}

}
