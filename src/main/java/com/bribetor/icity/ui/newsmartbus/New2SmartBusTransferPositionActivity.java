/*
 * Lets the user pick a transfer place for the smart-bus screen and returns it to the caller as a
 * result Intent with the string extras Node, Local, Lng and Lat. Typing starts an asynchronous
 * AMap POI keyword search. Its callback refills nodeResult and posts message 3, and mHandler then
 * refreshes the result list. An empty box hides the results and shows the saved history, or the
 * blank view when there is none. A place can come from the location cached at creation, a history
 * row, a search hit (which is also saved to history) or a separate map screen whose result is
 * passed straight through. History is a ring of up to 40 JSON entries in a private
 * SharedPreferences file and is reloaded in onResume.
 */
package com.bribetor.icity.ui.newsmartbus;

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
import com.bribetor.icity.ui.smartBusGD.GDSmartBusTransferPositionFromMapActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：新版智能公交换乘站点选择Activity
 */
public class New2SmartBusTransferPositionActivity extends BaseActivity{
    /**
     * Request code for the map-picking screen. onActivityResult forwards a result only when it
     * carries this code together with CHOISE_FROM_MAP_RETURN.
     */
    public static final int CHOISE_FROM_MAP = 11001;//从地图上选择地点
    public static final int CHOISE_FROM_MAP_RETURN = 1;//从地图上选择地点，返回地址
    /**
     * Result code set on every return to the caller, whichever path chose the place.
     */
    public static final int RESULT_CODE = 1;//返回结果码
    private EditText searchEdit;//输入框
    private RelativeLayout searchBtn;
    private ProgressBar searchPro;//查找node进度条
    private RelativeLayout my_position_rl;//我的位置
    private RelativeLayout choise_position_rl;//从地图上选择
	private ImageView my_position_img;//我的位置图标
	private ImageView choise_position_img;//选择起点图标
	private ListView result_list; //搜索的起始、终止节点结果列表
	private ListView history_list;//搜索记录
    private RelativeLayout result_blank;//搜索结果为空
    private RelativeLayout blank;//空空如也
    private View historyTitleView;//搜索换乘节点历史标题View
    private TextView historyTitle;//搜索换乘节点历史标题TextView
    private View footerView;//底部布局
    private TextView clearText;//清除历史
    private NodeResultAdapter nodeResultAdapter;//搜索换乘结果适配器
    private SearchHistoryAdapter searchHistoryAdapter;//历史搜索适配器
    private LayoutInflater mInflater;//LayoutInflater类的实例
    private BaseActivity context;//上下文
    /**
     * Read once from Cache in onCreate, so later changes to the cached location never reach the
     * "my position" row.
     */
    private LatLng myCenter;//我的中位置，经纬度
    private PoiSearch mPoiSearch;//poi搜索器
    /**
     * The most recent search. Responses whose query does not equal it are dropped. It is set to
     * null when the box is emptied, so a pending response is then ignored.
     */
    private PoiSearch.Query query;//POI查询条件类

    private View resultTitleView;//搜索换乘节点结果标题View
    private TextView resultTitle;//搜索换乘节点结果标题TextView
    /**
     * Serves both as the search city and as the filter on each returned POI's city name.
     */
    private String CITY_NAME = "兰州市";
    /**
     * Each map holds the string keys key (POI title), district, lng and lat. Only the search
     * callback fills it.
     */
    private List<Map<String,String>> nodeResult = new ArrayList<Map<String,String>>();//搜索结果
    /**
     * Maps parsed from stored JSON with the keys Node, Lng and Lat. The list is rebuilt from
     * preferences on every onResume.
     */
    private List<Map<String,Object>> searchHistoryList = new ArrayList<Map<String,Object>>();//历史搜索
    /**
     * Created when the activity is constructed, so it handles messages on that thread. The search
     * callback posts what 3 here. An empty nodeResult at that point shows result_blank before the
     * list is redrawn.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    if (nodeResult.size() == 0) {
                        result_blank.setVisibility(View.VISIBLE);
                    }
                    nodeResultAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_transfer_position);
        context = this;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If either coordinate in Cache is 0, initView disables the "my position" row.
        myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
        initView();
    }
    /*
     *初始化界面
     */
    private void initView() {
        searchEdit = (EditText)findViewById(R.id.search_edit);
        searchBtn = (RelativeLayout)findViewById(R.id.search_btn);
        searchPro = (ProgressBar)findViewById(R.id.search_porgress);
        my_position_rl = (RelativeLayout)findViewById(R.id.my_position_rl);
        choise_position_rl = (RelativeLayout)findViewById(R.id.choise_position_rl);
		my_position_img = (ImageView)findViewById(R.id.my_position_img);
		choise_position_img = (ImageView)findViewById(R.id.choise_position_img);
		history_list = (ListView)findViewById(R.id.history_list);
		result_list = (ListView)findViewById(R.id.result_list);
        result_blank = (RelativeLayout)findViewById(R.id.result_blank);
        blank = (RelativeLayout)findViewById(R.id.blank);
        // Both lists get a non-selectable title header at position 0. List positions are therefore
        // one ahead of the backing lists, which is why both item click handlers subtract 1.
        historyTitleView = mInflater.inflate(R.layout.new_smart_bus_search_history_title_layout, null);
        historyTitle = (TextView)historyTitleView.findViewById(R.id.title);
        historyTitle.setText("搜索记录");
        history_list.addHeaderView(historyTitleView, null, false);
        footerView = mInflater.inflate(R.layout.smart_bus_clear_history_footer_layout, null);
        clearText = (TextView)footerView.findViewById(R.id.clear_tv);
        // The clear-history footer is added as non-selectable, so taps on it reach only the
        // clearText listener and never the history item listener.
        history_list.addFooterView(footerView, null, false);
        resultTitleView = mInflater.inflate(R.layout.new_smart_bus_search_history_title_layout, null);
        resultTitle = (TextView)resultTitleView.findViewById(R.id.title);
        resultTitle.setText("搜索结果");
        result_list.addHeaderView(resultTitleView, null, false);
        nodeResultAdapter = new NodeResultAdapter();
        result_list.setAdapter(nodeResultAdapter);
        // Focus goes to the edit box at start. The touch listener below also asks for the soft
        // keyboard and returns false, so the EditText still processes the touch itself.
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputManager.showSoftInput(searchEdit, 0);
            	return false;
			}
		});
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }
            @Override
            public void onTextChanged(CharSequence s, int i, int i2,
                                      int i3) {
                // Whitespace-only or empty text drops the query, clears the results and shows
                // either history or the blank view. Any other text hides history and starts a new
                // search for the trimmed keyword on every change, e.g. typing three characters
                // runs three searches.
                result_blank.setVisibility(View.GONE);
                if (s.toString().trim().length() == 0) {
                    query = null;
                    nodeResult.clear();
                    nodeResultAdapter.notifyDataSetChanged();
                    result_list.setVisibility(View.GONE);
                    if (searchHistoryList.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                    } else {
                    	history_list.setVisibility(View.VISIBLE);
                    }
                } else {
                    result_blank.setVisibility(View.GONE);
                    blank.setVisibility(View.GONE);
                    history_list.setVisibility(View.GONE);
                    result_list.setVisibility(View.VISIBLE);
                    doSearchQuery(s.toString().trim());
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the visibility choice after the edit is applied, without starting a
                // search. Empty text again clears nodeResult and picks history or blank by whether
                // any history is loaded.
                result_blank.setVisibility(View.GONE);
                if (s != null && s.toString().trim().length() != 0) {
                    blank.setVisibility(View.GONE);
                    history_list.setVisibility(View.GONE);
                    result_list.setVisibility(View.VISIBLE);
                } else {
                    nodeResult.clear();
                    nodeResultAdapter.notifyDataSetChanged();
                    result_list.setVisibility(View.GONE);
                    if (searchHistoryList.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                    } else {
                    	history_list.setVisibility(View.VISIBLE);
                    }
                }
            }
        });    
        // A 0 in either coordinate is taken as no location fix, so the row cannot be tapped.
        if (Cache.LOCATION_LATITUDE == 0 || Cache.LOCATION_LONGITUDE == 0) {
        	my_position_rl.setEnabled(false);
        }
        my_position_rl.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
				// Local "1" marks the current location, and every other path sends "0". The
				// coordinates are sent as decimal strings from myCenter.
				Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putString("Node", "我的位置");
		        bundle.putString("Local", "1");
		        bundle.putString("Lng", String.valueOf(myCenter.longitude));
		        bundle.putString("Lat", String.valueOf(myCenter.latitude));
		        intent.putExtras(bundle);
		        setResult(RESULT_CODE,intent);//返回值
				finish();
            }
		});
        history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts 1 for the header: tapping the first history row gives position 1 and
				// reads searchHistoryList index 0.
				Map<String, Object> map = searchHistoryList.get(position - 1);
				Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        // The parsed JSON map holds Objects, so each value is converted to a string before
		        // it goes into the result.
		        bundle.putString("Node", StringHelper.convertToString(map.get("Node")));
		        bundle.putString("Local", "0");
		        bundle.putString("Lng", StringHelper.convertToString(map.get("Lng")));
		        bundle.putString("Lat", StringHelper.convertToString(map.get("Lat")));
		        intent.putExtras(bundle);
		        setResult(RESULT_CODE,intent);//返回值
				finish();
			}
		});
        result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same header offset as the history list: position 1 maps to nodeResult.get(0).
				// The lng and lat here are already strings built in the search callback.
				int i = position -1;
				Map<String, Object> node = new HashMap<String, Object>();
				node.put("Node", nodeResult.get(i).get("key"));
				node.put("Lng", nodeResult.get(i).get("lng"));
				node.put("Lat", nodeResult.get(i).get("lat"));
				// The picked POI is saved before finishing, unless it is already in the history, so
				// it shows in the history the next time this screen resumes.
				if (!isSearchHistoryExist(node, null)) {
					saveSearchHistory(node);
				}
				Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putString("Node", nodeResult.get(i).get("key"));
		        bundle.putString("Local", "0");
		        bundle.putString("Lng", String.valueOf(nodeResult.get(i).get("lng")));
		        bundle.putString("Lat", String.valueOf(nodeResult.get(i).get("lat")));
		        intent.putExtras(bundle);
		        setResult(RESULT_CODE,intent);//返回值
				finish();
			}
		});
        // The place picked on the map screen comes back through onActivityResult with request code
        // CHOISE_FROM_MAP.
        choise_position_rl.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(context, GDSmartBusTransferPositionFromMapActivity.class);
        		startActivityForResult(intent, CHOISE_FROM_MAP);
            }
		});
        clearText.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// Preferences are cleared first, then memory. Because the whole file is wiped, the
        		// counters go too, and the next save starts again at slot history_1.
        		// searchHistoryAdapter already exists here because onResume creates it before any
        		// tap can arrive.
        		removeSearchHistory();
        		searchHistoryList.clear();
        		searchHistoryAdapter.notifyDataSetChanged();
        		history_list.setVisibility(View.GONE);
				blank.setVisibility(View.VISIBLE);
            }
		});
    }
    protected void doSearchQuery(String keyWord) {
        // The query uses an empty category and CITY_NAME. Only the first page of up to 20 POIs is
        // requested, and no later pages are fetched.
        query = new PoiSearch.Query(keyWord, "", CITY_NAME);
        query.setPageSize(20);
        query.setPageNum(0);
        mPoiSearch = new PoiSearch(context, query);
        mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // Only result code 1000 is handled as a response. Any other code shows a toast
                // with the code appended.
                if (rCode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        // Compares against the current query field. A response for an earlier
                        // keystroke, or one arriving after the box was cleared, is dropped without
                        // touching the list.
                        if (result.getQuery().equals(query)) {
                            List<PoiItem> poiItems = result.getPois();
                            List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
                            if (nodeResult == null) {
                                nodeResult = new ArrayList<Map<String,String>>();
                            } else {
                                // The list is cleared and refilled in place, because both adapters
                                // and click handlers read this same field.
                                nodeResult.clear();
                            }
                            if (poiItems != null && poiItems.size() > 0) { //搜索到结果
                                for (PoiItem item:poiItems) {
                                    // POIs whose city name differs from CITY_NAME are skipped. A
                                    // non-empty POI list can therefore still leave nodeResult
                                    // empty and bring up the empty-result view.
                                    if (CITY_NAME.equals(item.getCityName())) {
                                        HashMap<String,String> node = new HashMap<String, String>();
                                        node.put("key", item.getTitle());     //node名称
                                        node.put("district", item.getAdName());//网点所属区县
                                        node.put("lng", String.valueOf(item.getLatLonPoint().getLongitude()));//经度
                                        node.put("lat", String.valueOf(item.getLatLonPoint().getLatitude()));//维度
                                        nodeResult.add(node);
                                    }
                                }
                            } else if(suggestionCities != null && suggestionCities.size() > 0){
                            }
                            // Sent even when no rows were added, so the handler can show
                            // result_blank.
                            mHandler.sendEmptyMessage(3);
                        }
                    } else {
                        Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "查询出错,请检查网络连接" + rCode, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        // Returns at once. The listener above runs later when the response arrives.
        mPoiSearch.searchPOIAsyn();
    }
    /*
     *保存搜索历史
     */
    private void saveSearchHistory(Map map) {
    	// Serializes the map (Node, Lng, Lat) to one JSON string, which is stored under a numbered
    	// key.
    	String info = JSONUtil.writeMapJSON(map);
    	SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_transfer_position_search_history", Context.MODE_PRIVATE);  
        SharedPreferences.Editor ed = sp.edit();  
        // history_size counts filled slots and stops at 40. next_count is the 1-based slot for the
        // next write.
        int size = sp.getInt("history_size", 0);
        // Works as a ring of 40 slots. For example, with next_count 40 the entry goes to
        // history_40, count becomes 41 so next_count wraps to 1, and history_size stays at 40, so
        // the following save overwrites history_1.
        int count = sp.getInt("next_count", 1);
        //保存
        ed.putString("history_"+count, info);
       
        //更新“下一个id”
        if (++count <= 40)
        	ed.putInt("next_count", count);
        else
        	ed.putInt("next_count", 1);  //存储空间满了
        
        //更新Size
        if (size < 40)
        	ed.putInt("history_size", size+1);
        // commit writes synchronously, so the entry is stored before the click handler calls
        // finish.
        ed.commit();
    }
    /*
     *  判断历史记录是否存在
     */
    private boolean isSearchHistoryExist(Map targetMap, String type) {
    	// Scans slots 1 to history_size and returns true at the first entry whose Node, Lat and
    	// Lng strings all equal the target's. Because it compares string forms, the same place
    	// with differently formatted coordinates counts as a new entry.
    	SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_transfer_position_search_history", Context.MODE_PRIVATE);
        String targetNode = StringHelper.convertToString(targetMap.get("Node")),
        		targetLat = StringHelper.convertToString(targetMap.get("Lat")),
        		targetLng = StringHelper.convertToString(targetMap.get("Lng"));
        int his_size = sp.getInt("history_size", 0);
        for (int i = 1; i <= his_size; i++) {
        	String info = sp.getString("history_"+i, null);
        	if (info != null) {
        		// Entries are parsed again on every call, so a duplicate check costs up to 40 JSON
        		// parses.
        		Map<String, Object> map = JSONUtil.readJsonMapObject(info);
        		String Node = StringHelper.convertToString(map.get("Node")),
        				Lat = map.get("Lat").toString(),
        				Lng = map.get("Lng").toString();
        		if(Node.equals(targetNode) && Lat.equals(targetLat) && Lng.equals(targetLng)) {
        			return true;
        		}
        	}
        }
    	return false;
    }
    /*
     *获取搜索历史
     */
    private void getSearchHistory() {
    	// Rebuilds searchHistoryList in slot order history_1 to history_size and skips missing
    	// slots. After the ring wraps, this is slot order rather than the order of saving.
    	SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_transfer_position_search_history", Context.MODE_PRIVATE);  
        int his_size = sp.getInt("history_size", 0);  
        if (searchHistoryList != null) {
        	searchHistoryList.clear();
        } else {
        	searchHistoryList = new ArrayList<Map<String, Object>>();
        }
        for (int i=1; i<=his_size; i++){
        	String info = sp.getString("history_"+i, null);
        	if (info != null){
        		Map<String, Object> map = JSONUtil.readJsonMapObject(info);
        		searchHistoryList.add(map);
        	}
        }   
    }
    /*
     * 清空搜索历史
     */
    private void removeSearchHistory() {
    	SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_transfer_position_search_history", Context.MODE_PRIVATE);
    	// Removes every key in this preferences file, including history_size and next_count.
    	sp.edit().clear().commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so an entry saved from a search-row tap appears when the screen is
        // shown again. The adapter is created on the first resume and only refreshed afterwards.
        getSearchHistory();
        if (searchHistoryAdapter == null) {
        	searchHistoryAdapter = new SearchHistoryAdapter();
        	history_list.setAdapter(searchHistoryAdapter);
        } else {
        	searchHistoryAdapter.notifyDataSetChanged();
        }
        // Shows exactly one of history_list and blank, chosen by whether any history was loaded.
        if (searchHistoryList.size() == 0) {
        	history_list.setVisibility(View.GONE);
        	blank.setVisibility(View.VISIBLE);
        } else {
        	blank.setVisibility(View.GONE);
        	history_list.setVisibility(View.VISIBLE);
        }
    }
    /*
     *	从地图选择地点后，把结果转交给调用方
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the map screen's success code is forwarded. Its extras are copied unchanged, so the
    	// caller gets whatever keys that screen put in the Intent.
    	if (requestCode == CHOISE_FROM_MAP && resultCode == CHOISE_FROM_MAP_RETURN) {
    		Intent intent = new Intent();
            Bundle bundle = data.getExtras();
            intent.putExtras(bundle);
            setResult(RESULT_CODE,intent);//返回值
    		finish();
    	}
    }
    /*
     *  搜索历史结果Adapter的adapter
     */
    class SearchHistoryAdapter extends BaseAdapter {      
    	@Override
        public int getCount() {
            // Adapter positions exclude the header, so the count is just the history list size.
            return searchHistoryList == null ? 0 : searchHistoryList.size();
        }
    	@Override
        public Object getItem(int position) {
            if (searchHistoryList != null && position>=0 && position < getCount()) {
                return searchHistoryList.get(position);
            }
            return null;
        }
    	@Override
        public long getItemId(int position) {
            return position;
        }
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Here position is relative to the adapter, without the header, so it indexes
            // searchHistoryList directly.
            Map<String, Object> node = searchHistoryList.get(position);
            NodeHolder holder = null;
            // A recycled row keeps its NodeHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new NodeHolder();
                convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_node_item_layout,null);
                holder.nodeText = (TextView)convertView.findViewById(R.id.node_name); 
                convertView.setTag(holder);
            } else {
                holder =(NodeHolder)convertView.getTag();
            }
            // Shows only the stored Node name, not the coordinates.
            holder.nodeText.setText(StringHelper.convertToString(node.get("Node")));
            return convertView;
        }
        private class NodeHolder {
            private TextView nodeText;
        }
    }
    /*
     *  搜索结果Adapter的adapter
     */
    class NodeResultAdapter extends BaseAdapter {      
    	@Override
        public int getCount() {
            // Reads nodeResult at call time, so notifyDataSetChanged after the callback refills it
            // is enough to show the new rows.
            return nodeResult == null ? 0 : nodeResult.size();
        }
    	@Override
        public Object getItem(int position) {
            if (nodeResult != null && position>=0 && position < getCount()) {
                return nodeResult.get(position);
            }
            return null;
        }
    	@Override
        public long getItemId(int position) {
            return position;
        }
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Like the history adapter, position excludes the header and indexes nodeResult
            // directly.
            Map<String,String> node = nodeResult.get(position);
            NodeHolder holder = null;
            if (convertView == null) {
                holder = new NodeHolder();
                convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_node_item_layout,null);
                holder.nodeText = (TextView)convertView.findViewById(R.id.node_name); 
                convertView.setTag(holder);
            } else {
                holder =(NodeHolder)convertView.getTag();
            } 
            // Shows only the POI title. The district stored with each result is never displayed.
            holder.nodeText.setText(node.get("key"));
            return convertView;
        }
        private class NodeHolder {
            private TextView nodeText;
        }
    }
}
