/*
 * Runs a combined bus search in the current area: every change to the trimmed search text starts
 * three asynchronous AMap queries, for bus lines by name, bus stations and points of interest.
 * Each query's callback turns its results into maps in linesResult, stationResult or nodeResult
 * and redraws SearchResultAdapter, which shows the three groups in an order set by the "type"
 * intent extra. While the box is empty, a history list read from SharedPreferences is shown
 * instead. Tapping a result or history entry records it in that history where it is not already
 * stored, then opens the matching detail screen. The history is a fixed-size ring of JSON strings
 * keyed "history_N", and onResume reloads it each time the screen comes back.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDSmartBusSearchingActivity extends BaseActivity {
	
	/**
	 * Values of the "type" intent extra read in getInputData; they pick which result group is
	 * drawn first, second and third.
	 */
	public static final int SEARCH_LINE = 0;
	public static final int SEARCH_STATION = 1;
	public static final int SEARCH_POSITION = 2;
	/**
	 * Group tags compared against fistType, secondType and thirdType; they match the "type" values
	 * stored in history maps, so the history click handler can compare against the literals
	 * "line", "station" and "position".
	 */
	private static final String STR_LINE = "line";
	private static final String STR_STATION = "station";
	private static final String STR_POSITION = "position";
	private static final String SEARCH_HISTORY_LINE = "line";
	private static final String SEARCH_HISTORY_STATION = "station";
	private static final String SEARCH_HISTORY_POSITION = "position";
	/**
	 * Result code a child screen must return for the request codes other than REQUEST_LINEINFO to
	 * close this screen too; see onActivityResult.
	 */
	private static final int RETURN_FROM_LINEINFO = 1001;
	/**
	 * Each result group shows at most this many rows inline, and the group's "read more" button
	 * leads to the full list.
	 */
	private static final int MAX_NUM_OF_DISPLAY = 4;

	private static final int REQUEST_LINEINFO = 1;
	private static final int REQUEST_STATION = 3;
	private static final int REQUEST_POSITION = 5;
	
	private static final int REQUEST_MORE_LINE = 2;
	private static final int REQUEST_MORE_STATION = 4;
	private static final int REQUEST_MORE_POSITION = 6;
	
	private BaseActivity context;
	private ProgressBar searchPro;
	private RelativeLayout searchBtn;
	private EditText searchEdit;
	private ListView resultList;
	private ListView historyList;
	private LayoutInflater mInflater;
	private RelativeLayout blank;
	/**
	 * Holds the raw "type" extra; after getInputData only the three order fields below are read
	 * when drawing.
	 */
	private int type = 0;
	private List<Map<String, Object>> searchResultList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> searchHistoryList = new ArrayList<Map<String, Object>>();
	/**
	 * The three result lists are cleared and refilled in place by the search callbacks, so
	 * adapters that hold a reference to them see new contents after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> linesResult = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> stationResult = new ArrayList<Map<String,Object>>();
	private List<Map<String, String>> nodeResult = new ArrayList<Map<String,String>>();
	
	private SearchResultAdapter searchResultAdapter;
	private SearchHistoryAdapter searchHistoryAdapter;
	
	/**
	 * Group order used by SearchResultAdapter for rows 0, 1 and 2; the defaults (line, station,
	 * position) stay in force when the extra holds an unknown value.
	 */
	private String fistType = STR_LINE;
	private String secondType = STR_STATION;
	private String thirdType = STR_POSITION;
	
	private View footerView;
	private View historyTitleView;
	private RelativeLayout clear_frame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_searching);
		context = this;
		
		// mInflater must be set before initView, which inflates the history header and footer with
		// it.
		mInflater = (LayoutInflater) context
		         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// getInputData runs before initView so the group order is fixed before the result adapter
		// is created and first drawn.
		getInputData();
		initResultList();
		initView();
		
		context.getAreaCode();
	}

	private void getInputData() {
		// Example: type 2 (SEARCH_POSITION) puts points of interest first, then lines, then
		// stations; any other unlisted value leaves the defaults.
		this.type = this.getIntent().getIntExtra("type", SEARCH_LINE);
		if(this.type == SEARCH_LINE){
			this.fistType = STR_LINE;
			this.secondType = STR_STATION;
			this.thirdType = STR_POSITION;
		}else if(this.type == SEARCH_STATION){
			this.fistType = STR_STATION;
			this.secondType = STR_LINE;
			this.thirdType = STR_POSITION;
		}else if(this.type == SEARCH_POSITION){
			this.fistType = STR_POSITION;
			this.secondType = STR_LINE;
			this.thirdType = STR_STATION;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// History is reread on every resume because a child screen may have changed what the lists
		// should show; the adapter is created once and later only told to redraw.
		getSearchHistory();
		if(searchHistoryAdapter == null){
			searchHistoryAdapter = new SearchHistoryAdapter(searchHistoryList);
			historyList.setAdapter(searchHistoryAdapter);
		}else{
			searchHistoryAdapter.notifyDataSetChanged();
		}
		
		// Picks one of three states: nothing at all shows the blank view, any pending search
		// results win over history, and history shows only when there are no results.
		if(searchHistoryList.size() == 0 && linesResult.size() == 0
				&& stationResult.size() == 0 && nodeResult.size() == 0){
			historyList.setVisibility(View.GONE);
			blank.setVisibility(View.VISIBLE);
		}else{
			if(linesResult.size() > 0 || stationResult.size() > 0
					|| nodeResult.size() > 0){
				resultList.setVisibility(View.VISIBLE);
				blank.setVisibility(View.GONE);
				historyList.setVisibility(View.GONE);
			}else{
				if(searchHistoryList.size() > 0){
					blank.setVisibility(View.GONE);
					historyList.setVisibility(View.VISIBLE);
				}
			}
		}
		// Focus and keyboard are requested again here because returning from a child screen does
		// not restore them.
		showSoftInputFromWindow(this, searchEdit);
	}
	
	private void initResultList() {
		Map<String, Object> linesMap = new HashMap<String, Object>();
		Map<String, Object> stationsMap = new HashMap<String, Object>();
		Map<String, Object> nodeMap = new HashMap<String, Object>();
		linesMap.put("type", "line");
		stationsMap.put("type", "station");
		nodeMap.put("type", "node");
		searchResultList.add(linesMap);
		searchResultList.add(stationsMap);
		searchResultList.add(nodeMap);
	}

	private void initView() {
		searchEdit =  (EditText) findViewById(R.id.search_edit);
		searchBtn = (RelativeLayout) findViewById(R.id.search_btn);
		searchPro = (ProgressBar) findViewById(R.id.search_porgress);
		resultList = (ListView) findViewById(R.id.result_list);
		historyList = (ListView) findViewById(R.id.history_list);
		blank = (RelativeLayout) findViewById(R.id.blank);
		
		// The header takes list position 0, which is why the history click handler reads
		// searchHistoryList at position-1.
		historyTitleView = mInflater.inflate(R.layout.new_smart_bus_search_history_title_layout, null);
		historyList.addHeaderView(historyTitleView, null, false);
		footerView = mInflater.inflate(R.layout.smart_bus2_clear_history_footer_layout, null);
		clear_frame = (RelativeLayout) footerView.findViewById(R.id.clear_frame);
		// Header and footer are added as not selectable, so clicks on them do not reach the item
		// click listener; the footer's clear button has its own listener.
		historyList.addFooterView(footerView, null, false);
		clear_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wipes the whole search-history preferences file, counters included, so the next
				// save starts again at slot 1; the separate line-history file used by
				// isHistoryExist is left as it is.
				removeSearchHistory();
				
				searchHistoryList.clear();
				searchHistoryAdapter.notifyDataSetChanged();
				historyList.setVisibility(View.GONE);
				blank.setVisibility(View.VISIBLE);
			}
		});
		historyList.setVisibility(View.VISIBLE);
		// History entries are dispatched on their stored "type": lines open the line detail
		// screen, stations open the list of lines through that station, and positions open the
		// transfer screen with stored coordinates.
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				Map map = (Map) searchHistoryList.get(position-1);
				String type = map.get("type").toString();
				if("line".equals(type)){
					String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
					String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
					String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
					
					context.viewClick(context, "Event_Bus_Line_History_Query");
					openLineInfoActivity(lineNo, lineName, isUpDown, null);
				}else if("station".equals(type)){
					context.viewClick(context, "Event_Bus_Station_History");
					
					Intent intent = new Intent();
					intent.setClass(context, GDSmartBusLineListActivity.class);
					// The full history map goes along as JSON in "station_info", in the same form
					// onStationClickAction sends for a fresh result.
					intent.putExtra("station_name", map.get("STATION_NAME").toString());
					intent.putExtra("station_info", JSONUtil.writeMapJSON(map));
					startActivityForResult(intent, REQUEST_STATION);
				}else if("position".equals(type)){
					context.viewClick(context, "Event_Bus_Location_History");
					
					Intent intent = new Intent();
					intent.setClass(context, GDSmartBusTransferActivity.class);
					intent.putExtra("node_name", map.get("key").toString());
					intent.putExtra("lng", map.get("lng").toString());
					intent.putExtra("lat", map.get("lat").toString());
					startActivity(intent);
				}
			}
		});
		
		// Forces the soft keyboard up whenever the box is touched.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager =
			        (InputMethodManager) searchEdit.getContext()
			        .getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.showSoftInput(searchEdit, 0);
				// Returning false leaves the touch unconsumed, so the EditText still handles it,
				// for example to place the cursor.
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank or whitespace-only text stops all searching: every result list is emptied
				// and the view falls back to history or the blank view.
				if(s.toString().trim().length() == 0) {
					searchResultList.clear();
					linesResult.clear();
					stationResult.clear();
					nodeResult.clear();
					searchResultAdapter.notifyDataSetChanged();
					resultList.setVisibility(View.GONE);
					if(searchHistoryList.size() == 0){
						blank.setVisibility(View.VISIBLE);
					}else{
						historyList.setVisibility(View.VISIBLE);
					}
					return;
				} else {
					blank.setVisibility(View.GONE);
					historyList.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
				}
				// Each list is cleared before its query starts, so old rows never mix with rows
				// for the new text; the three calls only start work, and the rows appear when each
				// callback fires.
				linesResult.clear();
				searchLine(s.toString().trim());
				stationResult.clear();
				searchStation(s.toString().trim());
				nodeResult.clear();
				doSearchQuery(s.toString().trim());
				// This redraw runs before any reply has come back, so the groups first show their
				// empty state until the callbacks fill them.
				searchResultAdapter.notifyDataSetChanged();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged, so these visibility settings are the ones that stick.
				// The length here is trimmed, as in onTextChanged.
				if(s == null || s.toString().trim().length() == 0){
					searchResultList.clear();
					searchResultAdapter.notifyDataSetChanged();
					resultList.setVisibility(View.GONE);
					if(searchHistoryList.size() == 0){
						blank.setVisibility(View.VISIBLE);
					}else{
						historyList.setVisibility(View.VISIBLE);
					}
					return;
				}else{
					blank.setVisibility(View.GONE);
					historyList.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
				}
			}
		});
		
		searchResultAdapter = new SearchResultAdapter();
		resultList.setAdapter(searchResultAdapter);
		resultList.setVisibility(View.GONE);
		
		showSoftInputFromWindow(this, searchEdit);
	}

	/**
	 * Clearing focus and then requesting it again, together with the always-visible soft input
	 * mode, makes the keyboard show for the search box whenever this window gets input focus.
	 */
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
	    editText.clearFocus();
	    editText.setFocusable(true); 
	    editText.setFocusableInTouchMode(true);
	    editText.requestFocus(); 
	    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private int currentpage = 0;// 规定0为第一页
	private BusLineQuery busLineQuery;// 公交查询对象，与路线无关
	private BusLineSearch busLineSearch;
	private BusLineResult busLineResult;// 第一页查询得到的线路结果
	private List<BusLineItem> lineItems = null;// 第一页的所有线路结果

	/**
	 * Each call replaces busLineQuery, and the callback applies a reply only when its query equals
	 * the current one, so a slow reply for older text is dropped. The page is reset to 0 and at
	 * most 20 lines are requested in the current area name.
	 */
	public void searchLine(String search) {
		currentpage = 0;
		busLineQuery = new BusLineQuery(search,
				BusLineQuery.SearchType.BY_LINE_NAME, context.getAreaName());// 按照线路名称最新查询
		busLineQuery.setPageSize(20);// 设置每页最多返回多少条线路
		busLineQuery.setPageNumber(currentpage);	// 设置查询页码
		busLineSearch = new BusLineSearch(this, busLineQuery);
		busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
			@Override
			public void onBusLineSearched(BusLineResult result, int rCode) {
				if (rCode == 1000) {// 返回成功
					// A reply is applied only when the code is 1000, the result carries a query,
					// that query equals the latest busLineQuery, and the search was by line name;
					// otherwise linesResult keeps whatever it held.
					if (result != null && result.getQuery() != null
							&& result.getQuery().equals(busLineQuery)) {// 是否是同一条
						if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {// 是否是按照线路名称按照
							if (result.getPageCount() > 0
									&& result.getBusLines() != null
									&& result.getBusLines().size() > 0) {
								
								busLineResult = result;
								//取得第一页的lineid集合
								lineItems = result.getBusLines();
								
								if(linesResult == null){
									linesResult = new ArrayList<Map<String,Object>>();
								}else{
									linesResult.clear();
								}
								// Each BusLineItem becomes a map with LINE_NO, LINE_NAME,
								// LINE_IS_UPDOWN and the first and last station names, the keys
								// read by LinesAdapter, onLineClickAction and the history code.
								for(int i=0;i<lineItems.size();i++){
									BusLineItem busLineItem = lineItems.get(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("LINE_NO", busLineItem.getBusLineId());
									String name = busLineItem.getBusLineName();
									// strip the direction part in brackets, if any
									int bracketIndex = name.indexOf("(");
									if (bracketIndex >= 0) {
										// Example: a name "5(North--South)" becomes "5"; a name
										// with no "(" is kept whole.
										name = name.substring(0, bracketIndex);
									}
									map.put("LINE_NAME", name);
									// Every line built here carries "0", so history lookups for
									// these entries compare LINE_NO together with this fixed
									// value.
									map.put("LINE_IS_UPDOWN", "0");
									map.put("LINE_STATION_FIRST", busLineItem.getOriginatingStation());
									map.put("LINE_STATION_LAST", busLineItem.getTerminalStation());
									linesResult.add(map);
								}
							}
						}
					}
				}
				// Redraws even when the reply was dropped, which does no harm because the lists
				// are unchanged then.
				searchResultAdapter.notifyDataSetChanged();
			}
		});
		busLineSearch.searchBusLineAsyn();// 异步查询公交线路名称
	}
	
	private BusStationQuery queryStatjion;
	private BusStationSearch busStationSearch;
	/**
	 * Builds a station query for the text in the current area, keeps it in queryStatjion, and
	 * fills stationResult from the reply.
	 */
	protected void searchStation(String station) {
		queryStatjion = new BusStationQuery(station, getAreaName());
		// The local copy is what the callback compares against the field, so only the reply for
		// the newest call passes the check.
		final BusStationQuery currentQuery = queryStatjion;
		busStationSearch = new BusStationSearch(this, queryStatjion);
		busStationSearch
				.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
					@Override
					public void onBusStationSearched(BusStationResult result,
							int rCode) {
						// Only the response to the latest query is applied, and it replaces the
						// contents of stationResult.
						if (rCode == 1000 && currentQuery == queryStatjion) {
							if (result != null && result.getPageCount() > 0
									&& result.getBusStations() != null
									&& result.getBusStations().size() > 0) {
								ArrayList<BusStationItem> items = (ArrayList<BusStationItem>) result
										.getBusStations();
								StringBuffer buffer = new StringBuffer();
								stationResult.clear();
								for (int i = 0; i < items.size(); i++) {
									BusStationItem item = items.get(i);
									Map<String, Object> map = new HashMap<String, Object>();
									String name = item.getBusStationName();
									// strip the suffix in brackets, if any
									int bracketIndex = name.indexOf("(");
									if (bracketIndex >= 0) {
										name = name.substring(0, bracketIndex);
									}
									// STATION_NAME, LAT and LNG are the keys that
									// isSearchHistoryExist compares for station history, so
									// renaming them here would stop duplicates from being found.
									map.put("STATION_NAME", name);
									map.put("LAT", item.getLatLonPoint().getLatitude());
									map.put("LNG", item.getLatLonPoint().getLongitude());
									stationResult.add(map);
								}
								
							}
						}
						// Redraws on every reply, applied or not.
						searchResultAdapter.notifyDataSetChanged();
					}
				});
		busStationSearch.setQuery(new BusStationQuery(station, getAreaName()));
		busStationSearch.searchBusStationAsyn();
	}
	
	
	private PoiSearch.Query query;
	private PoiSearch mPoiSearch;
	private int currentPage = 0;
	private String keyWord = "";// 要输入的poi搜索关键字
	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> poiItems;// poi数据
	private LatLonPoint lp = new LatLonPoint(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);// 地图中心点
	/**
	 * Same pattern as searchLine, for points of interest: a page of up to 20 items for the keyword
	 * in the current area, applied only when the reply's query equals the latest one.
	 */
	protected void doSearchQuery(String keyWord) {
		query = new PoiSearch.Query(keyWord, "", context.getAreaName());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示搜索区域ctiy
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		mPoiSearch = new PoiSearch(context, query);
		mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiItemSearched(PoiItem poiItem, int i) {

			}

			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (rCode == 1000) {
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						// Replies for older text fail this equality check and are ignored without
						// any message.
						if (result.getQuery().equals(query)) {// 是否是同一条
							List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
							List<SuggestionCity> suggestionCities = result
									.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
							if (poiItems != null && poiItems.size() > 0) {
								
								// nodeResult is replaced only when the reply has at least one
								// item; an empty reply leaves it as it is, which is empty after
								// the clear in onTextChanged.
								if(nodeResult == null){
									nodeResult = new ArrayList<Map<String,String>>();
								}else{
									nodeResult.clear();
								}
								for(PoiItem item : poiItems){
									// Node values are strings, coordinates included, because the
									// transfer screen and the history entries read "lng" and "lat"
									// as strings.
									HashMap<String, String> node = new HashMap<String, String>();
									node.put("key", item.getTitle());
									node.put("district", item.getAdName());
									node.put("lng", String.valueOf(item.getLatLonPoint().getLongitude()));
									node.put("lat", String.valueOf(item.getLatLonPoint().getLatitude()));
									nodeResult.add(node);
								}
								searchResultAdapter.notifyDataSetChanged();

							} else if (suggestionCities != null
									&& suggestionCities.size() > 0) {
							}
						}
					} else {
						// A null result or one without a query shows a short toast instead of
						// results.
						Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Any code other than 1000 shows a toast that includes the code.
					Toast.makeText(context, "查询出错,请检查网络连接"+rCode, Toast.LENGTH_SHORT).show();
				}
			}

		});
		mPoiSearch.searchPOIAsyn();
	}
	
	/**
	 * Starts the line detail screen; stationName is added only when non-empty, and every caller in
	 * this class passes null. Returning from that screen always finishes this one (see
	 * onActivityResult).
	 */
	private void openLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName) {
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		
		if(!TextUtils.isEmpty(stationName)){
			intent.putExtra("stationName", stationName);
		}
			
		intent.setClass(context,GDSmartBusLineInfoActivity.class);
		startActivityForResult(intent, REQUEST_LINEINFO);
	}

	/**
	 * Opens the full line list for the current text; this screen closes on return only if that
	 * list returns RETURN_FROM_LINEINFO.
	 */
	private void openLineSearchActivity(String lineNo){
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.setClass(context, GDSmartBusSearchingLineActivity.class);
		startActivityForResult(intent, REQUEST_MORE_LINE);
	}
	
	private void openStationSearchActivity(String stationName){
		Intent intent = new Intent();
		intent.putExtra("stationName", stationName);
		intent.setClass(context, GDSmartBusSearchingStationActivity.class);
		startActivityForResult(intent, REQUEST_MORE_STATION);
	}
	
	/**
	 * Started without a request code, so coming back from the position list never closes this
	 * screen.
	 */
	private void openNodeSearchActivity(String nodeName) {
		Intent intent = new Intent();
		intent.putExtra("key", nodeName);
		intent.setClass(context, GDSmartBusSearchingPositionActivity.class);
		startActivity(intent);
	}
	
	//判断当前线路是否已经搜索过
	private boolean isHistoryExist(String lineNo, String isUpDown) {
		// Scans the separate line-history file, which keeps up to 30 entries, for an entry with
		// the same LINE_NO and LINE_IS_UPDOWN; empty slots are skipped, and with no history the
		// loop does not run and false is returned.
		boolean isExist = false;
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if(info != null){
				Map<String,Object> map = JSONUtil.readJsonMapObject(info);
				String no = StringHelper.convertToString(map.get("LINE_NO"));
				String upDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				if(lineNo.equals(no) && isUpDown.equals(upDown)){
					return true;
				}
			}
		}
		return isExist;
	}
	
	/**
	 * Writes one JSON entry into the 30-slot line-history ring; unlike saveSearchHistory it adds
	 * no "type" field.
	 */
	private void saveHistoryLines(String info) {
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		// next_count is the 1-based slot the next write goes to; it starts at 1 when the file has
		// never been written.
		int count = sp.getInt("next_count", 1);
		ed.putString("history_"+count, info);
		count++;
		// Example: writing slot 30 makes count 31, which is over the limit, so next_count goes
		// back to 1 and the next save overwrites history_1, the oldest entry.
		if(count <= 30){
			ed.putInt("next_count", count);
		}else{
			ed.putInt("next_count", 1);
		}
		// history_size stops growing at 30, so the readers keep looping over exactly the 30 filled
		// slots once the ring has wrapped.
		if(size >= 30){
		}else{
			ed.putInt("history_size", size + 1);
		}
		ed.commit();
	}
	
	//查询历史
	private boolean isSearchHistoryExist(Map targetMap,String type) {
		// Works out the fields to compare from the target map according to type, then walks every
		// stored search-history entry and returns true on the first match.
		boolean isExist = false;
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
		
		String targetLineNo = "";
		String targetLineUp = "";
		String targetName = "";
		String targetLat = "";
		String targetLng = "";
		// Line targets use LINE_NO and LINE_IS_UPDOWN as written, while station and position
		// targets go through StringHelper, so the stored JSON and the in-memory map are both
		// turned into comparable strings.
		if(STR_LINE.equals(type)){
			targetLineNo = targetMap.get("LINE_NO").toString();
			targetLineUp = targetMap.get("LINE_IS_UPDOWN").toString();
		}else if(STR_STATION.equals(type)){
			targetName = StringHelper.convertToString(targetMap.get("STATION_NAME"));
			targetLat = StringHelper.convertToString(targetMap.get("LAT"));
			targetLng = StringHelper.convertToString(targetMap.get("LNG"));
			
		}else if(STR_POSITION.equals(type)){
			targetName = StringHelper.convertToString(targetMap.get("key"));
			targetLat = StringHelper.convertToString(targetMap.get("lat"));
			targetLng = StringHelper.convertToString(targetMap.get("lng"));
			
		}
	    
		// Slots run from 1 to history_size; missing slots are skipped, and an empty file gives
		// false.
		int historySize = sp.getInt("history_size", 0);
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if(info != null){
				Map<String,Object> map = JSONUtil.readJsonMapObject(info);
				String type_temp = StringHelper.convertToString(map.get("type"));
				// Line entries are compared by LINE_NO together with LINE_IS_UPDOWN; station and
				// position entries by name and coordinates.
				if(STR_LINE.equals(type_temp)){
					String lineNum = map.get("LINE_NO").toString();
					String lineUp = map.get("LINE_IS_UPDOWN").toString();
					if(lineNum.equals(targetLineNo) && lineUp.equals(targetLineUp)){
						return true;
					}
				}else if(STR_STATION.equals(type_temp)){
					if(STR_STATION.equals(type)
							&& targetName.equals(StringHelper.convertToString(map.get("STATION_NAME")))
							&& targetLat.equals(StringHelper.convertToString(map.get("LAT")))
							&& targetLng.equals(StringHelper.convertToString(map.get("LNG")))){
						return true;
					}
					
				}else if(STR_POSITION.equals(type_temp)){
					if(STR_POSITION.equals(type)
							&& targetName.equals(StringHelper.convertToString(map.get("key")))
							&& targetLat.equals(StringHelper.convertToString(map.get("lat")))
							&& targetLng.equals(StringHelper.convertToString(map.get("lng")))){
						return true;
					}
					
				}
				
			}
		}
		return isExist;
	}

	/**
	 * Adds "type" to the caller's own map before writing it, so the map in stationResult or
	 * nodeResult keeps that key afterwards and it also goes into the "station_info" extra that
	 * onStationClickAction sends.
	 */
	private void saveSearchHistory(Map map,String objType) {
		map.put("type", objType);
		String info = JSONUtil.writeMapJSON(map);
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// Same ring as saveHistoryLines but with 40 slots: next_count runs from 1 to 40 and then
		// wraps to 1, and history_size stops at 40.
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_"+count, info);
		count++;
		if(count <= 40){
			ed.putInt("next_count", count);
		}else{
			ed.putInt("next_count", 1);
		}
		if(size >= 40){
		}else{
			ed.putInt("history_size", size + 1);
		}
		ed.commit();
	}
	
	/**
	 * Rebuilds searchHistoryList in place rather than replacing it, because SearchHistoryAdapter
	 * keeps a reference to this list object.
	 */
	private void getSearchHistory(){
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if(searchHistoryList != null){
			searchHistoryList.clear();
		}else{
			searchHistoryList = new ArrayList<Map<String,Object>>();
		}
		// Reads slots backwards around the ring from the one before next_count, so the newest
		// entry comes first, also after a wrap.
		int nextCount = sp.getInt("next_count", 1);
		for (int i = historySize; i >= 1; i--) {
			// Example with 40 entries and next_count 3, so the last write went to slot 2: i=40
			// gives slot 2, i=39 gives slot 1, i=38 gives slot 40. With 3 entries and next_count 4
			// the order is 3, 2, 1. An empty history runs no loop, so the modulo never sees zero.
			int slot = ((nextCount - 2 - (historySize - i)) % historySize + historySize) % historySize + 1;
			String info = sp.getString("history_" + slot, null);
			if(info != null){
				Map<String,Object> map = JSONUtil.readJsonMapObject(info);
				searchHistoryList.add(map);
			}
		}
	}
	
	/**
	 * Clears every key in the search-history file, which also resets history_size and next_count.
	 */
	private void removeSearchHistory(){
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				searchResultAdapter.notifyDataSetChanged();
				break;
			case 2:
				searchResultAdapter.notifyDataSetChanged();
				break;
			case 3:
				searchResultAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closing from the line detail screen does not depend on resultCode; the other request
		// codes close this screen only when the child returns RETURN_FROM_LINEINFO.
		if(requestCode == REQUEST_LINEINFO){
			finish();
		} else if (requestCode == REQUEST_MORE_LINE) {
			if (resultCode == RETURN_FROM_LINEINFO) {
				finish();
			}
		}else if(requestCode == REQUEST_STATION){
			if(resultCode == RETURN_FROM_LINEINFO){
				finish();
			}
		} else if(requestCode == REQUEST_MORE_STATION){
			if(resultCode == RETURN_FROM_LINEINFO){
				finish();
			}
		}
	}

	/* 搜索结果列表使用属性 */
	class SearchResultAdapter extends BaseAdapter{

		/**
		 * Always three rows, one per result group, each drawn with its own title, inner list,
		 * "read more" button and empty placeholder.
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
		public View getView(final int position, View view, ViewGroup parent) {
			// The row view is reused through the holder, and the inner list gets a new adapter on
			// every call, so a redraw always shows the current contents of the group's list.
			SearchResultHolder holder = null;
			if(view == null){
				view = mInflater.inflate(R.layout.smart_bus_new_search_result_item_layout, null);
				holder = new SearchResultHolder();
				holder.title = (TextView) view.findViewById(R.id.re_title);
				holder.listView = (NoScrollListView) view.findViewById(R.id.re_list_view);
				holder.readMoreBtn = (RelativeLayout) view.findViewById(R.id.read_more);
				holder.resultNull = (RelativeLayout) view.findViewById(R.id.re_null);
				view.setTag(holder);
			}else{
				holder = (SearchResultHolder) view.getTag();
			}
			
			// Row position is turned into a group through fistType, secondType and thirdType, so
			// the drawing, the item clicks and the "read more" button below all use the same
			// order.
			if(position == 0){
				if(fistType.equals(STR_LINE)){
					setLineInfo(holder);
				}else if(fistType.equals(STR_STATION)){
					setStationInfo(holder);
				}else if(fistType.equals(STR_POSITION)){
					setPositionInfo(holder);
				}
			}else if(position == 1){
				if(secondType.equals(STR_LINE)){
					setLineInfo(holder);
				}else if(secondType.equals(STR_STATION)){
					setStationInfo(holder);
				}else if(secondType.equals(STR_POSITION)){
					setPositionInfo(holder);
				}
			}else if(position == 2){
				if(thirdType.equals(STR_LINE)){
					setLineInfo(holder);
				}else if(thirdType.equals(STR_STATION)){
					setStationInfo(holder);
				}else if(thirdType.equals(STR_POSITION)){
					setPositionInfo(holder);
					
				}
			}
			
			// The listeners capture the final row position, so a reused row view gets new
			// listeners for whichever group it shows now.
			holder.listView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int itemPosition, long id) {
					if(position == 0){
						if(fistType.equals(STR_LINE)){
							onLineClickAction(itemPosition);
						}else if(fistType.equals(STR_STATION)){
							onStationClickAction(itemPosition);
						}else if(fistType.equals(STR_POSITION)){
							onPositionClickAction(itemPosition);
						}
					}else if(position == 1){
						if(secondType.equals(STR_LINE)){
							onLineClickAction(itemPosition);
						}else if(secondType.equals(STR_STATION)){
							onStationClickAction(itemPosition);
						}else if(secondType.equals(STR_POSITION)){
							onPositionClickAction(itemPosition);
						}
					}else if(position == 2){
						if(thirdType.equals(STR_LINE)){
							onLineClickAction(itemPosition);
						}else if(thirdType.equals(STR_STATION)){
							onStationClickAction(itemPosition);
						}else if(thirdType.equals(STR_POSITION)){
							onPositionClickAction(itemPosition);
						}
					}
				}
			});
			
			// "read more" passes the raw search text, untrimmed, to the full-list screen of that
			// group.
			holder.readMoreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(position == 0){
						if(fistType.equals(STR_LINE)){
							openLineSearchActivity(searchEdit.getText().toString());
						}else if(fistType.equals(STR_STATION)){
							openStationSearchActivity(searchEdit.getText().toString());
						}else if(fistType.equals(STR_POSITION)){
							openNodeSearchActivity(searchEdit.getText().toString());
						}
					}else if(position == 1){
						if(secondType.equals(STR_LINE)){
							openLineSearchActivity(searchEdit.getText().toString());
						}else if(secondType.equals(STR_STATION)){
							openStationSearchActivity(searchEdit.getText().toString());
						}else if(secondType.equals(STR_POSITION)){
							openNodeSearchActivity(searchEdit.getText().toString());
						}
					}else if(position == 2){
						if(thirdType.equals(STR_LINE)){
							openLineSearchActivity(searchEdit.getText().toString());
						}else if(thirdType.equals(STR_STATION)){
							openStationSearchActivity(searchEdit.getText().toString());
						}else if(thirdType.equals(STR_POSITION)){
							openNodeSearchActivity(searchEdit.getText().toString());
						}
					}
				}
			});
			
			return view;
		}

		/**
		 * Saves the tapped place to search history unless the same name and coordinates are
		 * already stored, then opens the transfer screen with its name and coordinates.
		 */
		private void onPositionClickAction(int itemPosition) {
			context.viewClick(context, "Event_Bus_Search_Location");
			
			// itemPosition is within the rows shown, at most MAX_NUM_OF_DISPLAY, so it always
			// indexes the head of nodeResult.
			Map<String, String>  map = nodeResult.get(itemPosition);
			if(!isSearchHistoryExist(map, SEARCH_HISTORY_POSITION)){
				saveSearchHistory(map, SEARCH_HISTORY_POSITION);
			}
			
			Intent intent = new Intent();
			intent.setClass(context, GDSmartBusTransferActivity.class);
			intent.putExtra("node_name", nodeResult.get(itemPosition).get("key"));
			intent.putExtra("lng", nodeResult.get(itemPosition).get("lng"));
			intent.putExtra("lat", nodeResult.get(itemPosition).get("lat"));
			startActivity(intent);
		}

		/**
		 * Records the station in search history unless an entry with the same name and coordinates
		 * is already stored, then opens the list of lines through it for a result.
		 */
		private void onStationClickAction(int itemPosition) {
			context.viewClick(context, "Event_Bus_Search_Station");
			
			Map<String, Object> map = stationResult.get(itemPosition);
			if(!isSearchHistoryExist(map, SEARCH_HISTORY_STATION)){
				saveSearchHistory(map, SEARCH_HISTORY_STATION);
			}
			
			Intent intent = new Intent();
			intent.setClass(context, GDSmartBusLineListActivity.class);
			intent.putExtra("station_name", StringHelper.convertToString(stationResult.get(itemPosition).get("STATION_NAME")));
			intent.putExtra("station_info", JSONUtil.writeMapJSON(stationResult.get(itemPosition)));
			startActivityForResult(intent, REQUEST_STATION);
		}

		/**
		 * A tapped line goes into two stores: the 30-slot line-history file (matched on LINE_NO
		 * and LINE_IS_UPDOWN) and the 40-slot search history, each written only when no matching
		 * entry is already there.
		 */
		private void onLineClickAction(int itemPosition) {
			context.viewClick(context, "Event_Bus_Search_Line");
			
			Map<String, Object> map = linesResult.get(itemPosition);
			String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
			String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
			String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
			
			if(!isHistoryExist(lineNo, isUpDown)){
				String info = JSONUtil.writeMapJSON(map);
				saveHistoryLines(info);
			}
			if(!isSearchHistoryExist(map, SEARCH_HISTORY_LINE)){
				saveSearchHistory(map, SEARCH_HISTORY_LINE);
			}
			
			// No station name is passed, so the detail screen gets only the line fields.
			openLineInfoActivity(lineNo, lineName, isUpDown, null);
		}

		/**
		 * Shows the lines group, or the empty placeholder when linesResult has nothing in it.
		 */
		private void setLineInfo(SearchResultHolder holder) {
			holder.title.setText("公交路线");
			if (linesResult.size() > 0) {
				holder.resultNull.setVisibility(View.GONE);
				holder.listView.setVisibility(View.VISIBLE);
				// Example: with 5 lines the button stays hidden; from 6 lines up it is shown.
				if (linesResult.size() < MAX_NUM_OF_DISPLAY+2) {
					holder.readMoreBtn.setVisibility(View.GONE);
				} else {
					holder.readMoreBtn.setVisibility(View.VISIBLE);
				}
				LinesAdapter linesAdapter = new LinesAdapter();
				holder.listView.setAdapter(linesAdapter);
			}else{
				holder.readMoreBtn.setVisibility(View.GONE);
				holder.listView.setVisibility(View.GONE);
				holder.resultNull.setVisibility(View.VISIBLE);
			}
		}
		
		private void setStationInfo(SearchResultHolder holder) {
			holder.title.setText("站点");
			if(stationResult.size() > 0){
				holder.listView.setVisibility(View.VISIBLE);
				holder.resultNull.setVisibility(View.GONE);
				if (stationResult.size() < MAX_NUM_OF_DISPLAY+2) {
					holder.readMoreBtn.setVisibility(View.GONE);
				} else {
					holder.readMoreBtn.setVisibility(View.VISIBLE);
				}
				StationListAdapter stationListAdapter = new StationListAdapter();
				holder.listView.setAdapter(stationListAdapter);
			}else{
				holder.readMoreBtn.setVisibility(View.GONE);
				holder.listView.setVisibility(View.GONE);
				holder.resultNull.setVisibility(View.VISIBLE);
			}
		}
		
		private void setPositionInfo(SearchResultHolder holder) {
			holder.title.setText("到这去");
			if(nodeResult.size() > 0){
				holder.listView.setVisibility(View.VISIBLE);
				holder.resultNull.setVisibility(View.GONE);
				if (nodeResult.size() < MAX_NUM_OF_DISPLAY+2) {
					holder.readMoreBtn.setVisibility(View.GONE);
				} else {
					holder.readMoreBtn.setVisibility(View.VISIBLE);
				}
				NodeResultAdapter nodeResultAdapter = new NodeResultAdapter();
				holder.listView.setAdapter(nodeResultAdapter);
			}else{
				holder.readMoreBtn.setVisibility(View.GONE);
				holder.listView.setVisibility(View.GONE);
				holder.resultNull.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Holds the row's views so a reused row does not look them up again.
		 */
		private class SearchResultHolder{
			private TextView title;
			private NoScrollListView listView;
			private RelativeLayout readMoreBtn;
			private RelativeLayout resultNull;
		}
	}
	
	/* 显示更多结果列表使用属性 */
	class LinesAdapter extends BaseAdapter{
		
		/**
		 * Same list object as linesResult; the search callbacks clear and refill it in place, so
		 * this adapter sees new contents.
		 */
		List<Map<String, Object>> lines = linesResult;
		
		@Override
		public int getCount() {
			// Example: 3 lines give 3 rows, while 5 or more give 4 rows.
			return lines == null ? 0 : (lines.size()<MAX_NUM_OF_DISPLAY+1 ? lines.size() : MAX_NUM_OF_DISPLAY);
		}
		@Override
		public Object getItem(int position) {
			// Returns null for a position outside the list instead of throwing.
			return lines == null || lines.size() <= 0 || lines.size() <= position ? null : lines.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// getView relies on getCount keeping position below the list size.
			Map<String, Object> map = lines.get(position);
			
			LinesHolder holder = null;
			if(convertView == null){
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_line_item_layout, null);
				holder.lineName = (TextView) convertView.findViewById(R.id.line_name);
				holder.lineInfo = (TextView) convertView.findViewById(R.id.line_info);
				convertView.setTag(holder);
			}else{
				holder = (LinesHolder) convertView.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
			holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt, 
					StringHelper.convertToString(map.get("LINE_STATION_FIRST")),StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
			return convertView;
		}
		
		private class LinesHolder{
			private TextView lineName;
			private TextView lineInfo;
		}
	}
	
	/* 显示更多结果列表使用属性 */
	class StationListAdapter extends BaseAdapter{
		
		/**
		 * Refers to the same list object as stationResult, which is refilled in place.
		 */
		private List<Map<String, Object>> stationsList = stationResult;
		private String type = "1";
		public StationListAdapter() {  
        }
		@Override
		public int getCount() {
			// Same row limit as LinesAdapter: up to 4 stations shown, the first ones in the
			// reply's order.
			return stationsList == null ? 0 : (stationsList.size() < MAX_NUM_OF_DISPLAY+1 ? stationsList.size() : MAX_NUM_OF_DISPLAY);
		}
		@Override
		public Object getItem(int position) {
			return stationsList == null || stationsList.size() == 0 || stationsList.size() <= position ? null : stationsList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map<String, Object> map = stationsList.get(position);
			
			StationHolder holder = null;
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_station_item_layout, null);
				holder = new StationHolder();
				holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
				convertView.setTag(holder);
			}else{
				holder = (StationHolder) convertView.getTag();
			}
			
			holder.stationName.setText(StringHelper.convertToString(map.get("STATION_NAME")));
			return convertView;
			
		}
		
		private class StationHolder{
			private TextView stationName;
		}
	}
	
	/**
	 * Reads the nodeResult field directly on each call rather than keeping a copy of the
	 * reference.
	 */
	class NodeResultAdapter extends BaseAdapter{
		
		public NodeResultAdapter() {
			
		}
		@Override
		public int getCount() {
			return nodeResult == null ? 0 : (nodeResult.size() < MAX_NUM_OF_DISPLAY+1 ? nodeResult.size() : MAX_NUM_OF_DISPLAY);
		}
		@Override
		public Object getItem(int position) {
			// Bounded by getCount, so positions past the fourth row return null even when
			// nodeResult holds more items.
			return  nodeResult == null || position < 0 || position >= getCount() ? null : nodeResult.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the place title ("key") is shown; district and coordinates are kept for the
			// click handler and for history.
			Map<String, String> node = nodeResult.get(position);
			NodeHolder holder = null;
			if(convertView == null){
				holder = new NodeHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_node_item_layout, null);
				holder.nodeText = (TextView) convertView.findViewById(R.id.node_name);
				convertView.setTag(holder);
			}else{
				holder = (NodeHolder) convertView.getTag();
			}
			holder.nodeText.setText(node.get("key"));
			return convertView;
		}
		
		private class NodeHolder{
			private TextView nodeText;
		}
	}
	
	/**
	 * Draws stored history entries of all three kinds in one list, newest first as loaded by
	 * getSearchHistory.
	 */
	class SearchHistoryAdapter extends BaseAdapter{
		
		/**
		 * Same list object as searchHistoryList, which getSearchHistory and the clear button empty
		 * and refill in place.
		 */
		List<Map<String, Object>> lines;
		
		public SearchHistoryAdapter(List<Map<String, Object>> lines) {
			this.lines = lines;
		}
		
		@Override
		public int getCount() {
			return lines == null? 0 : lines.size();
		}
		@Override
		public Object getItem(int position) {
			return lines == null || lines.size() <= 0 || lines.size() <= position ? null : lines.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// position already excludes the header, because ListView wraps this adapter and shifts
			// positions by one.
			Map<String, Object> map = lines.get(position);
			
			LinesHolder holder = null;
			if(convertView == null){
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new_smart_bus_search_history_item_layout, null);
				holder.Name = (TextView) convertView.findViewById(R.id.Name);
				holder.Info = (TextView) convertView.findViewById(R.id.Info);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			}else{
				holder = (LinesHolder) convertView.getTag();
			}
			
			// Every entry written by saveSearchHistory has a "type", which picks the name field,
			// the icon and whether the second text line is shown.
			String type = map.get("type").toString();
			if("line".equals(type)){
				holder.Name.setText(StringHelper.convertToString(map.get("LINE_NAME")));
				holder.Info.setText(
						context.getResources().getString(R.string.smart_bus_new_line_info_txt2, 
						StringHelper.convertToString(map.get("LINE_STATION_FIRST")),
						StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
				holder.img.setImageResource(R.drawable.new_smartbus_bus_dark_icon2);
				holder.Info.setVisibility(View.VISIBLE);
			}else if("station".equals(type)){
				holder.Name.setText(StringHelper.convertToString(map.get("STATION_NAME")));
				holder.img.setImageResource(R.drawable.new_smartbus_station_dark_icon2);
				// The info line is hidden explicitly for station and position entries because the
				// row view may be a recycled line row that made it visible.
				holder.Info.setVisibility(View.GONE);
			}else if("position".equals(type)){
				holder.Name.setText(StringHelper.convertToString(map.get("key")));
				holder.img.setImageResource(R.drawable.new_smartbus_position_dark_icon);
				holder.Info.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		private class LinesHolder{
			private TextView Name;
			private TextView Info;
			private ImageView img;
			
		}
	}
}
