/*
 * Shows the bus lines whose name matches the line number passed in the launching intent, using an
 * AMap bus line search in the current area. onCreate builds the list first, then searchLine starts
 * the asynchronous query. The query's listener refills the shared linesResult list of maps, and
 * LinesAdapter draws from that same list object. Tapping a row records the line in a 30-slot
 * SharedPreferences history, unless an entry with the same number and direction already exists,
 * and then opens GDSmartBusLineInfoActivity for a result. Whenever that screen returns, this one
 * finishes with RETURN_FROM_LINEINFO.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineQuery.SearchType;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusLineSearch.OnBusLineSearchListener;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高德搜索结果展示(线路查询结果)
 */
public class GDSmartBusSearchingLineActivity extends BaseActivity {
	/**
	 * Request code for the line info screen; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_LINEINFO = 1;
	/**
	 * Result code set on this activity just before it finishes after the line info screen returns.
	 */
	private static final int RETURN_FROM_LINEINFO = 1001;
	private TextView topTitle;
	private TextView shareBtn;
	private ListView resultList;
	private RelativeLayout reNull;
	private BaseActivity context;
	private LayoutInflater mInflater;
	private BusLineQuery busLineQuery;
	private BusLineSearch busLineSearch;
	private BusLineResult busLineResult;
	private LinesAdapter searchResultAdapter;
	/**
	 * One list object shared with LinesAdapter, which keeps its own reference to it, so results
	 * are replaced by clearing and refilling it in place. Each map holds LINE_NO, LINE_NAME,
	 * LINE_IS_UPDOWN, LINE_STATION_FIRST and LINE_STATION_LAST.
	 */
	private List<Map<String,Object>> linesResult=new ArrayList<Map<String,Object>>();
	private String lineNo;
	/**
	 * Message 1 shows the list and refreshes the adapter when there are rows, and hides the list
	 * otherwise; the search listener performs the same steps directly.
	 */
	Handler mHandler=new Handler(){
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
			
		};
	};
	/**
	 * Page index of the current query; searchLine resets it to 0, so the first page is requested.
	 */
	private int currentpage=0;
	private List<BusLineItem> lineItems = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_searching_line);
		context=this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lineNo=this.getIntent().getStringExtra("lineNo");
		// The views and adapter must exist before the search starts, because the listener updates
		// resultList and searchResultAdapter.
		initView();
		//查询线路
		searchLine(lineNo);
	}
	private void initView() {
		topTitle=(TextView) findViewById(R.id.centerTitle);
		shareBtn=(TextView) findViewById(R.id.shareButton);
		topTitle.setText("更多线路");
		shareBtn.setVisibility(View.GONE);
		resultList = (ListView) findViewById(R.id.result_list);
		reNull=(RelativeLayout) findViewById(R.id.re_null);
		searchResultAdapter=new LinesAdapter();
		resultList.setAdapter(searchResultAdapter);
		// Hidden until a search returns at least one line.
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The position indexes linesResult directly, which matches the adapter rows
				// because both use the same list.
				Map<String,Object> map=linesResult.get(position);
				String lineNo= StringHelper.convertToString(map.get("LINE_NO"));
				String lineName= StringHelper.convertToString(map.get("LINE_NAME"));
				String isUpDown= StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				//判断该线路信息是否已经保存
				if(!isHistoryExist(lineNo,isUpDown)){
					String historyStr = JSONUtil.writeMapJSON(map);
					saveHistoryLines(historyStr);
				}
				context.viewClick(context,"Event_Bus_Line_Query");
				openLineInfoActivity(lineNo,lineName,isUpDown,null);
			}
		});
	}
	private void openLineInfoActivity(String lineNo,String lineName,String isUpDown,String stationName){
		Intent intent=new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		// The extra is added only for a non-empty name, so a null stationName leaves it absent.
		if(!TextUtils.isEmpty(stationName)){
			intent.putExtra("stationName", stationName);
		}
		intent.setClass(context, GDSmartBusLineInfoActivity.class);
		startActivityForResult(intent,REQUEST_LINEINFO);
	}
	public void searchLine(String search){
		currentpage=0;
		// Searches by line name within the area name from BaseActivity, ten lines per page,
		// starting at page 0.
		busLineQuery = new BusLineQuery(search, SearchType.BY_LINE_NAME, context.getAreaName());
		busLineQuery.setPageSize(10);
		busLineQuery.setPageNumber(currentpage);	
		busLineSearch = new BusLineSearch(this, busLineQuery);
		busLineSearch.setOnBusLineSearchListener(new OnBusLineSearchListener() {
			
			@Override
			public void onBusLineSearched(BusLineResult busLineResult, int rtnCode) {
				// Only return code 1000 is handled; any other code, or a null result, leaves the
				// current list as it is and shows no message.
				if (rtnCode == 1000) {
					if (busLineResult != null && busLineResult.getQuery() != null
							&& busLineResult.getQuery().equals(busLineQuery)) {
						if (busLineResult.getQuery().getCategory() == SearchType.BY_LINE_NAME) {
							// An empty result keeps the previous rows, and a first search with no
							// rows keeps the list hidden.
							if (busLineResult.getPageCount() > 0
									&& busLineResult.getBusLines() != null
									&& busLineResult.getBusLines().size() > 0) {

								GDSmartBusSearchingLineActivity.this.busLineResult=busLineResult;
								lineItems = busLineResult.getBusLines();
								if(linesResult == null){
									linesResult = new ArrayList<Map<String,Object>>();
								}else{
									// Cleared in place rather than replaced, so that LinesAdapter
									// keeps seeing the same list.
									linesResult.clear();
								}
								for(int i=0;i<lineItems.size();i++){
									BusLineItem busLine=lineItems.get(i);
									Map<String,Object> linesMap=new HashMap<String,Object>();
									linesMap.put("LINE_NO", busLine.getBusLineId());
									String lineName=busLine.getBusLineName();
									// 去掉线路名称中括号内的起止站说明
									int bracketIndex=lineName.indexOf("(");
									if(bracketIndex>=0){
										lineName=lineName.substring(0, bracketIndex);
									}
									linesMap.put("LINE_NAME", lineName);
									// Every row is stored with direction "0", so the duplicate
									// check in the click handler effectively compares line ids
									// only.
									linesMap.put("LINE_IS_UPDOWN", "0");
									linesMap.put("LINE_STATION_FIRST", busLine.getOriginatingStation());
									linesMap.put("LINE_STATION_LAST", busLine.getTerminalStation());
									linesResult.add(linesMap);
								}
								if (linesResult.size() > 0) {
									resultList.setVisibility(View.VISIBLE);
									searchResultAdapter.notifyDataSetChanged();
								} else {
									resultList.setVisibility(View.GONE);
								}
								
							}						
						}
					}
				}
			}
		});
		
		
		// Returns at once; the rows arrive later through the listener set above.
		busLineSearch.searchBusLineAsyn();
		
		
	}
	
	
	class LinesAdapter extends BaseAdapter {
		/**
		 * Captures the list object that linesResult refers to when the adapter is created.
		 */
		List<Map<String,Object>> lines =linesResult;

		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when there are no rows or the position is at or past the end.
			if(lines == null || lines.size() <= 0 || lines.size() <= position){
				return null;
			}
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Assumes the position is below getCount().
			Map<String,Object> map = lines.get(position);
			LinesHolder holder;
			if(convertView == null){
				holder = new LinesHolder();
				// A new row is inflated with a null parent, and a reused row gets its LinesHolder
				// back from the view tag.
				convertView = mInflater.inflate(R.layout.smart_bus_new_search_result_line_item_layout, null);
				holder.lineName = (TextView)convertView.findViewById(R.id.line_name);
				holder.lineInfo = (TextView)convertView.findViewById(R.id.line_info);
				convertView.setTag(holder);
			}else{
				holder = (LinesHolder)convertView.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
			// Formats the first and last station names into the smart_bus_new_line_info_txt string
			// resource.
			holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt,StringHelper.convertToString(map.get("LINE_STATION_FIRST")),StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
			return convertView;
		}
		private class LinesHolder{
			private TextView lineName;
			private TextView lineInfo;
		}
		
	}
	/**
	 * Scans slots history_1 through history_<history_size> and returns true at the first entry
	 * whose LINE_NO and LINE_IS_UPDOWN both equal the arguments. Slots with no string are skipped,
	 * and an empty store returns false.
	 */
	private boolean isHistoryExist(String lineNo,String isUpDown) {
		boolean isExist=false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO",Context.MODE_PRIVATE);
		int size = sharedPreferences.getInt("history_size", 0);
		for (int i = 1; i <= size; i++) {
			String str = sharedPreferences.getString("history_" + i, null);
			if (str != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(str);
				String no = StringHelper.convertToString(map.get("LINE_NO"));
				String nodeDirection = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				if (lineNo.equals(no) && isUpDown.equals(nodeDirection)) {
					isExist=true;
					return isExist;
				}
			}
		}
		return isExist;
	}
	/**
	 * Keeps up to 30 entries as a ring. next_count (default 1) names the slot to write and wraps
	 * to 1 after 30, so the oldest slot is overwritten, while history_size grows by one per save
	 * and stops at 30. For example, with next_count 30 and history_size 29, the entry goes to
	 * history_30, next_count becomes 1 and history_size becomes 30.
	 */
	private void saveHistoryLines(String lines) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int size = sharedPreferences.getInt("history_size", 0);
		int nextCount = sharedPreferences.getInt("next_count", 1);
		editor.putString("history_" + nextCount, lines);
		if (nextCount + 1 <= 30) {
			editor.putInt("next_count", nextCount + 1);
		} else {
			editor.putInt("next_count", 1);
		}
		if (size < 30) {
			editor.putInt("history_size", size + 1);
		}

		// commit writes synchronously, so the next isHistoryExist call sees the new entry.
		editor.commit();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the line info screen, whatever its result code, closes this list and
		// reports RETURN_FROM_LINEINFO.
		if(requestCode == REQUEST_LINEINFO){
			Intent intent=new Intent();
			setResult(RETURN_FROM_LINEINFO, intent);
			finish();
		}
	}
}
