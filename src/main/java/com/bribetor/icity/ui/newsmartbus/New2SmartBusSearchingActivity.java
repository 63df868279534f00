/*
 * Lets the user type a keyword and searches bus lines, stations and map places in parallel,
 * showing up to four hits per kind in three stacked sections whose order comes from the launching
 * intent's type extra. Each non-blank keystroke starts two AsyncTasks against IcityDataApi and one
 * PoiSearch query. Each callback refills its own shared result list and refreshes
 * SearchResultAdapter, whose nested adapters read those lists. Picking a hit records it in a
 * SharedPreferences ring of at most 40 search-history entries (lines also go to a separate 30-slot
 * ring) and opens a detail screen. When the box is blank the stored history is listed instead,
 * highest slot first, and onActivityResult closes this screen after certain detail screens return.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 新版智慧公交线路搜索主界面
 *
 */
public class New2SmartBusSearchingActivity extends BaseActivity {
    /**
     * Same object as this, typed as BaseActivity so the inner adapters, listeners and tasks can
     * call viewClick, getUserId_2 and getUserAccount on it.
     */
    private BaseActivity context;
    /**
     * Set in onCreate before initView, which needs it to inflate the history header and footer;
     * every adapter also inflates its rows through it.
     */
    private LayoutInflater mInflater;
    // view
    private RelativeLayout searchBtn;
    private EditText searchEdit;
    private ProgressBar searchPro;
    /**
     * The result, history and blank views are shown and hidden together by onResume, the text
     * watcher and the clear-history footer.
     */
    private ListView resultList; // 结果
    private ListView historyList;// 历史
    private RelativeLayout blank; // 无历史
    private SearchResultAdapter searchResultAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Holds three type-tagged maps seeded by initResultList; the number of result sections comes
     * from SearchResultAdapter.getCount, not from the size of this list.
     */
    private List<Map<String, Object>> searchResultList = new ArrayList<Map<String, Object>>(); // 综合结果数据
    /**
     * Loaded from SharedPreferences by getSearchHistory; this same instance is handed to
     * SearchHistoryAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<Map<String, Object>> searchHistoryList = new ArrayList<Map<String, Object>>();// 综合历史数据
    /**
     * Filled by GetLineListTask.onPostExecute; LinesAdapter captures a reference to this list, so
     * it is cleared and refilled in place.
     */
    private List<Map<String, Object>> linesResult = new ArrayList<Map<String, Object>>(); // 显示所有查询的线路
    /**
     * Filled by GetStaionsNameListTask.onPostExecute and read by StationListAdapter; entries are
     * displayed and stored by their STATION_NAME key.
     */
    private List<Map<String, String>> stationResult = new ArrayList<Map<String, String>>(); // 显示所有查询的站点
    /**
     * Place hits from the POI search, each map holding key, district, lng and lat strings; only
     * places whose city equals CITY_NAME are added.
     */
    private List<Map<String, String>> nodeResult = new ArrayList<Map<String, String>>(); // 显示的地点
    /** 首先请求线路信息 */
    private static final int REQUEST_LINEINFO = 1; //
    /** 更多线路 */
    private static final int REQUEST_MORE_LINE = 2; //
    /** 站点信息 */
    private static final int REQUEST_STATION = 3; //
    /** 更多站点 */
    private static final int REQUEST_MORE_STATION = 4; //
    /** 地点信息 */
    private static final int REQUEST_POSITION = 5; //
    /** 更多地点信息 */
    private static final int REQUEST_MORE_POSITION = 6; //
    /** 常量--1001：从二级界面点返回到首页需要finish */
    private static final int RETURN_FROM_LINEINFO = 1001; //

    /** 搜索历史类型：线路 */
    private static final String SEARCH_HISTORY_LINE = "line"; //
    /** 搜索历史类型：站点 */
    private static final String SEARCH_HISTORY_STATION = "station"; //
    /** 搜索历史类型：地点 */
    private static final String SEARCH_HISTORY_POSITION = "position"; //
    /** 默认显示4条数据 */
    private static final int MAX_NUM_OF_DISPLAY = 4; //
    /** 传入类型 */
    private int type;
    /** 清除历史记录底部视图 */
    private View footerView;
    /** 历史标题 */
    private View historyTitleView;
    /**
     * Clickable area inside the history footer; clicking it wipes the stored search history and
     * swaps to the blank view.
     */
    private RelativeLayout clear_frame;
    /** 0-表示查询线路 */
    public static final int SEARCH_LINE = 0;
    /** 1-表示查询站点 */
    public static final int SEARCH_STATION = 1;
    /** 2-表示查询位置 */
    public static final int SEARCH_POSITION = 2;
    /**
     * 第一步要显示的类型：line,station,position
     */
    private String fistType = STR_LINE;
    /** 第二步要显示的类型：line,station,position */
    private String secondType = STR_STATION;
    /** 第三步要显示的类型：line,station,position */
    private String thirdType = STR_POSITION;

    /**
     * These values also serve as the type tag written into each search-history entry and as the
     * section keys compared in SearchResultAdapter.
     */
    private static final String STR_LINE = "line";
    private static final String STR_STATION = "station";
    private static final String STR_POSITION = "position";

    /**
     * Replaced on every doSearchQuery call; query keeps the latest request so onPoiSearched can
     * drop replies that belong to an older keyword.
     */
    private PoiSearch mPoiSearch;
    private PoiSearch.Query query;
    /**
     * Used both as the search region of each PoiSearch.Query and as the exact-match filter on each
     * returned item's getCityName.
     */
    private String CITY_NAME = "兰州市";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_searching);
        context = this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before the result adapter first draws, because the three section types it sets
        // decide which list each result row shows.
        getInputData();
        initResultList();
        // Finds the lists and blank view that onResume, which runs after onCreate, toggles and
        // binds.
        initView();
    }

    private void getInputData() {
        type = getIntent().getIntExtra("type", SEARCH_LINE);
        if (type == SEARCH_LINE) {
            fistType = STR_LINE;
            secondType = STR_STATION;
            thirdType = STR_POSITION;
        } else if (type == SEARCH_STATION) {
            fistType = STR_STATION;
            secondType = STR_LINE;
            thirdType = STR_POSITION;
        } else if (type == SEARCH_POSITION) {
            fistType = STR_POSITION;
            secondType = STR_LINE;
            thirdType = STR_STATION;
        }
    }

    @Override
    protected void onResume() {
        // History is reloaded on every resume, so entries saved while a detail screen was on top
        // appear when the user comes back.
        super.onResume();
        // 搜索历史数据
        getSearchHistory();
        // The history adapter is created on the first resume only; later resumes just notify,
        // because getSearchHistory refilled the same list instance.
        if (searchHistoryAdapter == null) {
            searchHistoryAdapter = new SearchHistoryAdapter(searchHistoryList);
            historyList.setAdapter(searchHistoryAdapter);
        } else {
            searchHistoryAdapter.notifyDataSetChanged();
        }
        // Picks the visible view: blank when there is no history and no result of any kind,
        // results when any result list is non-empty, otherwise history. Results take precedence
        // over history, so hits still held in the lists stay shown on return.
        if (searchHistoryList.size() == 0 && linesResult.size() == 0 && stationResult.size() == 0
                && nodeResult.size() == 0) {
            // 无任何结果显示--只有一个“搜索“图片
            historyList.setVisibility(View.GONE);
            blank.setVisibility(View.VISIBLE);
        } else if (linesResult.size() > 0 || stationResult.size() > 0 || nodeResult.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            blank.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
        } else if (searchHistoryList.size() > 0) {// 显示历史
            blank.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }

        // Refocuses the search box and asks for the keyboard each time the screen comes back to
        // the front.
        showSoftInputFromWindow(this, searchEdit);

    }


    /**
     * Seeds searchResultList with one map per result kind, tagged line, station and node in that
     * order.
     */
    private void initResultList() {
        Map<String, Object> linesMap = new HashMap<String, Object>();
        Map<String, Object> stationsMap = new HashMap<String, Object>();
        Map<String, Object> nodeMap = new HashMap<String, Object>();
        linesMap.put("type", STR_LINE);
        stationsMap.put("type", STR_STATION);
        nodeMap.put("type", "node");
        searchResultList.add(linesMap);
        searchResultList.add(stationsMap);
        searchResultList.add(nodeMap);
    }

    private void initView() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchBtn = (RelativeLayout) findViewById(R.id.search_btn);
        searchPro = (ProgressBar) findViewById(R.id.search_porgress);
        resultList = (ListView) findViewById(R.id.result_list);
        historyList = (ListView) findViewById(R.id.history_list);
        blank = (RelativeLayout) findViewById(R.id.blank);

        historyTitleView = mInflater.inflate(R.layout.new_smart_bus_search_history_title_layout, null);
        // The header is added as non-selectable but still occupies adapter position 0 of
        // historyList, which is why the item click handler reads searchHistoryList at position -
        // 1.
        historyList.addHeaderView(historyTitleView, null, false);
        footerView = mInflater.inflate(R.layout.smart_bus2_clear_history_footer_layout, null);
        clear_frame = (RelativeLayout) footerView.findViewById(R.id.clear_frame);
        // The footer is also non-selectable, so only its clear_frame child reacts to clicks.
        historyList.addFooterView(footerView, null, false);
        // 清除历史记录
        clear_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage is wiped first, then the shared in-memory list is cleared and the
                // adapter notified, before switching to the blank view.
                removeSearchHistory();
                searchHistoryList.clear();
                searchHistoryAdapter.notifyDataSetChanged();
                historyList.setVisibility(View.GONE);
                blank.setVisibility(View.VISIBLE);
            }
        });
        historyList.setVisibility(View.VISIBLE);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the header row, so position 1 is the first history entry, index
                // 0 of searchHistoryList.
                Map<String, Object> map = searchHistoryList.get(position - 1);
                // The stored type tag routes the click: lines open line info, stations open the
                // list of lines through that station, and places open the transfer screen with the
                // saved coordinates.
                String type = map.get("type").toString();
                if (STR_LINE.equals(type)) {
                    String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
                    String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
                    String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
                    context.viewClick(context,"Event_Bus_Line_History_Query");
                    openLineInfoActivity(lineNo, lineName, isUpDown, null);
                } else if (STR_STATION.equals(type)) {
                    context.viewClick(context,"Event_Bus_Station_History");
                    Intent intent = new Intent();
                    intent.setClass(context, New2SmartBusLineListActivity.class);
                    intent.putExtra("station_name", map.get("STATION_NAME").toString());
                    // Started with REQUEST_STATION, so onActivityResult finishes this screen only
                    // if the line list returns RETURN_FROM_LINEINFO.
                    startActivityForResult(intent, REQUEST_STATION);
                } else if (STR_POSITION.equals(type)) {
                    context.viewClick(context,"Event_Bus_Location_History");
                    Intent intent1 = new Intent();
                    intent1.setClass(context, New2SmartBusTransferActivity.class);
                    intent1.putExtra("node_name", map.get("key").toString());
                    intent1.putExtra("lng", map.get("lng").toString());
                    intent1.putExtra("lat", map.get("lat").toString());
                    // Started without a request code, so closing the transfer screen leaves this
                    // screen open.
                    startActivity(intent1);
                }
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the keyboard on every touch; returning false lets the EditText still
                // handle the touch itself, such as moving the cursor.
                InputMethodManager inputManager = (InputMethodManager) searchEdit
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, 0);
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 请求API 获取数据
                if(s.toString().trim().length()==0){
                    // A blank or whitespace-only keyword empties searchResultList, hides the
                    // results and shows either history or the blank view, without starting any
                    // request.
                    searchResultList.clear();
                    searchResultAdapter.notifyDataSetChanged();
                    resultList.setVisibility(View.GONE);
                    if (searchHistoryList.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                    } else {
                        historyList.setVisibility(View.VISIBLE);
                    }
                } else {
                    blank.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    // Every non-blank change starts three independent requests with the trimmed
                    // keyword: lines, stations (keyword passed through
                    // StringHelper.ConvertNumToString first) and places. Each finishes on its own
                    // and refills only its own list, so the sections update one at a time.
                    new GetLineListTask().execute(new String[]{s.toString().trim()});
                    new GetStaionsNameListTask().execute(new String[]{StringHelper.ConvertNumToString(s.toString().trim())});
                    doSearchQuery(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This check uses the trimmed length, like onTextChanged.
                if (s == null || s.toString().trim().length() == 0) {
                    // Repeats the visibility switch once the edit is applied, without starting any
                    // request.
                    searchResultList.clear();
                    searchResultAdapter.notifyDataSetChanged();
                    resultList.setVisibility(View.GONE);
                    if (searchHistoryList.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                    } else {
                        historyList.setVisibility(View.VISIBLE);
                    }
                } else {
                    blank.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);

                }
            }
        });

        // The text watcher registered above dereferences searchResultAdapter, which is assigned
        // here.
        searchResultAdapter = new SearchResultAdapter();
        resultList.setAdapter(searchResultAdapter);
        // Results stay hidden until the first non-blank keystroke.
        resultList.setVisibility(View.GONE);
        showSoftInputFromWindow(this, searchEdit);
    }

    //显示键盘
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // Focus is cleared, focusability enabled for both touch and non-touch modes, and focus
        // requested again on the box.
        editText.clearFocus();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // ALWAYS_VISIBLE asks the window to show the soft keyboard whenever it gains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String keyWord) {
        query = new PoiSearch.Query(keyWord, "", CITY_NAME);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        // Overwriting query before this search starts is what lets onPoiSearched ignore replies to
        // earlier keywords.
        mPoiSearch = new PoiSearch(context, query);
        mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // 1000 is the success code checked here; any other code shows a network-error
                // toast with the code appended.
                if (rCode == 1000) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        // Compares against the field query, which a later keystroke may already
                        // have replaced; replies for an older query are dropped without any
                        // message.
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始

                            List<SuggestionCity> suggestionCities = result
                                    .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字附近的热门城市
                            // nodeResult is replaced only when the page has items; a page with no
                            // items leaves the previously found places in the list.
                            if (poiItems != null && poiItems.size() > 0) {
                                if (nodeResult == null) {
                                    nodeResult = new ArrayList<Map<String, String>>();
                                } else {
                                    nodeResult.clear();
                                }
                                for (PoiItem item : poiItems) {
                                    // Items outside CITY_NAME are skipped; for example 20 items of
                                    // which 3 lie in other cities leave 17 places, of which the
                                    // section shows at most 4.
                                    if (CITY_NAME.equals(item.getCityName())) {
                                        HashMap<String, String> node = new HashMap<String, String>();
                                        node.put("key", item.getTitle());
                                        node.put("district", item.getAdName());
                                        node.put("lng", String.valueOf(item.getLatLonPoint().getLongitude()));
                                        node.put("lat", String.valueOf(item.getLatLonPoint().getLatitude()));
                                        nodeResult.add(node);
                                    }
                                }
                                // Redraws all three result sections, so the line and station rows
                                // rebind as well.
                                searchResultAdapter.notifyDataSetChanged();
                            } else if (suggestionCities != null
                                    && suggestionCities.size() > 0) {
                            }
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
        // searchPOIAsyn returns at once; the listener above fires later with the first page.
        mPoiSearch.searchPOIAsyn();
    }


    /** 打开--线路详情页面 */
    private void openLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName) {
        // stationName is attached only when non-empty; both callers in this class pass null, so it
        // is never sent from here.
        Intent intent = new Intent();
        intent.putExtra("lineNo", lineNo);
        intent.putExtra("lineName", lineName);
        intent.putExtra("isUpDown", isUpDown);
        if (!TextUtils.isEmpty(stationName)) {
            intent.putExtra("stationName", stationName);
        }
        intent.setClass(context, New2SmartBusLineInfoActivity.class);
        // REQUEST_LINEINFO makes onActivityResult finish this screen whatever result code line
        // info returns.
        startActivityForResult(intent, REQUEST_LINEINFO);
    }

    /** 打开--线路查询页面 */
    private void openLineSearchActivity(String lineNo) {
        // Opens the full line list for the keyword; this screen closes afterwards only if that
        // list returns RETURN_FROM_LINEINFO.
        Intent intent = new Intent();
        intent.putExtra("lineNo", lineNo);
        intent.setClass(context, New2SmartBusSearchingLineActivity.class);
        startActivityForResult(intent, REQUEST_MORE_LINE);
    }

    /** 打开--站点查询页面 */
    private void openStationSearchActivity(String stationName) {
        // Opens the full station list for the keyword; this screen closes afterwards only if that
        // list returns RETURN_FROM_LINEINFO.
        Intent intent = new Intent();
        intent.putExtra("stationName", stationName);
        intent.setClass(context, New2SmartBusSearchingStationActivity.class);
        startActivityForResult(intent, REQUEST_MORE_STATION);
    }

    /** 打开--位置查询页面 */
    private void openNodeSearchActivity(String nodeName) {
        // Started without a request code, so nothing here reacts when the full place list closes.
        Intent intent = new Intent();
        intent.putExtra("key", nodeName);
        intent.setClass(context, New2SmartBusSearchingPositionActivity.class);
        startActivity(intent);
    }

    /**
     * 根据收藏的线路编号和方向判断改线路是否存在
     *
     * @param lineNo
     * @param isUpDown
     */
    private boolean isHistoryExist(String lineNo, String isUpDown) {
        // Linear scan of slots history_1 to history_size in the line store, stopping at the first
        // entry that matches both LINE_NO and LINE_IS_UPDOWN; slots absent from the prefs are
        // skipped.
        boolean result = false;
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Context.MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);
        for (int i = 1; i <= historySize; i++) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                String no = StringHelper.convertToString(map.get("LINE_NO"));
                String upDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
                // The same line number in the other direction counts as a different entry.
                if (lineNo.equals(no) && isUpDown.equals(upDown)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /** 保存收藏的线路到 ic_smart_bus_new_history_lines */
    private void saveHistoryLines(String info) {
        // Ring buffer of 30 slots: next_count is the slot to write next and history_size how many
        // slots are filled. Trace with 30 entries stored and next_count 1: history_1 is
        // overwritten, next_count becomes 2, history_size stays 30.
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size = sp.getInt("history_size", 0);
        int count = sp.getInt("next_count", 1);
        ed.putString("history_" + count, info);
        count = count + 1;
        // After writing slot 30, count becomes 31 and next_count wraps back to 1.
        if (count <= 30) {
            ed.putInt("next_count", count);
        } else {
            ed.putInt("next_count", 1);
        }
        // The size grows only until the ring is full; after that each save overwrites the slot
        // that was written longest ago.
        if (size < 30) {
            ed.putInt("history_size", size + 1);
        }
        // commit writes synchronously, so a later isHistoryExist call already sees this entry.
        ed.commit();
    }

    /** 保存搜索记录 ic_smart_bus_new_search_history */
    private void saveSearchHistory(Map map, String type) {
        // The type tag is put into the caller's own map before it is serialised, so the in-memory
        // entry carries the tag too.
        map.put("type", type);
        String info = JSONUtil.writeMapJSON(map); // Map->JSON
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size = sp.getInt("history_size", 0);

        // Same ring scheme as saveHistoryLines but with 40 slots: writing slot 40 makes count 41,
        // which wraps next_count to 1, and history_size stops growing at 40.
        int count = sp.getInt("next_count", 1);
        ed.putString("history_" + count, info);
        count = count + 1;
        if (count <= 40) {
            ed.putInt("next_count", count);
        } else {
            ed.putInt("next_count", 1);
        }
        if (size < 40) {
            ed.putInt("history_size", size + 1);
        }
        ed.commit();
    }

    /**
     * 搜索记录是否存在
     */
    private boolean isSearchHistoryExist(Map targetMap, String type) {
        // Builds the target's identity from its type, then scans history_1 to history_size of the
        // search store and returns true at the first stored entry with an equal identity.
        boolean result = false;
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history",
                Context.MODE_PRIVATE);
        String targetLineNo = "";
        String targetLineUp = "";
        String targetName = "";
        // Line entries are matched on LINE_NO together with LINE_IS_UPDOWN, stations on
        // STATION_NAME and positions on key, lng and lat.
        if (STR_LINE.equals(type)) {
            // For lines, targetMap must hold both LINE_NO and LINE_IS_UPDOWN, since toString is
            // called on them directly.
            targetLineNo = targetMap.get("LINE_NO").toString();
            targetLineUp = targetMap.get("LINE_IS_UPDOWN").toString();
        } else if (STR_STATION.equals(type)) {
            targetName = StringHelper.convertToString(targetMap.get("STATION_NAME"));
        } else if (STR_POSITION.equals(type)) {
            // Places are compared by the key|lng|lat string, so the same name at other coordinates
            // is saved as a new entry.
            targetName = positionKey(targetMap);
        }
        int historySize = sp.getInt("history_size", 0);
        for (int i = 1; i <= historySize; i++) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                String type_temp = StringHelper.convertToString(map.get("type"));
                // Stored line entries are compared to targetLineNo and targetLineUp, which stay
                // empty strings unless the requested type is line; stored station and place
                // entries additionally require the requested type to match.
                if (STR_LINE.equals(type_temp)) {
                    // Every stored line entry is expected to hold LINE_NO and LINE_IS_UPDOWN,
                    // since toString is called on them directly.
                    String lineNum = map.get("LINE_NO").toString();
                    String lineUp = map.get("LINE_IS_UPDOWN").toString();
                    if (lineNum.equals(targetLineNo) && lineUp.equals(targetLineUp)) {
                        result = true;
                        return result;
                    }
                } else if (STR_STATION.equals(type_temp)) {
                    if (STR_STATION.equals(type) && targetName.equals(StringHelper.convertToString(map.get("STATION_NAME")))) {
                        return true;
                    }
                } else if (STR_POSITION.equals(type_temp)) {
                    if (STR_POSITION.equals(type) && targetName.equals(positionKey(map))) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Joins name and coordinates with a bar; for example key Park, lng 1.5 and lat 2.5 give
     * Park|1.5|2.5.
     */
    private String positionKey(Map map) {
        return StringHelper.convertToString(map.get("key")) + "|" + StringHelper.convertToString(map.get("lng"))
                + "|" + StringHelper.convertToString(map.get("lat"));
    }

    /**
     * 获取搜索历史
     */
    private void getSearchHistory() {
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history",
                Context.MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);
        // Cleared in place because SearchHistoryAdapter holds this same list instance.
        if (searchHistoryList != null) {
            searchHistoryList.clear();
        } else {
            searchHistoryList = new ArrayList<Map<String, Object>>();
        }
        // Reads from slot history_size down to 1, so before the 40-slot ring wraps the latest
        // search is listed first; after a wrap the order follows slot numbers rather than save
        // order.
        for (int i = historySize; i >= 1;i--) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                searchHistoryList.add(map);
            }
        }
    }

    /**
     * 清空历史记录
     */
    private void removeSearchHistory() {
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history",
                Context.MODE_PRIVATE);
        // clear also removes history_size and next_count, so the next saved search starts again at
        // slot 1.
        sp.edit().clear().commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from line info closes this screen regardless of resultCode; the line, station
        // and more-station screens close it only when they return RETURN_FROM_LINEINFO (1001). The
        // data intent is not read.
        if (requestCode == REQUEST_LINEINFO) { // 查看线路详情 -> 返回首页
            finish();
        } else if (requestCode == REQUEST_MORE_LINE) {// 更多线路
            if (resultCode == RETURN_FROM_LINEINFO) {
                finish();
            }
        } else if (requestCode == REQUEST_STATION) {// 查询站点都有哪些线路 -> 查看线路详情
            if (resultCode == RETURN_FROM_LINEINFO) {
                finish();
            }
        } else if (requestCode == REQUEST_MORE_STATION) { // 更多站点
            if (resultCode == RETURN_FROM_LINEINFO) {
                finish();
            }
        }
    }

    /**
     * 搜索结果
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always three rows, one per result kind, even when every list is empty; each row then
            // shows its own empty view.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item object; getView reads the shared result lists by section instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SearchResultHolder holder = null;
            // A recycled row reuses the holder stored in its tag; a new row inflates the section
            // layout and caches its child views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.smart_bus_new_search_result_item_layout, null);
                holder = new SearchResultHolder();
                holder.title = (TextView) convertView.findViewById(R.id.re_title);
                holder.listView = (NoScrollListView) convertView.findViewById(R.id.re_list_view);
                holder.readMoreBtn = (RelativeLayout) convertView.findViewById(R.id.read_more);
                holder.resultNull = (RelativeLayout) convertView.findViewById(R.id.re_null);
                convertView.setTag(holder);
            } else {
                holder = (SearchResultHolder) convertView.getTag();
            }
            // The row position picks the section through fistType, secondType and thirdType; with
            // type SEARCH_POSITION, row 0 shows places, row 1 lines and row 2 stations.
            if (position == 0) {
                if (fistType.equals(STR_LINE)) { // 第一步显示line
                    setLineInfo(holder);
                } else if (fistType.equals(STR_STATION)) { // 第一步显示station
                    setStationInfo(holder);
                } else if (fistType.equals(STR_POSITION)) { // 第一步显示position
                    setPositionInfo(holder);
                }
            } else if (position == 1) {
                if (secondType.equals(STR_LINE)) { // 第二步显示line
                    setLineInfo(holder);
                } else if (secondType.equals(STR_STATION)) { // 第二步显示station
                    setStationInfo(holder);
                } else if (secondType.equals(STR_POSITION)) { // 第二步显示position
                    setPositionInfo(holder);
                }
            } else if (position == 2) {
                if (thirdType.equals(STR_LINE)) { // 第三步显示line
                    setLineInfo(holder);
                } else if (thirdType.equals(STR_STATION)) { // 第三步显示station
                    setStationInfo(holder);
                } else if (thirdType.equals(STR_POSITION)) { // 第三步显示position
                    setPositionInfo(holder);
                }
            }

            // Listeners are bound again on every getView, and the captured position decides which
            // click action runs. position1 is the index within the nested list, which equals the
            // index in the backing list because the nested adapters show its first entries in
            // order.
            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    if (position == 0) {
                        if (fistType.equals(STR_LINE)) { // 第一步显示line
                            onLineClickAction(position1);
                        } else if (fistType.equals(STR_STATION)) { // 第一步显示station
                            onStationClickAction(position1);
                        } else if (fistType.equals(STR_POSITION)) { // 第一步显示position
                            onPositionClickAction(position1);
                        }
                    } else if (position == 1) {
                        if (secondType.equals(STR_LINE)) { // 第二步显示line
                            onLineClickAction(position1);
                        } else if (secondType.equals(STR_STATION)) { // 第二步显示station
                            onStationClickAction(position1);
                        } else if (secondType.equals(STR_POSITION)) { // 第二步显示position
                            onPositionClickAction(position1);
                        }
                    } else if (position == 2) {
                        if (thirdType.equals(STR_LINE)) { // 第三步显示line
                            onLineClickAction(position1);
                        } else if (thirdType.equals(STR_STATION)) { // 第三步显示station
                            onStationClickAction(position1);
                        } else if (thirdType.equals(STR_POSITION)) { // 第三步显示position
                            onPositionClickAction(position1);
                        }
                    }

                }
            });
            // The more button passes the raw search text, not the trimmed keyword used by the
            // requests.
            holder.readMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        if (fistType.equals(STR_LINE)) { // 第一步显示line
                            openLineSearchActivity(searchEdit.getText().toString());
                        } else if (fistType.equals(STR_STATION)) { // 第一步显示station
                            openStationSearchActivity(searchEdit.getText().toString());
                        } else if (fistType.equals(STR_POSITION)) { // 第一步显示position
                            openNodeSearchActivity(searchEdit.getText().toString());
                        }
                    } else if (position == 1) {
                        if (secondType.equals(STR_LINE)) { // 第二步显示line
                            openLineSearchActivity(searchEdit.getText().toString());
                        } else if (secondType.equals(STR_STATION)) { // 第二步显示station
                            openStationSearchActivity(searchEdit.getText().toString());
                        } else if (secondType.equals(STR_POSITION)) { // 第二步显示position
                            openNodeSearchActivity(searchEdit.getText().toString());
                        }
                    } else if (position == 2) {
                        if (thirdType.equals(STR_LINE)) { // 第三步显示line
                            openLineSearchActivity(searchEdit.getText().toString());
                        } else if (thirdType.equals(STR_STATION)) { // 第三步显示station
                            openStationSearchActivity(searchEdit.getText().toString());
                        } else if (thirdType.equals(STR_POSITION)) { // 第三步显示position
                            openNodeSearchActivity(searchEdit.getText().toString());
                        }
                    }
                }
            });
            return convertView;

        }

        /* 点击事件 -- 到这里（导航）终点 */
        private void onPositionClickAction(int position) {
            // Records the place in search history unless an entry with the same key|lng|lat
            // exists, then opens the transfer screen with its name and coordinates.
            context.viewClick(context,"Event_Bus_Search_Location");
            Map<String, String> map = nodeResult.get(position);
            if (!isSearchHistoryExist(map, STR_POSITION)) {
                saveSearchHistory(map, STR_POSITION);
            }
            Intent intent = new Intent();
            intent.setClass(context, New2SmartBusTransferActivity.class);
            intent.putExtra("node_name", nodeResult.get(position).get("key"));
            intent.putExtra("lng", nodeResult.get(position).get("lng"));
            intent.putExtra("lat", nodeResult.get(position).get("lat"));
            startActivity(intent);
        }
        /* 点击事件 -- 站点 */
        private void onStationClickAction(int position) {
            context.viewClick(context,"Event_Bus_Search_Station");
            // Station entries are deduplicated by STATION_NAME before being saved.
            Map<String, String> map = stationResult.get(position);
            if (!isSearchHistoryExist(map, STR_STATION)) {
                saveSearchHistory(map, STR_STATION);
            }
            Intent intent = new Intent();
            intent.setClass(context, New2SmartBusLineListActivity.class);
            intent.putExtra("station_name", stationResult.get(position).get("STATION_NAME"));
            // REQUEST_STATION lets a RETURN_FROM_LINEINFO result from the line list close this
            // screen as well.
            startActivityForResult(intent, REQUEST_STATION);
        }

        /* 点击事件 -- 线路 */
        private void onLineClickAction(int position) {
            // A line is recorded in two stores: the 30-slot line store, deduplicated by number and
            // direction, and the 40-slot search history.
            context.viewClick(context,"Event_Bus_Search_Line");
            Map<String, Object> map = linesResult.get(position);
            String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
            String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
            String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
            if (!isHistoryExist(lineNo, isUpDown)) {
                // This JSON is produced before saveSearchHistory puts the type entry into the same
                // map.
                String info = JSONUtil.writeMapJSON(map);
                saveHistoryLines(info);
            }
            if (!isSearchHistoryExist(map, STR_LINE)) {
                saveSearchHistory(map, STR_LINE);
            }
            // Opening line info with REQUEST_LINEINFO means this screen finishes as soon as that
            // screen returns.
            openLineInfoActivity(lineNo, lineName, isUpDown, null);
        }

        private void setStationInfo(SearchResultHolder holder) {
            holder.title.setText("站点");

            if (stationResult.size() > 0) {
                holder.listView.setVisibility(View.VISIBLE);
                holder.resultNull.setVisibility(View.GONE);
                // The "more" button appears from 5 results on. Example: with 5 results, 4 rows
                // show and the button is shown.
                if (stationResult.size() < MAX_NUM_OF_DISPLAY+1) {
                    holder.readMoreBtn.setVisibility(View.GONE);
                } else {
                    holder.readMoreBtn.setVisibility(View.VISIBLE);
                }
                // A new StationListAdapter is bound on every row bind; it reads stationResult, so
                // the row reflects the latest station reply.
                StationListAdapter stationListAdapter = new StationListAdapter();
                holder.listView.setAdapter(stationListAdapter);
            } else {
                holder.readMoreBtn.setVisibility(View.GONE);
                holder.listView.setVisibility(View.GONE);
                holder.resultNull.setVisibility(View.VISIBLE);
            }
        }

        private void setPositionInfo(SearchResultHolder holder) {
            holder.title.setText("到这去");
             if (nodeResult.size() > 0) {
                holder.listView.setVisibility(View.VISIBLE);
                holder.resultNull.setVisibility(View.GONE);
                // With 4 places the more button stays hidden; with 5 or more it shows while
                // NodeResultAdapter still caps the list at 4 rows.
                if (nodeResult.size() < MAX_NUM_OF_DISPLAY+1) {
                    holder.readMoreBtn.setVisibility(View.GONE);
                } else {
                    holder.readMoreBtn.setVisibility(View.VISIBLE);
                }
                NodeResultAdapter nodeResultAdapter = new NodeResultAdapter();
                holder.listView.setAdapter(nodeResultAdapter);
            } else {
                holder.readMoreBtn.setVisibility(View.GONE);
                holder.listView.setVisibility(View.GONE);
                holder.resultNull.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Lines
         */
        private void setLineInfo(SearchResultHolder holder) {
            holder.title.setText("公交路线");
            // The empty view replaces the list and the more button both when no line matched and
            // when the line request failed, since both leave linesResult empty.
            if (linesResult.size() > 0) {
                holder.resultNull.setVisibility(View.GONE);
                holder.listView.setVisibility(View.VISIBLE);
                if (linesResult.size() < MAX_NUM_OF_DISPLAY+1) {
                    holder.readMoreBtn.setVisibility(View.GONE);
                } else {
                    holder.readMoreBtn.setVisibility(View.VISIBLE);
                }
                LinesAdapter linesAdapter = new LinesAdapter();
                holder.listView.setAdapter(linesAdapter);
            } else {
                holder.readMoreBtn.setVisibility(View.GONE);
                holder.listView.setVisibility(View.GONE);
                holder.resultNull.setVisibility(View.VISIBLE);
            }
        }

        private class SearchResultHolder {
            private TextView title;
            private NoScrollListView listView;
            private RelativeLayout readMoreBtn;
            private RelativeLayout resultNull;
        }
    }

    /**
     * 最多只返回4条数据
     */
    class LinesAdapter extends BaseAdapter {
        /**
         * Captures the linesResult reference at construction; GetLineListTask refills that same
         * list, so later results are visible through it.
         */
        List<Map<String, Object>> lines = linesResult;

        @Override
        public int getCount() {
            if (lines == null) {
                return 0;
            } else {
                // Caps the rows at MAX_NUM_OF_DISPLAY: 3 lines give 3 rows, 9 lines give 4.
                if (lines.size() < MAX_NUM_OF_DISPLAY+1) {
                    return lines.size();
                } else {
                    return MAX_NUM_OF_DISPLAY;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing for positions outside the list.
            if ((lines != null) && (lines.size() > 0) && (lines.size() > position)) {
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
            Map<String, Object> map = lines.get(position);
            LinesHolder holder = null;
            if (convertView == null) {
                holder = new LinesHolder();
                convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_line_item_layout, null);
                holder.lineName = (TextView) convertView.findViewById(R.id.line_name);
                holder.lineInfo = (TextView) convertView.findViewById(R.id.line_info);
                convertView.setTag(holder);
            } else {
                holder = (LinesHolder) convertView.getTag();
            }

            holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
            // Fills the smart_bus_new_line_info_txt format string with the first and last station
            // names of the line.
            holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt,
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
     * 搜索历史数据
     */
    class SearchHistoryAdapter extends BaseAdapter {
        List<Map<String, Object>> lines;

        /**
         * Keeps the list passed in; onResume passes searchHistoryList, which getSearchHistory
         * refills in place.
         */
        public SearchHistoryAdapter(List<Map<String, Object>> lines) {
            this.lines = lines;
        }

        @Override
        public int getCount() {
            if (lines == null) {
                return 0;
            } else {
                // Unlike the result adapters, every stored history entry is shown, with no cap.
                return lines.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if ((lines != null) && (lines.size() > 0) && (lines.size() > position)) {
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
            Map<String, Object> map = lines.get(position);
            LinesHolder holder = null;
            if (convertView == null) {
                holder = new LinesHolder();
                convertView = mInflater.inflate(R.layout.new_smart_bus_search_history_item_layout, null);
                holder.Name = (TextView) convertView.findViewById(R.id.Name);
                holder.Info = (TextView) convertView.findViewById(R.id.Info);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (LinesHolder) convertView.getTag();
            }
            // The type tag written by saveSearchHistory selects the name key and the icon; an
            // entry without a type key throws here.
            String type = map.get("type").toString();
            if (STR_LINE.equals(type)) {
                holder.Name.setText(StringHelper.convertToString(map.get("LINE_NAME")));
                holder.Info.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt2,
                        StringHelper.convertToString(map.get("LINE_STATION_FIRST")),
                        StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
                holder.img.setImageResource(R.drawable.new_smartbus_bus_dark_icon2);
                // Info is made visible again for lines and hidden for stations and places, because
                // a recycled row may still carry the other state.
                holder.Info.setVisibility(View.VISIBLE);
            } else if (STR_STATION.equals(type)) {
                holder.Name.setText(StringHelper.convertToString(map.get("STATION_NAME")));
                holder.img.setImageResource(R.drawable.new_smartbus_station_dark_icon2);
                holder.Info.setVisibility(View.GONE);
            } else if (STR_POSITION.equals(type)) {
                holder.Name.setText(StringHelper.convertToString(map.get("key")));
                holder.img.setImageResource(R.drawable.new_smartbus_position_dark_icon);
                holder.Info.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class LinesHolder {
            private TextView Name;
            private TextView Info;
            private ImageView img;
        }
    }

    /**
     * Stions -- 最多显示4条数据
     */
    class StationListAdapter extends BaseAdapter {
        /**
         * Shares stationResult, which GetStaionsNameListTask refills in place.
         */
        private List<Map<String, String>> stationsList = stationResult;// data
        private String type = "1";

        public StationListAdapter() {
        }

        @Override
        public int getCount() {
            if (stationsList == null) {
                return 0;
            } else {
                // Caps the rows at MAX_NUM_OF_DISPLAY: 2 stations give 2 rows, 6 give 4.
                if (stationsList.size() < MAX_NUM_OF_DISPLAY+1) {
                    return stationsList.size();
                } else {
                    return MAX_NUM_OF_DISPLAY;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            if ((stationsList == null) || (stationsList.size() == 0) || (stationsList.size()<= position)) {
                return null;
            } else {
                return stationsList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = stationsList.get(position);
            StationHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_station_item_layout, null);
                holder = new StationHolder();
                holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
                convertView.setTag(holder);
            } else {
                holder = (StationHolder) convertView.getTag();
            }
            // Each station row shows only the STATION_NAME value.
            holder.stationName.setText(map.get("STATION_NAME"));
            return convertView;
        }

        private class StationHolder {
            private TextView stationName;
        }

    }

    /**
     * 搜索结果 -- 地点
     */
    class NodeResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the nodeResult field on every call rather than a captured reference, so it
            // follows whatever list the field holds.
            if (nodeResult==null){
                return 0;
            } else {
                if(nodeResult.size()<MAX_NUM_OF_DISPLAY+1){
                    return nodeResult.size();
                } else {
                    return MAX_NUM_OF_DISPLAY;
                }
            }

        }

        @Override
        public Object getItem(int position) {
            // Bounds are checked against getCount, so positions 4 and above return null even when
            // more places exist.
            if (nodeResult == null || position < 0 || position >= getCount()) {
                return null;
            }
            return nodeResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> node = nodeResult.get(position);
            NodeHolder holder = null;
            if (convertView == null) {
                holder = new NodeHolder();
                convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_node_item_layout, null);
                holder.nodeText = (TextView) convertView.findViewById(R.id.node_name);
                convertView.setTag(holder);
            } else {
                holder = (NodeHolder) convertView.getTag();
            }

            // Each place row shows the POI title stored under key.
            holder.nodeText.setText(node.get("key"));
            return convertView;
        }

        private class NodeHolder {
            private TextView nodeText;
        }
        
    }

    /* *
     * 根据名称查询站点列表 返回 station_name_list
     */
    class GetStaionsNameListTask extends AsyncTask<String, Void, List<Map<String, String>>> {
        @Override
        protected List<Map<String, String>> doInBackground(String... params) {
            // Runs off the main thread; the request carries the user id and account from the
            // hosting BaseActivity plus the converted keyword.
            Log.e("GetLinesListTask", "doInBackground..." + params[0]);
            IcityDataApi api = new IcityDataApi();
            String stationName = params[0];
            try {
                List<Map<String, String>> list;
                Map<String, Object> result = api.getStationsList(context.getUserId_2(),
                        context.getUserAccount(), stationName);
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                // res_code 0 means success and the list is read from body.station_name_list; any
                // other code logs res_msg, and any exception, including a missing body, yields
                // null.
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    list = (List<Map<String, String>>) ((Map) result.get("body")).get("station_name_list");
                    return list;
                } else {
                    Log.e("GetStaionsNameListTask", StringHelper.convertToString(result.get("res_msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            super.onPostExecute(result);
            // The station list is emptied before the result is checked. A null result leaves it
            // empty.
            if (stationResult == null) {
                stationResult = new ArrayList<Map<String, String>>();
            } else {
                stationResult.clear();
            }
            if (result != null) {
                stationResult.addAll(result);
            }
            // Redraws all three result sections, so the line and place rows rebind too.
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    /* *
     * 根据名称查询线路列表 返回 bus_line_list
     */
    class GetLineListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            Log.e("GetLinesListTask", "doInBackground...");
            IcityDataApi api = new IcityDataApi();
            String lineNo = null;
            // An empty params array skips the request and returns null, which onPostExecute treats
            // as no lines.
            if (params == null || params.length <= 0) {
            } else {
                lineNo = params[0];

                try {
                    List<Map<String, Object>> list;
                    Map<String, Object> result = api.getLinesByName(context.getUserId_2(), context.getUserAccount(),
                            lineNo);
                    String resultCode = StringHelper.convertToString(result.get("res_code"));
                    // res_code 0 means success and the list is read from body.bus_line_list; any
                    // other code logs res_msg, and any exception yields null.
                    if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                        list = (List<Map<String, Object>>) ((Map) result.get("body")).get("bus_line_list");
                        return list;
                    } else {
                        Log.e("GetStaionsNameListTask", StringHelper.convertToString(result.get("res_msg")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            // The line list is emptied before the result is checked. A failed request leaves it
            // empty.
            if (linesResult == null) {
                linesResult = new ArrayList<Map<String, Object>>();
            } else {
                linesResult.clear();
            }
            if (result != null) {
                linesResult.addAll(result);
            }
            // The refreshed section picks up the new linesResult contents through a freshly bound
            // LinesAdapter.
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread creating
     * the activity, the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 1, 2 and 3 each refresh the whole result adapter; any other what value is
            // ignored.
            switch (msg.what) {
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

}
