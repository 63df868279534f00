/*
 * Shows the bus lines returned by a line search and records a tapped line in a small on-device
 * history before opening its detail screen. onCreate reads the "lineNo" extra and hands it to
 * GetLineListTask, whose background call fills linesResult; onPostExecute then posts message 1 so
 * mHandler shows the list and refreshes LinesAdapter, which reads the same list object. Tapping a
 * row stores it in a 30-slot SharedPreferences ring unless an entry with the same LINE_NO and
 * LINE_IS_UPDOWN is already there, then starts the detail screen for a result. Coming back from
 * that screen closes this one too.
 */
package com.bribetor.icity.ui.newsmartbus;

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

public class New2SmartBusSearchingLineActivity extends BaseActivity{
	private static final int REQUEST_LINEINFO = 0x01;
	/**
	 * Result code passed back to the caller when this screen closes after the detail screen
	 * returns.
	 */
	private static final int RETURN_FROM_LINEINFO = 0x3E9;
	private TextView topTitle;
	private TextView shareBtn;
	private BaseActivity context;
	
	private ListView resultList;
	private RelativeLayout reNull;
	/**
	 * Rows from the last successful query. The list is created here and afterwards only cleared
	 * and refilled, so the adapter's reference to it stays current.
	 */
	private List<Map<String, Object>> linesResult = new ArrayList<Map<String,Object>>();
	private LinesAdapter searchResultAdapter;
	
	private LayoutInflater mInflater;
	private String lineNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_searching_line);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This value is passed as the name argument of getLinesByName, so it acts as search text.
		lineNo = getIntent().getStringExtra("lineNo");
		initView();
		// The query runs off the UI thread, and its results reach the list only through
		// onPostExecute and mHandler.
		new GetLineListTask().execute(new String[]{lineNo});
	}
	
	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		topTitle.setText("更多线路");
		shareBtn.setVisibility(View.GONE);
		resultList = (ListView) findViewById(R.id.result_list);
		reNull = (RelativeLayout) findViewById(R.id.re_null);
		searchResultAdapter = new LinesAdapter();
		resultList.setAdapter(searchResultAdapter);
		// Hidden until mHandler receives message 1 with at least one row.
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// position indexes linesResult directly, which matches the adapter because both
				// use the same list.
				Map<String, Object> map = linesResult.get(position);
				String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
				String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				// Duplicates are judged by line number plus direction only, so the same line in
				// the other direction is stored as a separate entry.
				boolean isExist = isHistoryExist(lineNo,isUpDown);
				if(!isExist)
				{
					String jsonStr = JSONUtil.writeMapJSON(map);
					saveHistoryLines(jsonStr);
				}
				
				context.viewClick(context, "Event_Bus_Line_Query");//线路查询
				// stationName is null here, so the detail screen gets no stationName extra.
				openLineInfoActivity(lineNo,lineName,isUpDown,null);
			}
		});
		
	}
	
	private void openLineInfoActivity(String lineNo,String lineName,String isUpDown,String stationName)
	{
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		if(!TextUtils.isEmpty(stationName)){
			intent.putExtra("stationName", stationName);
		}
		intent.setClass(context, New2SmartBusLineInfoActivity.class);
		this.startActivityForResult(intent,REQUEST_LINEINFO);
	}
	
	/**
	 * 查询历史是否存在某线路数据
	 * @param lineNo 线路编号
	 * @param isUpDown 上下行标识
	 * @return 存在返回true，不存在返回false
	 */
	private boolean isHistoryExist(String lineNo,String isUpDown)
	{
		boolean isExist = false;
		// Reads the same preferences file and keys that saveHistoryLines writes.
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines",Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		// Slots are numbered from 1 to history_size. Once the ring is full, all 30 slots are
		// scanned.
		for(int i = 1;i <= historySize;i++)
		{
			String hisjson = sp.getString("history_"+i, null);
			if(hisjson != null)
			{
				Map<String,Object> busmap = JSONUtil.readJsonMapObject(hisjson);
				String no = StringHelper.convertToString(busmap.get("LINE_NO"));
				String updown = StringHelper.convertToString(busmap.get("LINE_IS_UPDOWN"));
				if(lineNo.equals(no) && isUpDown.equals(updown)){
					return true;
				}
			}
		}
		
		// isExist is never changed, so reaching here means no stored entry matched.
		return isExist;
		
	}
	
	/**
	 * 保存查询的历史数据
	 * @param jsonStr
	 */
	private void saveHistoryLines(String jsonStr)
	{
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines",Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// history_size counts the filled slots and next_count is the slot for the next entry. Both
		// default so that the first write lands in history_1.
		int historysize = sp.getInt("history_size", 0);
		int nextCount = sp.getInt("next_count", 1);
		String busNo = "history_"+nextCount;
		ed.putString(busNo, jsonStr);
		// Example: with next_count 30 the entry goes to history_30, and nextCount becomes 31, so
		// it wraps to 1 and the following save overwrites history_1, the oldest entry.
		nextCount++;
		if(nextCount <= 30){
			// 存储下次存储的位置
			ed.putInt("next_count", nextCount);
		}else{
			// 如果达到历史数据库最大存储量，下次存储的位置设为第一位
			ed.putInt("next_count", 1);
		}
		//如果存储的数据数量小于历史数据库最大存储量，历史数据库数量+1
		if(historysize < 30){
			// The count stops at 30, so after the ring wraps the size stays 30 while slots are
			// overwritten.
			ed.putInt("history_size", (historysize + 1));
		}
		// commit writes synchronously, so the entry is stored before the detail screen is opened.
		ed.commit();
	}
	
	//列表的适配器
	class LinesAdapter extends BaseAdapter{
		/**
		 * Holds the same list object as linesResult, so clear and addAll in onPostExecute show up
		 * here without replacing the adapter's data.
		 */
		List<Map<String, Object>> lines = linesResult;
		private class LinesHolder{
			private TextView lineName; //线路名
			private TextView lineInfo; //线路首末站信息
		}

		public LinesAdapter(){
		}
		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			if(lines != null && lines.size() > 0){
				if(lines.size() > position){
					return lines.get(position);
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through LinesHolder. A view is inflated only when convertView is
			// null; otherwise its cached TextViews are reused.
			Map<String, Object> line = lines.get(position);
			LinesHolder holder;
			View view;
			if (convertView == null) {
				holder = new LinesHolder();
				view = mInflater
						.inflate(R.layout.smart_bus_new_search_result_line_item_layout, null);
				holder.lineName = (TextView) view
						.findViewById(R.id.line_name);
				holder.lineInfo = (TextView) view
						.findViewById(R.id.line_info);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (LinesHolder) view.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(line.get("LINE_NAME")));
			// The second text fills the smart_bus_new_line_info_txt format with the first and last
			// station names.
			holder.lineInfo.setText(context.getResources().getString(
					R.string.smart_bus_new_line_info_txt,
					StringHelper.convertToString(line.get("LINE_STATION_FIRST")),
					StringHelper.convertToString(line.get("LINE_STATION_LAST"))));
			return view;
		}
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 is handled, so the message 0 sent when the query starts has no
			// effect.
			switch(msg.what){
			case 1:
				if(New2SmartBusSearchingLineActivity.this.linesResult.size() > 0){
					New2SmartBusSearchingLineActivity.this.resultList.setVisibility(View.VISIBLE);
					New2SmartBusSearchingLineActivity.this.searchResultAdapter.notifyDataSetChanged();
				}else{
					New2SmartBusSearchingLineActivity.this.resultList.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	class GetLineListTask extends AsyncTask<String, Void, List<Map<String,Object>>>{
		private boolean failed = false;

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetLinesListTask", "doInBackground...");
			mHandler.sendEmptyMessage(0);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> result = null;
			// With no parameter, null is returned with failed still false, which onPostExecute
			// reports as no result.
			if(params != null && params.length > 0){
				String lineName = params[0];
				try {
					Map<String, Object> map = api.getLinesByName(context.getUserId_2(),
							context.getUserAccount(), lineName);
					String resCode = StringHelper.convertToString(map.get("res_code"));
					// Only res_code "0" counts as success, and the rows are read from
					// body.bus_line_list.
					if(StringUtils.isNotBlank(resCode) && "0".equals(resCode)){
						Map<String, Object> body = (Map<String, Object>) map.get("body");
						result = (List<Map<String, Object>>) body.get("bus_line_list");
					}else{
						Log.e("GetStaionsNameListTask", StringHelper.convertToString(map.get("res_msg")));
						// A server-side error returns null without setting failed, so the user
						// sees the not-found message rather than the retry one.
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a failed cast or a missing body, leaves result null
					// and marks the run as failed.
					failed = true;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// A non-null but empty list still replaces the rows, which leads to a hidden list and
			// no toast.
			if(result != null){
				if(New2SmartBusSearchingLineActivity.this.linesResult == null){
					New2SmartBusSearchingLineActivity.this.linesResult = new ArrayList<Map<String,Object>>();
				}else{
					New2SmartBusSearchingLineActivity.this.linesResult.clear();
				}
				New2SmartBusSearchingLineActivity.this.linesResult.addAll(result);
			}else{
				Toast.makeText(context, failed ? "查询失败,请稍后重试" : "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Sent in every case, so mHandler sets visibility from the current linesResult.
			mHandler.sendEmptyMessage(1);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the detail screen, whatever its resultCode, closes this screen and
		// passes RETURN_FROM_LINEINFO to the screen that started it.
		if (REQUEST_LINEINFO == requestCode) { 
        	// 从线路详情界面返回
        	Intent intent = new Intent();
        	setResult(RETURN_FROM_LINEINFO, intent);
        	finish();
        }
	}
}
