/*
 * Looks up stations whose names match the station name passed in the intent, shows them in a list,
 * and opens the line list for whichever station is tapped. onCreate starts GetStaionsNameListTask,
 * which queries IcityDataApi off the main thread and, in onPostExecute, refills the shared
 * stationResult list and sends message 2 to mHandler, which shows the list and refreshes the
 * adapter. The adapter wraps that same list instance, so the list is only ever cleared and
 * refilled in place. When the opened line list returns RETURN_FROM_LINEINFO, this activity passes
 * that code on to its own caller and closes.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

public class New2SmartBusSearchingStationActivity extends BaseActivity {
	private static final int REQUEST_LINEINFO = 1, RETURN_FROM_LINEINFO = 1001;
	private static final int REQUEST_STATION = 3;
	private BaseActivity context;
	private LayoutInflater mInflater;
	private TextView shareBtn, topTitle;
	private ListView resultList;
	private RelativeLayout reNull;
	private String stationName;
	private StationListAdapter searchResultAdapter;
	/**
	 * The adapter keeps a reference to this exact list, so updates must mutate it in place rather
	 * than assign a new list, or the adapter would keep showing the old rows.
	 */
	private List<Map<String, String>> stationResult = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_searching_station);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Intent intent = getIntent();
		// The extra must be present, because trim is called on it directly below.
		stationName = intent.getStringExtra("stationName");
		initView();
		// The trimmed name is passed through StringHelper.ConvertNumToString before it becomes the
		// query parameter in doInBackground.
		new GetStaionsNameListTask().execute(StringHelper.ConvertNumToString(stationName
				.trim()));
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		topTitle.setText("更多站点");
		shareBtn.setVisibility(View.GONE);
		resultList = (ListView) findViewById(R.id.result_list);
		reNull = (RelativeLayout) findViewById(R.id.re_null);
		searchResultAdapter = new StationListAdapter();
		resultList.setAdapter(searchResultAdapter);
		// The list stays hidden until the handler finds at least one result.
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int pos = position;
				// Position indexes stationResult directly, which matches the rows because the
				// adapter wraps the same list.
				Map<String, String> map = stationResult.get(pos);
				OpenLineListinfoActivity(map.get("STATION_NAME"));
			}
		});
	}

	private void OpenLineListinfoActivity(String sName) {
		Intent intent = new Intent();
		intent.setClass(context, New2SmartBusLineListActivity.class);
		intent.putExtra("station_name", sName);
		startActivityForResult(intent, REQUEST_STATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIn) {
		// Only a RETURN_FROM_LINEINFO result from the line list started here closes this screen;
		// any other result leaves it open.
		if (requestCode == REQUEST_STATION && resultCode == RETURN_FROM_LINEINFO) {
			// 直接返回从站点搜索进入的站点列表
			Intent intent = new Intent();
			// Forwarding the same result code lets the activity that started this one react to the
			// return from line info as well.
			setResult(RETURN_FROM_LINEINFO, intent);
			finish();
		}
	}

	class StationListAdapter extends BaseAdapter {
		private List<Map<String, String>> stationsList;
		private String type = "1";

		public StationListAdapter() {
			// Stores the reference, not a copy, so clear and addAll on stationResult are visible
			// here.
			stationsList = stationResult;
		}

		@Override
		public int getCount() {
			return null == stationsList ? 0 : stationsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range or empty cases return null instead of throwing.
			return null == stationsList || stationsList.size() == 0
					|| stationsList.size() <= position ? null : stationsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StationHolder holder = null;
			// Unlike getItem, this indexes without checks and relies on position being below
			// getCount.
			Map<String, String> map = stationsList.get(position);
			if (convertView == null) {
				// Recycled row views reuse the holder kept in their tag, so findViewById runs only
				// once per row view.
				convertView = mInflater.inflate(
						R.layout.smart_bus_new_search_result_station_item_layout, null);
				holder = new StationHolder();
				holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
				convertView.setTag(holder);
			} else {
				holder = (StationHolder) convertView.getTag();
			}
			String stationName = map.get("STATION_NAME");
			holder.stationName.setText(stationName);
			return convertView;
		}

		private class StationHolder {
			private TextView stationName;
		}
	}

	class GetStaionsNameListTask extends AsyncTask<String, Void, List<Map<String, String>>> {

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			Log.e("GetLinesListTask", "doInBackground..." + params[0]);
			IcityDataApi api = new IcityDataApi();
			String stationName = params[0];
			List<Map<String, String>> list_obj = null;
			Map<String, Object> api_result = null;
			try {
				api_result = api.getStationsList(context.getUserId_2(),
						context.getUserAccount(), stationName);
				String resultString = StringHelper
						.convertToString(api_result.get("res_code"));
				// Only a res_code of "0" counts as success; the body's station_name_list is then
				// cast without checking.
				if (StringUtils.isNotBlank(resultString) && "0".equals(resultString)) {
					Map<String, Object> body = (Map<String, Object>) api_result.get("body");
					list_obj = (List<Map<String, String>>) body.get("station_name_list");
				} else {
					Log.e("GetStaionsNameListTask",
							StringHelper.convertToString(api_result.get("res_msg")));
					list_obj = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list_obj;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			if (null == stationResult) {
				stationResult = new ArrayList<Map<String, String>>();
			} else {
				// Clearing rather than replacing keeps the instance the adapter reads.
				stationResult.clear();
			}
			if (null != result) {
				Map<String, String> maps = new HashMap<String, String>();
				// The raw results are also saved as their toString text under station_name_list
				// through savaInitParams.
				maps.put("station_name_list", result.toString());
				context.savaInitParams(maps);
				stationResult.addAll(result);
			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// The refresh goes through the handler as message 2 even when nothing was found, so a
			// stale list is hidden.
			mHandler.sendEmptyMessage(2);
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2: // 更多站点列表
				// With no results the list is hidden and the adapter is not notified.
				if (stationResult.size() > 0) {
					resultList.setVisibility(View.VISIBLE);
					searchResultAdapter.notifyDataSetChanged();
				} else {
					resultList.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
}
