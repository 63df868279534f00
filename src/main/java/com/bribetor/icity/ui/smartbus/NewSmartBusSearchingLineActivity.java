/*
 * Shows the bus lines matching a line number passed in the launching intent and opens the detail
 * screen for the line tapped. onCreate builds the list, then GetLineListTask queries IcityDataApi
 * off the main thread. onPostExecute copies the returned lines into linesResult and posts message
 * 1, so mHandler shows or hides the list. A tap records the line in a 30-slot SharedPreferences
 * history when it is not already there, then starts NewSmartBusLineInfoActivity for a result. When
 * that screen returns, this one finishes with RETURN_FROM_LINEINFO.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewSmartBusSearchingLineActivity extends BaseActivity {

	private BaseActivity context;
	private TextView topTitle;
	private TextView shareBtn;
	private ListView resultList;
	private RelativeLayout reNull;
	private String lineNo;
	private LayoutInflater mInflater;
	private LinesAdapter searchResultAdapter;
	/**
	 * LinesAdapter captures this reference at construction, so updates must change this list
	 * object in place rather than assign a new one.
	 */
	private List<Map<String, Object>> linesResult = new ArrayList<Map<String, Object>>();
	
	private final static int REQUEST_LINEINFO = 1;
	private final static int RETURN_FROM_LINEINFO = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_smart_bus_searching_line);
		context = this;
		mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passed as the task's single parameter; if the extra is absent it is null.
		lineNo = getIntent().getStringExtra("lineNo");
		initView();
		//获取-搜索线路
		new GetLineListTask().execute(lineNo);		
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		topTitle.setText("线路");
		shareBtn.setVisibility(View.GONE);

		resultList = (ListView) findViewById(R.id.result_list);
		reNull = (RelativeLayout) findViewById(R.id.re_null);
		searchResultAdapter = new LinesAdapter();
		resultList.setAdapter(searchResultAdapter);
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String,Object> map = linesResult.get(position);
				String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
				String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				// A line is identified by number plus direction flag, so the up and down runs of
				// the same line are stored as separate history entries.
				if (!isHistoryExist(lineNo,isUpDown)) {
					// The whole row map is stored as JSON, so a history entry keeps every field
					// the server returned.
					String info = JSONUtil.writeMapJSON(map);
					saveHistoryLines(info);
				}
				context.viewClick(context, "Event_Bus_Line_Query");
				// No station name is passed, so the stationName extra is left out of the intent.
				openLineInfoActivity(lineNo,lineName,isUpDown,null);
			}

		});
	}
	private void openLineInfoActivity(String lineNo,String lineName,String isUpDown,String stationName){
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		if (!TextUtils.isEmpty(stationName)) {
			intent.putExtra("stationName", stationName);
		}
		intent.setClass(context, NewSmartBusLineInfoActivity.class);
		startActivityForResult(intent, REQUEST_LINEINFO);
	}
	
	/**
	 * 历史线路是否已经存在
	 * @param lineNo
	 * @param isUpDown
	 * @return
	 */
	private boolean isHistoryExist(String lineNo,String isUpDown){
		boolean isExist = false;
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_history_lines",
				Context.MODE_PRIVATE);
		// Entries live under history_1 up to history_<size>; a missing string is skipped rather
		// than ending the scan.
		int size = sp.getInt("history_size", 0);
		for (int i = 1; i <= size; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				String newLineNo = StringHelper.convertToString(map.get("LINE_NO"));
				String newIsUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				if (lineNo.equals(newLineNo) && isUpDown.equals(newIsUpDown)) {
					return true;
				}
			}
		}
		return isExist;
	}
	
	/**
	 * 保存历史线路
	 * @param info
	 */
	private void saveHistoryLines(String info) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// The history is a ring of 30 slots. next_count is the slot written next and wraps from 30
		// back to 1, while history_size grows to 30 and then stays there.
		int size = sp.getInt("history_size", 0);
		int nextCount = sp.getInt("next_count", 1);
		ed.putString("history_" + nextCount, info);

		nextCount++;

		// For example, with next_count at 30 the entry goes to history_30, nextCount becomes 31
		// and is reset to 1, so the following save overwrites history_1.
		if (nextCount <= 30) {
			ed.putInt("next_count", nextCount);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 30) {
			ed.putInt("history_size", size + 1);
		}
		ed.commit();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any return from the detail screen, whatever its result code, also closes this screen and
		// reports RETURN_FROM_LINEINFO to this screen's own caller.
		if (requestCode == REQUEST_LINEINFO) {
			Intent intent = new Intent();
			setResult(RETURN_FROM_LINEINFO, intent);// resultCode设置返回码
			finish();
		}
	}


	class LinesAdapter extends BaseAdapter {

		/**
		 * Same object as linesResult, which is why onPostExecute clears and refills that list
		 * instead of replacing it.
		 */
		List<Map<String, Object>> lines = linesResult;

		public LinesAdapter() {
		}

		@Override
		public int getCount() {
			return this.lines == null ? 0 : this.lines.size();
		}

		@Override
		public Object getItem(int position) {
			return this.lines != null && this.lines.size() > 0
					&& this.lines.size() > position ? this.lines.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = lines.get(position);
			LinesHolder holder = null;
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(
						R.layout.smart_bus_new_search_result_line_item_layout,
						null);
				holder.lineName = (TextView) convertView
						.findViewById(R.id.line_name);
				holder.lineInfo = (TextView) convertView
						.findViewById(R.id.line_info);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(map
					.get("LINE_NAME")));
			// The second text is a formatted string resource filled with the first and last
			// station names.
			holder.lineInfo.setText(context.getResources()
					.getString(R.string.smart_bus_new_line_info_txt,
							StringHelper.convertToString(map.get("LINE_STATION_FIRST")),
							StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
			return convertView;
		}

		private class LinesHolder {
			private TextView lineName;
			private TextView lineInfo;
		}
	}
	/**
	 * 获取线路信息
	 * */
	class GetLineListTask extends AsyncTask<String, Void, List<Map<String, Object>>>{
	 
		 
		@Override
		protected List<Map<String, Object>> doInBackground(String... param) {
			Log.e("GetLinesListTask", "doInBackground...");
			// Message 0 has no case in mHandler and falls to default.
			mHandler.sendEmptyMessage(0);
			IcityDataApi api = new IcityDataApi();
			try {
				if (param != null && param.length > 0) {
					String lineName = param[0];
					
					// The request sends the current user id and account along with the line
					// parameter.
					Map<String, Object> m = api.getLinesByName(context
							.getUserId_2(), context.getUserAccount(), lineName);
					String res_code = StringHelper.convertToString(m
							.get("res_code"));
					// Only res_code "0" counts as success, and then bus_line_list is cast to the
					// row list. Any other code logs res_msg and yields null; an exception or a
					// missing parameter also yields null.
					if (StringUtils.isNotBlank(res_code)
							&& "0".equals(res_code)) {
						return (List<Map<String, Object>>) m
								.get("bus_line_list");
					} else {
						Log.e("GetStaionsNameListTask", StringHelper
								.convertToString(m.get("res_msg")));
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// On null the previous rows are kept and a toast is shown; message 1 is posted either
			// way so that list visibility is re-evaluated.
			if (result != null) {
				if (linesResult == null) {
					linesResult = new ArrayList<Map<String, Object>>();
				} else {
					linesResult.clear();
				}
				linesResult.addAll(result);
			}else{
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			mHandler.sendEmptyMessage(1);
		}
		
	};
	 /**
	  * Only message 1 is acted on: a non-empty linesResult is made visible and redrawn, and an
	  * empty one is hidden.
	  */
	 Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (linesResult.size() > 0) {
						resultList.setVisibility(View.VISIBLE);
						searchResultAdapter.notifyDataSetChanged();
					} else {
						resultList.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
			}

		};
}
