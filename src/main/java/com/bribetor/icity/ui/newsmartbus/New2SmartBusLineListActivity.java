/*
 * Shows the bus lines that pass one station. onCreate reads the station name from the intent,
 * builds the views and starts GetStaionsNameListTask, which fetches the lines off the main thread.
 * The task's result replaces the shared lines list and is summarised into stationInfo. mHandler
 * then updates the header count and binds or refreshes LinesAdapter, which reads lines directly.
 * Tapping a row opens New2SmartBusLineInfoActivity for that line, and when that screen returns,
 * this one finishes with RETURN_FROM_LINEINFO. The map button passes stationInfo and the name to
 * New2SmartBusStationAMapActivity.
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

@SuppressLint("HandlerLeak")
public class New2SmartBusLineListActivity extends BaseActivity{
	private final static String TAG = "BusLineListActivity";
	/**
	 * Set from the "station_name" extra in onCreate; it is the request parameter and is also
	 * passed to both child screens.
	 */
	private String stationName = "";
	/**
	 * Space-separated distinct line names built in onPostExecute; it stays empty until a non-null
	 * result arrives, so the map screen gets "" if it is opened before that or after a failed
	 * request.
	 */
	private String stationInfo = "";
	private BaseActivity context;
	private LayoutInflater mInflater;
	private TextView topTitle,toMap;
	private TextView listTitle;
	private ListView lineList;
	private LinesAdapter linesAdapter;
	private String stationLat;
	private String stationLng;
	private final static int REQUEST_LINEINFO = 1;
	private  final static int RETURN_FROM_LINEINFO = 1001;
	/**
	 * Rows shown by LinesAdapter, read by keys such as LINE_NAME, LINE_NO, LINE_IS_UPDOWN,
	 * LINE_STATION_FIRST and LINE_STATION_LAST. onPostExecute replaces it on the main thread,
	 * where the adapter and the click listener also read it.
	 */
	private List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();

	/**
	 * Created with the activity on the main thread, so messages posted by the background task are
	 * handled there: what 1 opens the loading dialog, and what 0 closes it and shows the result.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				context.dismissLoadingDialog();
				// The count is taken from lines after onPostExecute has swapped it, so a failed
				// lookup shows 0.
				listTitle.setText(context.getResources().getString(
						R.string.bus_line_list_txt, lines.size()));
				// The adapter is created on the first result only; later results just notify the
				// existing one, which reads the same lines field.
				if (null == linesAdapter) {
					linesAdapter = new LinesAdapter();
					lineList.setAdapter(linesAdapter);
				} else {
					linesAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				context.startLoadingDialog(context, null);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because the framework throws if a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_line_list);
		context = this;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		stationName = getIntent().getStringExtra("station_name");
		initView();
		new GetStaionsNameListTask().execute(stationName);
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		toMap = (TextView) findViewById(R.id.shareButton);
		listTitle = (TextView) findViewById(R.id.line_list_title);
		lineList = (ListView) findViewById(R.id.line_list);
		topTitle.setText(stationName + "站");
		toMap.setText(getResources().getString(R.string.station_postion_map_txt));
		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes lines directly, the same list LinesAdapter draws from.
				Map<String, Object> map = lines.get(position);
				Intent intent = new Intent();
				intent.putExtra("lineNo", StringHelper.convertToString(map.get("LINE_NO")));
				intent.putExtra("lineName", StringHelper.convertToString(map.get("LINE_NAME")));
				intent.putExtra("isUpDown", StringHelper.convertToString(map.get("LINE_IS_UPDOWN")));
				intent.putExtra("stationName", stationName);
				intent.setClass(context, New2SmartBusLineInfoActivity.class);
				// Started for a result so that onActivityResult runs when the line screen returns.
				startActivityForResult(intent, REQUEST_LINEINFO);
			}
		});
		toMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, New2SmartBusStationAMapActivity.class);
				intent.putExtra("stationInfo", stationInfo);
				intent.putExtra("stationName", stationName);
				startActivity(intent);
			}
		});
	};

	@Override 
    protected void onDestroy() {  
        super.onDestroy();  
        context.stopLoadingDialog();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the line-info screen, whatever its resultCode or data, makes this screen
		// report RETURN_FROM_LINEINFO with an empty intent and finish.
		switch (requestCode) {
		case REQUEST_LINEINFO:
			Intent intent = new Intent();
			setResult(RETURN_FROM_LINEINFO, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求网络获取经过该站点的线路列表
	 * 
	 */
	class GetStaionsNameListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetStaionsNameListTask", "doInBackground..." + params[0]);
			List<Map<String, Object>> linesList = null;
			// Posted from the worker thread; mHandler shows the loading dialog on the main thread.
			mHandler.sendEmptyMessage(1);
			IcityDataApi icityDataApi = new IcityDataApi();
			String stationName = params[0];
			try {
				Map<String, Object> resultMap = icityDataApi.getLinesListByStation(getUserId_2(), getUserAccount(), stationName);
				String result = StringHelper.convertToString(resultMap.get("res_code"));
				// Only res_code "0" counts as success, and the lines come from
				// body.bus_lines_list. Any other code logs res_msg and returns null. Any
				// exception, including a null resultMap or a missing body, is printed and also
				// yields null.
				if (!StringUtils.isBlank(result) && "0".equals(result)) {
					Map<String , Object> body = (Map<String, Object>) resultMap.get("body");
					linesList = (List<Map<String, Object>>) (body).get("bus_lines_list");
				} else {
					Log.e("GetStaionsNameListTask", StringHelper.convertToString(resultMap.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return linesList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// The old list is cleared first, so a null result leaves an empty list and the header
			// shows 0.
			if (null == lines) {
				lines = new ArrayList<Map<String, Object>>();
			} else {
				lines.clear();
			}
			if (null != result) {
				Map<String, String> maps = new HashMap<String, String>();
				// Passes the list's toString form to savaInitParams under the key bus_lines_list.
				maps.put("bus_lines_list", result.toString());
				savaInitParams(maps);
				lines = result;
				stationInfo = "";
				int i = 0;
				List<String> appendedNames = new ArrayList<String>();
				// A repeated LINE_NAME is appended only once. A newline follows every fifth
				// distinct name, so names A to F give " A B C D E\n F".
				for(Map<String, Object> map : lines) {
					String name = StringHelper.convertToString(map.get("LINE_NAME"));
					if (!appendedNames.contains(name)) {
						appendedNames.add(name);
						stationInfo += " " + StringHelper.convertToString(map.get("LINE_NAME"));
						i++;
						if (i == 0) {
						} else if (i % 5 == 0){
							stationInfo += "\n";
						}
					}
				}
			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Sent whether or not the lookup succeeded, so the loading dialog is dismissed in both
			// cases.
			mHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Reads the activity's lines field on every call, so notifyDataSetChanged picks up a list that
	 * has been replaced.
	 */
	class LinesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (lines != null && lines.size() > 0 && lines.size() > position) {
				return lines.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Unlike getItem, there is no bounds check here; the position comes from the ListView,
			// which stays within getCount.
			Map<String, Object> map = lines.get(position);
			LinesHolder holder = null;
			// Rows are inflated once and their views cached in a LinesHolder tag, which recycled
			// rows reuse.
			if (null == convertView) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(
						R.layout.smart_bus_lines_list_item_layout, null);
				holder.lineName = (TextView) convertView
						.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView
						.findViewById(R.id.lineInfo);
				holder.typeImg = (ImageView) convertView.findViewById(R.id.type_img);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			// The type icon is hidden on every row.
			holder.typeImg.setVisibility(View.GONE);
			holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
			holder.lineInfo.setText(context.getResources().getString(
					R.string.smart_bus_line_info_txt, StringHelper.convertToString(map.get("LINE_STATION_FIRST")), StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
			return convertView;
		}
		

		private class LinesHolder {
			private TextView lineName;
			private TextView lineInfo;
			private ImageView typeImg;
		}

	}

}
