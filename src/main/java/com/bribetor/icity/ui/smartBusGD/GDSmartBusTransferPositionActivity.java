/*
 * Lets the user pick a bus transfer point and returns it to the caller with result code 1 and a
 * bundle of Node, Local, Lng and Lat strings. Each non-blank change in the search box starts an
 * asynchronous AMap POI search. The listener fills nodeResult and posts message 3 to mHandler,
 * which refreshes NodeResultAdapter. The user can instead pick the cached current location, an
 * earlier pick, or a point from a map screen whose extras are passed back unchanged. Picked search
 * results are stored as JSON in a private SharedPreferences ring of at most 40 slots, which
 * onResume reads back into searchHistoryList.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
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
 * 公交换乘地点选择页面
 */
public class GDSmartBusTransferPositionActivity extends BaseActivity{

	/**
	 * 从地图选择返回KEY
	 */
	public final static int CHOISE_FROM_MAP_RETURN = 1;
	
	/**
	 * 从地图选择
	 */
	public final static int CHOISE_FROM_MAP = 11001;
	/**
	 * Same value as the literal 1 passed to all four setResult calls in this class.
	 */
	public final static int RESULT_CODE = 1;
	private BaseActivity context;
	private LayoutInflater mInflater;
	private ListView history_list,result_list;
	private RelativeLayout blank,result_blank;
	private View historyTitleView,footerView,resultTitleView;
	private TextView historyTitle,clearText,resultTitle;
	private EditText searchEdit;
	private RelativeLayout searchBtn;
	private ProgressBar searchPro;
	/**
	 * Built once in onCreate from Cache and not refreshed while the activity lives, so "my
	 * position" returns the location as it was at creation.
	 */
	private LatLng myCenter;
	private ImageView my_position_img,choise_position_img;
	private RelativeLayout my_position_rl,choise_position_rl;
	private PoiSearch mPoiSearch;
	/**
	 * Latest query sent. The search listener compares each response's query with this field, so
	 * responses to earlier keystrokes are ignored.
	 */
	private PoiSearch.Query query;
	/**
	 * Each entry holds "key" (POI title), "district", "lng" and "lat", all as strings, and is
	 * rebuilt on every accepted response.
	 */
	private List<Map<String, String>> nodeResult = new ArrayList<Map<String, String>>();	
	/**
	 * Maps parsed from stored JSON with "Node", "Lng" and "Lat" keys, in slot order.
	 */
	private List<Map<String, Object>> searchHistoryList = new ArrayList<Map<String, Object>>();
	private SearchHistoryAdapter searchHistoryAdapter;
	private NodeResultAdapter nodeResultAdapter;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_transfer_position);
		context = this;
		mInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		myCenter = new LatLng(Cache.LOCATION_LATITUDE,Cache.LOCATION_LONGITUDE);
		initView();
	}
	
	
	private void initView(){
		searchEdit = (EditText)findViewById(R.id.search_edit);
		searchBtn = (RelativeLayout)findViewById(R.id.search_btn);
		searchPro = (ProgressBar)findViewById(R.id.search_porgress);
		my_position_rl = (RelativeLayout)findViewById(R.id.my_position_rl);//我的位置
		choise_position_rl = (RelativeLayout)findViewById(R.id.choise_position_rl);//从地图选择
		
		my_position_img = (ImageView)findViewById(R.id.my_position_img);
		choise_position_img = (ImageView)findViewById(R.id.choise_position_img);
		history_list = (ListView)findViewById(R.id.history_list);
		result_list = (ListView)findViewById(R.id.result_list);
		result_blank = (RelativeLayout)findViewById(R.id.result_blank);
		blank = (RelativeLayout)findViewById(R.id.blank);
		
		// The header takes list position 0 and is added as not selectable, so both item click
		// listeners subtract one before indexing their data.
		historyTitleView = mInflater.inflate(R.layout.new_smart_bus_search_history_title_layout, null);
		historyTitle = (TextView)historyTitleView.findViewById(R.id.title);
		historyTitle.setText("搜索记录");
		history_list.addHeaderView(historyTitleView, null, false);
		
		footerView = mInflater.inflate(R.layout.smart_bus_clear_history_footer_layout, null);
		clearText = (TextView)footerView.findViewById(R.id.clear_tv);
		// A non-selectable footer, so only clearText reacts to taps there and it never reaches the
		// item click listener.
		history_list.addFooterView(footerView, null, false);
		
		resultTitleView = mInflater.inflate(R.layout.new_smart_bus_search_history_title_layout, null);
		resultTitle = (TextView)resultTitleView.findViewById(R.id.title);
		resultTitle.setText("搜索结果");
		result_list.addHeaderView(resultTitleView, null, false);
		
		// The history adapter is not attached here. onResume creates it after loading history, and
		// it always runs before the clear footer can be tapped.
		nodeResultAdapter = new NodeResultAdapter();
		result_list.setAdapter(nodeResultAdapter);
		
		searchEdit.setFocusable(true);
		searchEdit.requestFocus();
		
		// Shows the soft keyboard on touch. Returning false leaves the touch to the EditText
		// itself, so cursor placement still works.
		searchEdit.setOnTouchListener(new View.OnTouchListener(){
		  public boolean onTouch(View arg0, MotionEvent arg1) {
		   InputMethodManager inputManager =
		                (InputMethodManager) searchEdit.getContext().getSystemService(context.INPUT_METHOD_SERVICE); 
		            inputManager.showSoftInput(searchEdit, 0);
		   return false;
		  }
		}); 
		
		searchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Repeats the visibility choices of onTextChanged but never starts a search.
				result_blank.setVisibility(View.GONE);
				if(s==null||s.toString().trim().length()==0){
					nodeResult.clear();
					nodeResultAdapter.notifyDataSetChanged();
					result_list.setVisibility(View.GONE);
					if(searchHistoryList.size()==0){
						blank.setVisibility(View.VISIBLE);
					}else{
						history_list.setVisibility(View.VISIBLE);	
					}					
				}else{
					blank.setVisibility(View.GONE);
					history_list.setVisibility(View.GONE);
					result_list.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				result_blank.setVisibility(View.GONE);
				// Input that is only spaces counts as empty here, so no search starts for it.
				// afterTextChanged runs after this method and applies the same trimmed check, so
				// its visibility settings agree with these.
				if(s.toString().trim().length()==0){
					nodeResult.clear();
					nodeResultAdapter.notifyDataSetChanged();
					result_list.setVisibility(View.GONE);
					if(searchHistoryList.size()==0){
						blank.setVisibility(View.VISIBLE);
					}else{
						history_list.setVisibility(View.VISIBLE);	
					}	
				}else{
					result_blank.setVisibility(View.GONE);
					blank.setVisibility(View.GONE);
					history_list.setVisibility(View.GONE);
					result_list.setVisibility(View.VISIBLE);
					// Every non-blank edit sends a new query. Typing "ab" sends "a" then "ab", and
					// only the response whose query equals the current field is shown.
					doSearchQuery(s.toString().trim());
				}
			}});
		
		my_position_rl.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Local is "1" only for the current location. History and search picks send "0",
				// and the map path forwards whatever the map screen supplied.
				bundle.putString("Node", "我的位置");
				bundle.putString("Local", "1");
				bundle.putString("Lng", String.valueOf(myCenter.longitude));
				bundle.putString("Lat", String.valueOf(myCenter.latitude));
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}});
		// 在设置监听之后再禁用，否则setOnClickListener会重新置为可点击
		if(Cache.LOCATION_LATITUDE==0||Cache.LOCATION_LONGITUDE==0){
			my_position_rl.setClickable(false);
		}
		
		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 counts the header at position 0, so arg2-1 is the index into
				// searchHistoryList.
				Map<String, Object> map = searchHistoryList.get(arg2-1);	
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Node", StringHelper.convertToString(map.get("Node")));
				bundle.putString("Local", "0");
				bundle.putString("Lng", StringHelper.convertToString(map.get("Lng")));
				bundle.putString("Lat", StringHelper.convertToString(map.get("Lat")));
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}});
		
		result_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Shifts past the header row so pos indexes nodeResult directly.
				pos=pos-1;
				Map<String, Object> historyMap = new HashMap<String, Object>();
				historyMap.put("Node", nodeResult.get(pos).get("key"));
				historyMap.put("Lng",nodeResult.get(pos).get("lng"));
				historyMap.put("Lat", nodeResult.get(pos).get("lat"));
				// A pick is stored only if no slot already holds the same Node, Lat and Lng
				// strings. It is saved before finish so the next visit lists it.
				if(!isSearchHistoryExist(historyMap, null)){
					saveSearchHistory(historyMap);
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Node", nodeResult.get(pos).get("key"));
				bundle.putString("Local", "0");
				bundle.putString("Lng", String.valueOf(nodeResult.get(pos).get("lng")));
				bundle.putString("Lat", String.valueOf(nodeResult.get(pos).get("lat")));
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}});
		
		choise_position_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, GDSmartBusTransferPositionFromMapActivity.class);
				// The answer arrives in onActivityResult under this request code.
				startActivityForResult(intent, CHOISE_FROM_MAP);
			}});
		
		
		clearText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Empties the stored file first, then the in-memory list, so the list and storage
				// agree even if the activity is recreated.
				removeSearchHistory();
				searchHistoryList.clear();
				searchHistoryAdapter.notifyDataSetChanged();
				history_list.setVisibility(View.GONE);
				blank.setVisibility(View.VISIBLE);
			}});
		
	}
	
	protected void doSearchQuery(String keyWord) {
		// Asks for the first page (0) of up to 20 POIs, with no category, limited to the city
		// string from getAreaName().
		query = new PoiSearch.Query(keyWord, "",getAreaName());
		query.setPageSize(20);
		query.setPageNum(0);
		mPoiSearch = new PoiSearch(context, query);
		mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener(){
			@Override
			public void onPoiItemSearched(PoiItem arg0, int arg1) {
				
			}
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
    			// Only result code 1000 is processed. Any other code shows a toast with the code
    			// appended and leaves the old results on screen.
    			if (rCode == 1000) {
    				if (result != null && result.getQuery() != null) {// 搜索poi的结果
    					if (result.getQuery().equals(query)) {// 是否是同一条
    						List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
    						List<SuggestionCity> suggestionCities = result
    								.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字附近的城市

    						// The list is emptied before filling so it holds only this response's
    						// items.
    						if (nodeResult == null) {
    							nodeResult = new ArrayList<Map<String, String>>();
    						}else{
    							nodeResult.clear();
    						}
    						// If there are no POIs, nodeResult stays empty whether or not
    						// suggestion cities came back, because the suggestion branch adds
    						// nothing.
    						if (poiItems != null && poiItems.size() > 0) {
    							for(PoiItem poiItem:poiItems){
    								HashMap<String, String> hmap = new HashMap<String, String>();
    								hmap.put("key", poiItem.getTitle());
    								hmap.put("district", poiItem.getAdName());
    								hmap.put("lng", String.valueOf(poiItem.getLatLonPoint().getLongitude()));
    								hmap.put("lat", String.valueOf(poiItem.getLatLonPoint().getLatitude()));
    								nodeResult.add(hmap);
    							}
    						} else if (suggestionCities != null
    								&& suggestionCities.size() > 0) {
    						
    						}
    						// UI refresh goes through mHandler instead of touching the adapter
    						// here. An empty list makes the handler show result_blank.
    						mHandler.sendEmptyMessage(3);	
    					}
    				} else {
    					Toast.makeText(context,
    							"未找到结果", Toast.LENGTH_SHORT).show();
    				}
    			} else {
    				Toast
    						.makeText(context,
    								"查询出错,请检查网络连接"+rCode,
    								Toast.LENGTH_SHORT).show();
    			}
				
			}});
		// Returns immediately. The result comes later through onPoiSearched.
		mPoiSearch.searchPOIAsyn();
	}

	/**
	 * 存放搜索历史
	 * @param map
	 */
	private void saveSearchHistory(Map map) {
		// Stores the map in a ring of 40 slots. With defaults next_count 1 and history_size 0, the
		// first save writes history_1 and sets next_count 2 and size 1. The 40th save writes
		// history_40, and count 41 resets next_count to 1 with size 40. The 41st save overwrites
		// history_1 and leaves size at 40.
		String info = JSONUtil.writeMapJSON(map);
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_TRANSFER_POSITION_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_"+count, info);
		if(++count <= 40){
			ed.putInt("next_count",count);
		}else{
			ed.putInt("next_count", 1);
		}
		if(size < 40){
			ed.putInt("history_size", ++size);
		}
		// commit writes synchronously, so the entry is on disk before the caller finishes the
		// activity.
		ed.commit();
	}
	
	/**
	 * 判断是否存在
	 * @param targetMap
	 * @param type
	 * @return
	 */
	private boolean isSearchHistoryExist(Map targetMap, String type) {
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_TRANSFER_POSITION_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
		// The target values and stored values are compared as strings, so the same coordinate
		// written differently, such as "113.1" and "113.10", counts as a new entry.
		String targetNode = StringHelper.convertToString(targetMap.get("Node"));
		String targetLat = StringHelper.convertToString(targetMap.get("Lat"));
		String targetLng = StringHelper.convertToString(targetMap.get("Lng"));
		int historySize = sp.getInt("history_size", 0);
		// Checks slots 1 through history_size. Once the ring has wrapped, size is 40 and every
		// slot is checked.
		for(int i=1;i<=historySize;i++){
			String info = sp.getString("history_"+i, null);
			if(info!=null){
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				String Node = StringHelper.convertToString(map.get("Node"));
				String Lat = map.get("Lat").toString();
				String Lng = map.get("Lng").toString();
				if(Node.equals(targetNode)&&Lat.equals(targetLat)&&Lng.equals(targetLng)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取搜索历史
	 */
	private void getSearchHistory() {
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_TRANSFER_POSITION_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if(searchHistoryList!=null){
			searchHistoryList.clear();		
		}else{
			searchHistoryList = new ArrayList<Map<String, Object>>();
		}
		// The list follows slot number, not age. After a wrap, the newest entry in slot 1 appears
		// before older ones.
		for(int i=1;i<=historySize;i++){
			String info = sp.getString("history_"+i, null);
			if(info!=null){
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				searchHistoryList.add(map);
			}
		}
	}
	
	/**
	 * 清空搜索历史记录
	 */
	private void removeSearchHistory() {
		SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_TRANSFER_POSITION_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
		// Clearing the file also removes history_size and next_count, so the next save starts
		// again at slot 1.
		sp.edit().clear().commit();
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread where the adapter may be changed.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				if(nodeResult.size()==0){
					result_blank.setVisibility(View.VISIBLE);
				}
				nodeResultAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// History is reloaded on every resume, including a return from the map screen.
		getSearchHistory();
		// The adapter is created on the first resume and only notified afterwards, so the list
		// keeps one adapter instance.
		if(searchHistoryAdapter==null){
			searchHistoryAdapter = new SearchHistoryAdapter();
			history_list.setAdapter(searchHistoryAdapter);
		}else{
			searchHistoryAdapter.notifyDataSetChanged();
		}
		// Chooses between the history list and the empty placeholder only by whether any history
		// exists.
		if(searchHistoryList.size()==0){
			history_list.setVisibility(View.GONE);
			blank.setVisibility(View.VISIBLE);
		}else{
			blank.setVisibility(View.GONE);
			history_list.setVisibility(View.VISIBLE);	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the map screen with result code 1 closes this screen. Any other
		// result, such as backing out of the map, leaves it open.
		if(requestCode==CHOISE_FROM_MAP&&resultCode==CHOISE_FROM_MAP_RETURN){
			Intent intent = new Intent();
			// The map screen's extras are forwarded as they are, without the Local flag being set
			// here.
			Bundle bundle = data.getExtras();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}
	}
	
	/**
	 * 自定义搜索历史绑定Adapter
	 * 
	 */
	class SearchHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchHistoryList == null ? 0 : searchHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range or null cases give null instead of throwing.
			return (searchHistoryList == null || position < 0 || position >= getCount()) ? null
					: searchHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView passes adapter positions without the header, so position 0 is the first
			// history entry.
			Map<String, Object> node = searchHistoryList.get(position);
			NodeHolder holder = null;
			// A recycled row keeps its TextView in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new NodeHolder();
				convertView = mInflater.inflate(
						R.layout.smart_bus_new2_search_result_node_item_layout, null);
				holder.nodeText = (TextView) convertView
						.findViewById(R.id.node_name);
				convertView.setTag(holder);
			} else {
				holder = (NodeHolder) convertView.getTag();
			}
			// Only the stored Node name is shown. The coordinates are used only when the row is
			// picked.
			holder.nodeText.setText(StringHelper.convertToString(node.get("Node")));
			return convertView;
		}

		private class NodeHolder {
			private TextView nodeText;
		}

	}
	
	/**
	 * 自定义搜索结果绑定Adapter
	 * 
	 */
	class NodeResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nodeResult == null ? 0 : nodeResult.size();
		}

		@Override
		public Object getItem(int position) {
			return (nodeResult == null || position < 0 || position >= getCount()) ? null
					: nodeResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions here start at 0 for the first result, because the header is handled by the
			// ListView.
			Map<String, String> node = nodeResult.get(position);
			NodeHolder holder = null;
			if (convertView == null) {
				holder = new NodeHolder();
				convertView = mInflater.inflate(
						R.layout.smart_bus_new2_search_result_node_item_layout, null);
				holder.nodeText = (TextView) convertView
						.findViewById(R.id.node_name);
				convertView.setTag(holder);
			} else {
				holder = (NodeHolder) convertView.getTag();
			}
			// Shows the POI title only. The stored district is not displayed.
			holder.nodeText.setText(node.get("key"));
			return convertView;
		}

		private class NodeHolder {
			private TextView nodeText;
		}

	}
	
}
