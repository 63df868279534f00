/*
 * Runs a bus search screen: each non-blank edit of the search box starts a line lookup and a
 * station lookup through IcityDataApi and a map POI search, and they fill linesResult,
 * stationResult and nodeResult. Each lookup ends by posting a message to mHandler, which refreshes
 * the three-section result list on the main thread. Tapping a result saves it as a JSON record in
 * a SharedPreferences ring buffer and opens a detail screen. When the box is blank, the saved
 * history is shown instead, and it is reloaded in onResume. onActivityResult closes this screen
 * when certain child screens return.
 */
package com.bribetor.icity.ui.smartbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewSmartBusSearchingActivity extends BaseActivity{

	/**
	 * Request codes for startActivityForResult. REQUEST_LINEINFO, REQUEST_MORE_LINE and
	 * REQUEST_STATION are also sent as mHandler message codes, where each one only refreshes the
	 * result list.
	 */
	private static final int REQUEST_LINEINFO               =1;
	private static final int REQUEST_MORE_LINE              =2;
	private static final int REQUEST_MORE_STATION           =4;
	private static final int REQUEST_STATION                =3;
	private static final int REQUEST_POSITION                =5;
	private static final int REQUEST_MORE_POSITION          =6;
	/**
	 * Result code a child screen can return; onActivityResult compares it for the more-lines,
	 * station and more-stations requests.
	 */
	private static final int RETURN_FROM_LINEINFO           =1001;
	private BaseActivity context;
	private EditText searchEdit;
	private RelativeLayout searchBtn;
	private ProgressBar searchPro;
	private ListView resultList;
	private ListView historyList;
	private SearchResultAdapter searchResultAdapter;
	private SearchHistoryAdapter searchHistoryAdapter;
	private LayoutInflater mInflater;
	private TextView clearText;
	
	private RelativeLayout blank;

	/**
	 * Used both as the POI search area and as an exact-match filter on each returned item's city
	 * name.
	 */
	private String CITY_NAME="兰州市";
	/**
	 * Replaced on every doSearchQuery call; the listener compares each response's query with this
	 * field, so a response whose query does not equal the latest one is ignored.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch mPoiSearch;// POI搜索

	private List<Map<String,Object>> searchResultList=new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> searchHistoryList=new ArrayList<Map<String,Object>>();
	/**
	 * The three result lists are cleared and refilled in place rather than replaced (unless null),
	 * so adapters that captured these references at construction see the new contents.
	 */
	private List<Map<String,Object>> linesResult=new ArrayList<Map<String,Object>>();
	private List<Map<String,String>> stationResult=new ArrayList<Map<String,String>>();
	private List<Map<String,String>> nodeResult=new ArrayList<Map<String,String>>();

	/**
	 * Values stored under the "type" key of each history record; they choose the icon, the text
	 * and the screen opened for that record.
	 */
	private final static String SEARCH_HISTORY_LINE="line";
	private final static String SEARCH_HISTORY_STATION="station";
	private final static String SEARCH_HISTORY_POSITION="position";
	
	private View historyTitleView;
	private View footerView;
	/**
	 * mInflater is set before initView because initView inflates the history header and footer
	 * with it. SOFT_INPUT_ADJUST_RESIZE lets the lists shrink above the keyboard instead of being
	 * covered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_smart_bus_searching);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		context=this;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initResultList();
		initView();
	}
	
	/**
	 * Reloads history from preferences each time the screen returns, so records saved just before
	 * leaving it appear. The adapter is created on the first resume, after initView has already
	 * added the header and footer views.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	getSearchHistory();
		if(searchHistoryAdapter == null){
			searchHistoryAdapter = new SearchHistoryAdapter(searchHistoryList);
			historyList.setAdapter(searchHistoryAdapter);
		}
		else{
			searchHistoryAdapter.notifyDataSetChanged();
		}
		
		// The empty placeholder is shown only when history and all three result lists are empty;
		// otherwise visibility is left as it was.
		if(searchHistoryList.size() == 0 && linesResult.size() == 0 && stationResult.size() == 0 && nodeResult.size() == 0){
			historyList.setVisibility(View.GONE);
			blank.setVisibility(View.VISIBLE);
		}

    }

	/**
	 * Fills searchResultList with three maps that hold only a "type" tag: line, station and
	 * "node".
	 */
	private void initResultList(){
		Map<String,Object> linesMap=new HashMap<String,Object>();
		Map<String,Object> stationsMap=new HashMap<String,Object>();
		Map<String,Object> nodeMap=new HashMap<String,Object>();
		linesMap.put("type",SEARCH_HISTORY_LINE);
		stationsMap.put("type",SEARCH_HISTORY_STATION);
		nodeMap.put("type","node");
		searchResultList.add(linesMap);
		searchResultList.add(stationsMap);
		searchResultList.add(nodeMap);
	}

	private void initView() {
		searchEdit=(EditText)findViewById(R.id.search_edit);
		searchBtn=(RelativeLayout) findViewById(R.id.search_btn);
		searchPro=(ProgressBar)findViewById(R.id.search_porgress);
		resultList=(ListView)findViewById(R.id.result_list);
		historyList=(ListView)findViewById(R.id.history_list);
		blank = (RelativeLayout)findViewById(R.id.blank);

		// Focus goes to the search box at start so the user can type at once.
		searchEdit.setFocusable(true);
		searchEdit.requestFocus();
		
    	historyTitleView  = mInflater.inflate(R.layout.new_smart_bus_search_history_title_layout, null);
    	// The header is added as not selectable and takes adapter position 0. The footer is added
    	// the same way after the last history row.
    	historyList.addHeaderView(historyTitleView, null, false);//添加头试图  
		
		footerView = mInflater.inflate(R.layout.smart_bus_clear_history_footer_layout, null);
		clearText = (TextView)footerView.findViewById(R.id.clear_tv);
		historyList.addFooterView(footerView, null, false);//添加尾试图 
		
		// Clearing wipes the whole search-history preferences file and the in-memory list. The
		// separate line-history file that isHistoryExist reads is not touched.
		clearText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeSearchHistory();
				searchHistoryList.clear();
				searchHistoryAdapter.notifyDataSetChanged();
				historyList.setVisibility(View.GONE);
				blank.setVisibility(View.VISIBLE);
			}
		});


		historyList.setVisibility(View.VISIBLE);
		// Dispatches on the record's "type": a line opens line info with no station, a station
		// opens the line list for that station name, and a position opens the transfer screen with
		// its name and the coordinates stored as strings.
		historyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				// the list has a header view, so shift the position by one
				Map<String, Object> o = searchHistoryList.get(position-1);
				String type = o.get("type").toString();
				if (SEARCH_HISTORY_LINE.equals(type)) {
					String lineNo = StringHelper.convertToString(o.get("LINE_NO"));
					String lineName = StringHelper.convertToString(o.get("LINE_NAME"));
					String isUpDown = StringHelper.convertToString(o.get("LINE_IS_UPDOWN"));

					context.viewClick(context, "Event_Bus_Line_History_Query");
					openLineInfoActivity(lineNo, lineName, isUpDown, null);

				} else if(SEARCH_HISTORY_STATION.equals(type)) {
					context.viewClick(context, "Event_Bus_Station_History");
					Intent intent=new Intent();
					intent.setClass(context, NewSmartBusLineListActivity.class);
					intent.putExtra("station_name", o.get("STATION_NAME").toString());
					startActivityForResult(intent,REQUEST_STATION);
				} else if(SEARCH_HISTORY_POSITION.equals(type)) {
					context.viewClick(context, "Event_Bus_Location_History");
					Intent intent=new Intent();
					intent.setClass(context, NewSmartBusTransferActivity.class);
					intent.putExtra("node_name", o.get("key").toString());
					intent.putExtra("lng", o.get("lng").toString());
					intent.putExtra("lat", o.get("lat").toString());
					startActivity(intent);
				}
			}
		});
		
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		// Shows the keyboard on every touch. Returning false leaves the event to the EditText, so
		// cursor placement still works.
		searchEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 InputMethodManager inputManager =(InputMethodManager)searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);   
			        inputManager.showSoftInput(searchEdit,0);  
				return false;
			}
		});
		//输入改变监听器
		searchEdit.addTextChangedListener(new TextWatcher() {

			// Every non-blank change sends three requests: two AsyncTasks and one POI search.
			// Their results can arrive in any order, and each one triggers a repaint of all three
			// sections. A blank change empties searchResultList and hides the results, then shows
			// either the placeholder or the history.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().trim().length() == 0){
					searchResultList.clear();
					searchResultAdapter.notifyDataSetChanged();
					resultList.setVisibility(View.GONE);
					if(searchHistoryList.size() == 0){
						blank.setVisibility(View.VISIBLE);
					}
					else{
						historyList.setVisibility(View.VISIBLE);
					}
					
				}
				else{
					blank.setVisibility(View.GONE);
					historyList.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					new GetLineListTask().execute(s.toString().trim());
					// The station lookup gets the trimmed text after
					// StringHelper.ConvertNumToString, while the line lookup and the POI search
					// get it unchanged.
					new GetStaionsNameListTask().execute(StringHelper.ConvertNumToString(s.toString().trim()));
					doSearchQuery(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs after onTextChanged and checks the trimmed length, so whitespace-only
				// text is treated like an empty field.
				if ((s == null || s.toString().trim().length() == 0)) { //输入框为空时隐藏结果列表
					searchResultList.clear();
					searchResultAdapter.notifyDataSetChanged();
					resultList.setVisibility(View.GONE);
					if(searchHistoryList.size() == 0){
						blank.setVisibility(View.VISIBLE);
					}
					else {
						historyList.setVisibility(View.VISIBLE);
					}
				}
				else{
					blank.setVisibility(View.GONE);
					historyList.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					return;
				}
			}
		});

		/**
		 * 搜索结果适配器
		 */
		searchResultAdapter=new SearchResultAdapter();
		resultList.setAdapter(searchResultAdapter);
		resultList.setVisibility(View.GONE);

	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(String keyWord) {
		// Builds a new query for page 0 with up to 20 items limited to CITY_NAME, creates a new
		// PoiSearch for it, and starts it asynchronously. The listener writes into nodeResult and
		// asks mHandler to repaint.
		query = new PoiSearch.Query(keyWord, "",CITY_NAME);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
	
		mPoiSearch = new PoiSearch(context, query);
		mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// Any rCode other than 1000 shows an error toast with the code appended. A null
				// result, or one without a query, shows a not-found toast and leaves nodeResult as
				// it was.
				if (rCode == 1000) {
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						if (result.getQuery().equals(query)) {// 是否是同一条
							List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
							List<SuggestionCity> suggestionCities = result
									.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
							if (poiItems != null && poiItems.size() > 0) {
								if (nodeResult == null) {
									nodeResult = new ArrayList<Map<String, String>>();
								} else {
									nodeResult.clear();
								}

								// Items from another city are dropped, so nodeResult can end up
								// empty even when the page had items. Example: 20 items, 3 of them
								// outside CITY_NAME, leaves 17; the section shows 3 rows and the
								// read-more button, because 17 ≥ 6.
								for (PoiItem poiItem : poiItems) {
									if (CITY_NAME.equals(poiItem.getCityName())) {
										HashMap<String,String> node=new HashMap<String,String>();
										node.put("key",poiItem.getTitle());
										node.put("district",poiItem.getAdName());
										node.put("lng",String.valueOf(poiItem.getLatLonPoint().getLongitude()));
										node.put("lat",String.valueOf(poiItem.getLatLonPoint().getLatitude()));
										nodeResult.add(node);
									}
								}
								// Message code 3 only refreshes searchResultAdapter. mHandler was
								// created on the main thread, so the refresh runs there.
								mHandler.sendEmptyMessage(NewSmartBusSearchingActivity.REQUEST_STATION);
							} else if (suggestionCities != null
									&& suggestionCities.size() > 0) {
							}
							// An empty page clears the places from the previous keyword so they
							// are not shown under the new one.
							if (poiItems == null || poiItems.size() == 0) {
								nodeResult.clear();
								mHandler.sendEmptyMessage(NewSmartBusSearchingActivity.REQUEST_STATION);
							}
						}
					} else {
						Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "查询出错,请检查网络连接"+rCode, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onPoiItemSearched(PoiItem poiItem, int code) {
			}
		});
		mPoiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * The station name is added only when it is non-empty; every caller shown here passes null.
	 * Because it uses REQUEST_LINEINFO, onActivityResult finishes this screen on any return from
	 * line info.
	 */
	private void openLineInfoActivity(String lineNo,String lineName,String isUpDown,String stationName){
		Intent intent=new Intent();
		intent.putExtra("lineNo",lineNo);
		intent.putExtra("lineName",lineName);
		intent.putExtra("isUpDown",isUpDown);
		if (!TextUtils.isEmpty(stationName)) {
			intent.putExtra("stationName",stationName);
		}
		intent.setClass(context, NewSmartBusLineInfoActivity.class);
		startActivityForResult(intent,REQUEST_LINEINFO);

	}
	private void openLineSearchActivity(String lineNo){
		Intent intent=new Intent();
		intent.putExtra("lineNo",lineNo);
		intent.setClass(context, NewSmartBusSearchingLineActivity.class);
		startActivityForResult(intent,REQUEST_MORE_LINE);
	}
	private void openStationSearchActivity(String stationName){
		Intent intent=new Intent();
		intent.putExtra("stationName",stationName);
		intent.setClass(context, NewSmartBusSearchingStationActivity.class);
		startActivityForResult(intent,REQUEST_MORE_STATION);
	}
	/**
	 * Started without a request code, so no result comes back here.
	 */
	private void openNodeSearchActivity(String nodeName){
		Intent intent=new Intent();
		intent.putExtra("key",nodeName);
		intent.setClass(context, NewSmartBusSearchingPositionActivity.class);
		startActivity(intent);
	}
	/**
	 * 搜索结果列表适配器
	 */
	class SearchResultAdapter extends BaseAdapter{
		
		/**
		 * Always three fixed sections: 0 is lines, 1 is stations, 2 is places. Each section's
		 * inner list shows at most three rows, and its read-more button appears only when the list
		 * holds 6 or more. Example: 7 lines gives 3 rows plus the button; 2 lines gives 2 rows and
		 * no button; 0 lines shows the empty view.
		 */
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			SearchResultHolder holder;
			if(view == null){
				view=mInflater.inflate(R.layout.smart_bus_new_search_result_item_layout, null);
				holder=new SearchResultHolder();
				holder.title=(TextView)view.findViewById(R.id.re_title);
				holder.listView=(NoScrollListView)view.findViewById(R.id.re_list_view);
				holder.readMoreBtn=(RelativeLayout)view.findViewById(R.id.read_more);
				holder.resultNull = (RelativeLayout)view.findViewById(R.id.re_null);
				view.setTag(holder);
			}else{
				holder=(SearchResultHolder)view.getTag();
			}

			if(position==0){//公交线路
				holder.title.setText("公交路线");
				if(linesResult.size()>0){
					holder.resultNull.setVisibility(View.GONE);
					holder.listView.setVisibility(View.VISIBLE);
					if(linesResult.size()<6){
						holder.readMoreBtn.setVisibility(View.GONE);
					}else{
						holder.readMoreBtn.setVisibility(View.VISIBLE);
					}
					// A new inner adapter is built on every bind, so outer notifyDataSetChanged
					// calls rebuild the inner rows from the current shared lists.
					LinesAdapter linesAdapter=new LinesAdapter();
					holder.listView.setAdapter(linesAdapter);
				}
				else{
					holder.readMoreBtn.setVisibility(View.GONE);
					holder.listView.setVisibility(View.GONE);
					holder.resultNull.setVisibility(View.VISIBLE);
				}
			}else if(position==1){//站点
				holder.title.setText("站点");
				if(stationResult.size()>0){
					holder.listView.setVisibility(View.VISIBLE);
					holder.resultNull.setVisibility(View.GONE);
					if(stationResult.size()<6){
						holder.readMoreBtn.setVisibility(View.GONE);
					}else{
						holder.readMoreBtn.setVisibility(View.VISIBLE);
					}
					StationListAdapter stationListAdapter=new StationListAdapter();
					holder.listView.setAdapter(stationListAdapter);
				}else{
					holder.readMoreBtn.setVisibility(View.GONE);
					holder.listView.setVisibility(View.GONE);
					holder.resultNull.setVisibility(View.VISIBLE);
				}
			}else if(position==2){//地址
				holder.title.setText("到这去");
				if(nodeResult.size()>0){
					holder.listView.setVisibility(View.VISIBLE);
					holder.resultNull.setVisibility(View.GONE);
					if(nodeResult.size()<6){
						holder.readMoreBtn.setVisibility(View.GONE);
					}else{
						holder.readMoreBtn.setVisibility(View.VISIBLE);
					}
					NodeResultAdapter nodeResultAdapter=new NodeResultAdapter();
					holder.listView.setAdapter(nodeResultAdapter);
				}else{
					holder.readMoreBtn.setVisibility(View.GONE);
					holder.listView.setVisibility(View.GONE);
					holder.resultNull.setVisibility(View.VISIBLE);
				}
			}

			// Listeners are set again on each bind because they capture this call's final
			// position, and a recycled row can now stand for another section. itemPosition indexes
			// the shared list directly, since the inner adapters show the first rows in list
			// order.
			holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
					if(position==0){
						context.viewClick(context, "Event_Bus_Search_Line");
						Map<String,Object> map=linesResult.get(itemPosition);
						String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
						String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
						String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
						// A line tap writes to two stores: the line history (30 slots, matched on
						// line number plus direction) and the search history (40 slots). This
						// check and save run first, so the JSON for the line history is written
						// before saveSearchHistory adds a "type" key to this same map in
						// linesResult.
						if (!isHistoryExist(lineNo, isUpDown)) {
							String info = JSONUtil.writeMapJSON(map);
							saveHistoryLines(info);
						}
						
						if (!isSearchHistoryExist(map, SEARCH_HISTORY_LINE)) {
							saveSearchHistory(map, SEARCH_HISTORY_LINE);
						}
						
						openLineInfoActivity(lineNo,lineName, isUpDown, null);
					}else if(position==1){
						// saveSearchHistory stores the map with a "type" tag added, so the later
						// history click can route it back to the line list by STATION_NAME.
						Map<String,String> map=stationResult.get(itemPosition);
						if (!isSearchHistoryExist(map, SEARCH_HISTORY_STATION)) {
							saveSearchHistory(map, SEARCH_HISTORY_STATION);
						}
						context.viewClick(context, "Event_Bus_Search_Station");
						Intent intent=new Intent();
						intent.setClass(context, NewSmartBusLineListActivity.class);
						intent.putExtra("station_name",stationResult.get(itemPosition).get("STATION_NAME"));
						startActivityForResult(intent,REQUEST_STATION);
					}else if(position==2){
						Map<String,String> map=nodeResult.get(itemPosition);
						if (!isSearchHistoryExist(map, SEARCH_HISTORY_POSITION)) {
							saveSearchHistory(map, SEARCH_HISTORY_POSITION);
						}
						context.viewClick(context, "Event_Bus_Search_Location");
						Intent intent=new Intent();
						intent.setClass(context, NewSmartBusTransferActivity.class);
						intent.putExtra("node_name",nodeResult.get(itemPosition).get("key"));
						intent.putExtra("lng",nodeResult.get(itemPosition).get("lng"));
						intent.putExtra("lat",nodeResult.get(itemPosition).get("lat"));
						startActivity(intent);
					}
				}
			});

			// Passes the raw, untrimmed box text to the section's "more" screen.
			holder.readMoreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position==0){
						openLineSearchActivity(searchEdit.getText().toString());
					}else if(position==1){
						openStationSearchActivity(searchEdit.getText().toString());
					}else if(position==2){
						openNodeSearchActivity(searchEdit.getText().toString());
					}
				}
			});


			return view;
		}
		
		private class SearchResultHolder{
			private TextView title;
			private NoScrollListView listView;
			private RelativeLayout readMoreBtn;
			private RelativeLayout resultNull;
		}
	}
	
	/**
	 * 查询历史记录适配器
	 */
	class SearchHistoryAdapter extends BaseAdapter{
		/**
		 * Keeps the list reference it is given. getSearchHistory refills searchHistoryList in
		 * place, so notifyDataSetChanged picks up the reloaded records.
		 */
		List<Map<String,Object>> lines;
		public SearchHistoryAdapter(List<Map<String,Object>> lines){
			this.lines=lines;
		}
		@Override
		public int getCount() {
			return lines==null?0:lines.size();
		}

		@Override
		public Object getItem(int position) {
			return lines!=null && lines.size()>0 && lines.size()>position ? lines.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Map<String, Object> map = lines.get(position);

			LinesHolder h = null;

			if (convertView == null) {
				h = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new_smart_bus_search_history_item_layout, null);
				h.Name = (TextView) convertView.findViewById(R.id.Name);
				h.Info = (TextView) convertView.findViewById(R.id.Info);
				h.img = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(h);
			} else {
				h = (LinesHolder) convertView.getTag();
			}

			String type = map.get("type").toString();
			if(SEARCH_HISTORY_LINE.equals(type)) {
				h.Name.setText(StringHelper.convertToString(map.get("LINE_NAME")));
				h.Info.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt,StringHelper.convertToString(map.get("LINE_STATION_FIRST")) ,StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
				h.img.setImageResource(R.drawable.new_smart_bus_search_history_line);
				// Info is set visible here and hidden in the other branches because a recycled row
				// may come from another type.
				h.Info.setVisibility(View.VISIBLE);
			} else if(SEARCH_HISTORY_STATION.equals(type)){
				h.Name.setText(StringHelper.convertToString(map.get("STATION_NAME")));
				h.img.setImageResource(R.drawable.new_smart_bus_search_history_station);
				h.Info.setVisibility(View.GONE);
			} else if(SEARCH_HISTORY_POSITION.equals(type)){
				h.Name.setText(StringHelper.convertToString(map.get("key")));
				h.img.setImageResource(R.drawable.new_smart_bus_search_history_node);
				h.Info.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class LinesHolder{
			private TextView Name;
			private TextView Info;
			private ImageView img;
		}
	}
	
	/**
	 * 公交线路列表适配器
	 */
	class LinesAdapter extends BaseAdapter{

		/**
		 * Captures the linesResult reference at construction. getCount caps the rows at three:
		 * fewer than 4 shows them all, so 2 gives 2 and 10 gives 3.
		 */
		List<Map<String,Object>> lines=linesResult;

		public LinesAdapter(){
			
		}

		@Override
		public int getCount() {
			return lines==null?0:lines.size()<4?lines.size():3;
		}

		@Override
		public Object getItem(int position) {
			
			return lines!=null && lines.size()>0 && lines.size()>position ? lines.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map<String,Object> map=lines.get(position);

			LinesHolder h = null;
			
			if(convertView == null){
				h = new LinesHolder();
				convertView=mInflater.inflate(R.layout.smart_bus_new_search_result_line_item_layout, null);
				h.lineName=(TextView) convertView.findViewById(R.id.line_name);
				h.lineInfo=(TextView)convertView.findViewById(R.id.line_info);
				convertView.setTag(h);
			}
			else{
				h = (LinesHolder) convertView.getTag();
			}
			
			h.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
			h.lineInfo.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt,StringHelper.convertToString(map.get("LINE_STATION_FIRST")) ,StringHelper.convertToString(map.get("LINE_STATION_LAST"))));

			
			return convertView;
		}

		private class LinesHolder{
			private TextView lineName;
			private TextView lineInfo;
		}

	}
	
	/**
	 * 查询站点列表适配器
	 */
	class StationListAdapter extends BaseAdapter{
		/**
		 * Reads stationResult through the captured reference and caps the rows at three the same
		 * way LinesAdapter does; each row shows only STATION_NAME.
		 */
		private List<Map<String,String>> stationsList = stationResult;
		private String type="1";

		public StationListAdapter(){
			
		}
		
		@Override
		public int getCount() {
			return stationsList==null?0:stationsList.size()<4?stationsList.size():3;
		}

		@Override
		public Object getItem(int position) {
			return stationsList!=null && stationsList.size()!=0 && stationsList.size()>position ? stationsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,String> map=stationsList.get(position);
			StationHolder h = null;
			if(convertView == null){
				convertView=mInflater.inflate(R.layout.smart_bus_new_search_result_station_item_layout, null);
				h =new StationHolder();
				h.stationName=(TextView)convertView.findViewById(R.id.station_name);
				convertView.setTag(h);
			}
			else{
				h = (StationHolder) convertView.getTag();
			}

			h.stationName.setText(map.get("STATION_NAME"));
			return convertView;
		}

		private class StationHolder{
			private TextView stationName;
		}
	}
	
	/**
	 * 查询位置信息
	 */
	class NodeResultAdapter extends BaseAdapter{

		/**
		 * Reads the nodeResult field on each call instead of keeping a copy. getItem checks bounds
		 * against getCount, so positions past the third row return null.
		 */
		@Override
		public int getCount() {
			return nodeResult==null?0:nodeResult.size()<4?nodeResult.size():3;
		}

		@Override
		public Object getItem(int position) {
			return nodeResult!=null && position>=0 && position<getCount() ? nodeResult.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,String> node=nodeResult.get(position);
			NodeHolder h=null;
			if(convertView==null){
				h=new NodeHolder();
				convertView=mInflater.inflate(R.layout.smart_bus_new_search_result_node_item_layout, null);
				h.nodeText=(TextView)convertView.findViewById(R.id.node_name);
				convertView.setTag(h);
			}else{
				h=(NodeHolder)convertView.getTag();
			}

			h.nodeText.setText(node.get("key"));
			return convertView;
		}

		private class NodeHolder{
			private TextView nodeText;
		}
	}


	/**
	 * Scans slots 1 to history_size of the line-history file. A match needs both LINE_NO and
	 * LINE_IS_UPDOWN to be equal, so the same line number in the other direction counts as new.
	 */
	private boolean isHistoryExist(String lineNo, String isUpDown){
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Activity.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		for(int i=1; i <= historySize; i++){
			String info = sp.getString("history_" + i, null);
			if(info != null){
				Map<String, Object>map = JSONUtil.readJsonMapObject(info);
				String no = StringHelper.convertToString(map.get("LINE_NO"));
				String upDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				if(lineNo.equals(no) && isUpDown.equals(upDown)){
					result = true;
					break;
				}
			}
		}

		return result;
	}
	
	/**
	 * Ring buffer of 30 slots: the record goes in slot next_count, which then advances and wraps
	 * to 1 after 30, while history_size grows to 30 and stays there. Example: with next_count 30
	 * and size 30, the record goes to history_30, next_count becomes 1 and size stays 30, so the
	 * next save overwrites history_1. commit writes synchronously.
	 */
	private void saveHistoryLines(String info)
	{
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Activity.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		count++;
		if(count <=30){
			ed.putInt("next_count", count);
		}
		else{
			ed.putInt("next_count", 1);
		}
		
		if(size < 30){
			ed.putInt("history_size", size+1);
		}
		ed.commit();
	}
	
	/**
	 * Same ring buffer with 40 slots in a separate file. The "type" tag is put into the caller's
	 * map before it is serialized, so the caller's map keeps that key afterwards.
	 */
	private void saveSearchHistory(Map map, String type){
		map.put("type", type);
		String info = JSONUtil.writeMapJSON(map);
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history", Activity.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		count++;
		if(count <= 40){
			ed.putInt("next_count", count);
		}
		else{
			ed.putInt("next_count", 1);
		}

		if(size < 40){
			ed.putInt("history_size", size+1);
		}
		ed.commit();
	}
	
	/**
	 * Only the line branch compares anything: a stored line record matches when its LINE_NO and
	 * LINE_IS_UPDOWN equal the target's. The station and position branches are empty.
	 */
	private boolean isSearchHistoryExist(Map targetMap, String type){
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history", Activity.MODE_PRIVATE);

		String targetLineNo = "", targetLineUp = "";
		if(SEARCH_HISTORY_LINE.equals(type)){
			targetLineNo = targetMap.get("LINE_NO").toString();
			targetLineUp = targetMap.get("LINE_IS_UPDOWN").toString();
		}
		else if(SEARCH_HISTORY_STATION.equals(type)){

		}
		else if(SEARCH_HISTORY_POSITION.equals(type)){

		}

		int historySize = sp.getInt("history_size", 0);
		for(int i=1; i <= historySize; i++){
			String info = sp.getString("history_" + i, null);
			if(info != null){
				Map<String, Object>map = JSONUtil.readJsonMapObject(info);
				String type_temp = StringHelper.convertToString(map.get("type"));
				if(SEARCH_HISTORY_LINE.equals(type_temp)){
					String lineNum = map.get("LINE_NO").toString();
					String lineUp = map.get("LINE_IS_UPDOWN").toString();
					if(lineNum.equals(targetLineNo) && lineUp.equals(targetLineUp)){
						result = true;
						break;
					}
				}
				else if(SEARCH_HISTORY_STATION.equals(type_temp)){

				}
				else if(SEARCH_HISTORY_POSITION.equals(type_temp)){

				}
			}
		}

		return result;
	}



	/**
	 * Loads records in slot order 1 to history_size, not in save order. Once the buffer wraps, the
	 * 41st save lands in history_1 and is listed first. Missing slots are skipped.
	 */
	private void getSearchHistory(){
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history", Activity.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if(searchHistoryList != null){
			searchHistoryList.clear();
		}
		else{
			searchHistoryList = new ArrayList<Map<String,Object>>();
		}

		for(int i=1; i <= historySize; i++){
			String info = sp.getString("history_" + i, null);
			if(info != null){
				Map<String, Object>map = JSONUtil.readJsonMapObject(info);
				searchHistoryList.add(map);
			}
		}
	}
	
	/**
	 * Clears every key, including history_size and next_count, so the next save starts again at
	 * slot 1.
	 */
	private void removeSearchHistory(){
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}


	/**
	 * Created in a field initializer on the main thread, so messages sent from background tasks or
	 * the POI callback are handled there and can touch the adapters.
	 */
	Handler mHandler = new Handler() {
		@Override

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

				case REQUEST_LINEINFO:
					searchResultAdapter.notifyDataSetChanged();
					break;
				case REQUEST_MORE_LINE:
					searchResultAdapter.notifyDataSetChanged();
					break;
				case REQUEST_STATION:
					searchResultAdapter.notifyDataSetChanged();
					break;

			}
		}
	};
	/**
	 * A return from line info always finishes this screen, even if the user backed out. The
	 * more-lines, station and more-stations requests finish it only when the child returns
	 * RETURN_FROM_LINEINFO.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(requestCode==REQUEST_LINEINFO){
			finish();
		}else if(requestCode==REQUEST_MORE_LINE){
			if(resultCode==RETURN_FROM_LINEINFO){
				finish();
			}
		}else if(requestCode==REQUEST_STATION){
			if(resultCode==RETURN_FROM_LINEINFO){
				finish();
			}
		}else if(requestCode==REQUEST_MORE_STATION){
			if(resultCode==RETURN_FROM_LINEINFO){
				finish();
			}
		}
	}


	/**
	 * 异步获取公交线名称路列表接口
	 *
	 */
	class GetLineListTask extends AsyncTask<String,Void,List<Map<String,Object>>> {

		/**
		 * Returns bus_line_list only when res_code is "0". Any other code, missing parameters or a
		 * thrown exception returns null.
		 */
		@Override
		protected List<Map<String,Object>> doInBackground(String... params) {
			Log.e("GetLinesListTask", "doInBackground...");
			mHandler.sendEmptyMessage(0);
			IcityDataApi api = new IcityDataApi();
			try {
				if(params!=null && params.length>0){
					String lineName = params[0];
					Map<String, Object> result = api.getLinesByName(context.getUserId_2(),
							context.getUserAccount(), lineName);
					String resultCode = StringHelper.convertToString(result.get("res_code"));
					if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
						return (List<Map<String,Object>>) result.get("bus_line_list");
					}else{
						Log.e("GetStaionsNameListTask",StringHelper.convertToString(result
								.get("res_msg")));
						return null;
					}
				}else{
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String,Object>> result) {
			super.onPostExecute(result);
			// A null result keeps the previous lines in place, but the refresh is still sent.
			if (result != null) {
				if (linesResult == null) {
					linesResult = new ArrayList<Map<String,Object>>();
				} else {
					linesResult.clear();
				}
				linesResult.addAll(result);

			}
			mHandler.sendEmptyMessage(REQUEST_LINEINFO);

		}
	}
	/**
	 * 异步获取公交站点名称列表接口
	 *
	 */
	class GetStaionsNameListTask extends AsyncTask<String,Void,List<Map<String,String>>> {

		/**
		 * Runs the station-name lookup for params[0] and returns station_name_list only when
		 * res_code is "0"; otherwise it logs res_msg and returns null.
		 */
		@Override
		protected List<Map<String,String>> doInBackground(String... params) {
			Log.e("GetLinesListTask", "doInBackground..." + params[0]);
			IcityDataApi api = new IcityDataApi();
			String stationName = params[0];
			try {
				Map<String, Object> result = api.getStationsList(context.getUserId_2(),
						context.getUserAccount(), stationName);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
					return (List<Map<String,String>>) result.get("station_name_list");
				}else{
					Log.e("GetStaionsNameListTask",StringHelper.convertToString(result
							.get("res_msg")));
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String,String>> result) {
			super.onPostExecute(result);
			// stationResult is cleared before the null check, so a failed lookup leaves the
			// station section empty, unlike the line task.
			if (stationResult == null) {
				stationResult = new ArrayList<Map<String,String>>();
			} else {
				stationResult.clear();
			}
			if (result != null) {
				// Hands the list's toString text to savaInitParams under the key station_name_list
				// before copying the rows in.
				Map<String,String> maps=new HashMap<String,String>();
				maps.put("station_name_list",result.toString());
				context.savaInitParams(maps);
				stationResult.addAll(result);
			}
			mHandler.sendEmptyMessage(REQUEST_MORE_LINE);
		}
	}
}
