/*
 * Shows one bus line's stations, fetched with the AMap bus-line search, as a horizontal list. The
 * user can pick a waiting station, switch to the reverse direction, open a map or feedback page,
 * and add or remove the line from a six-slot favourites store in SharedPreferences. onCreate reads
 * the intent extras, builds the views and starts searchLine. The async search callback fills
 * stationList and busLineItem, then setLineInfo and setStationListInfo resolve the waiting
 * position, refresh the favourite state and rebuild the adapter rows. stationList, waitPos,
 * waitStation, label_no and collectLines are shared by the click handlers and the search
 * callbacks, so a waiting position only has meaning once a search has filled stationList.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartBusGD.adapter.GDBusStationAdapter;
import com.bribetor.icity.ui.smartBusGD.custom.GDConfirmPopuWindow;
import com.bribetor.icity.ui.smartBusGD.custom.GDMenuPopuWindow;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.AutoScrollTextView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;

/**
 * 高德地图 公交页面
 * */
@SuppressLint("HandlerLeak")
public class GDSmartBusLineInfoActivity extends BaseActivity {
    /**
     * Message codes for mHandler. GetLineAdInfoTask sends MSG_UP_AD or MSG_DOWN_AD once ad data
     * for that direction has been stored.
     */
    private static final int MSG_GET_LINE_INFO = 0x01;
    private static final int MSG_REFRESH_POSITION = 0x03;
    private static final int MSG_NO_BUS_ONLINE = 0x04;
    private static final int MSG_REFRESH_BUSLIST = 0x05;
    private static final int MSG_UP_AD = 0x21;
    private static final int MSG_DOWN_AD = 0x22;
    private static final int MSG_DISMISS_DIALOG = 0x00;
    private static final int MSG_GET_UP_STATION_INFO = 0x11;
    private static final int MSG_GET_DOWN_STATION_INFO = 0x12;
    /**
     * Notification id that clearNotify, confirmRemind and onDestroy cancel.
     */
    private static final int NOTIFY_ID = 0;
    private static final String STRING_COLLECTION = "收藏";
    private static final String STRING_DIS_COLLECTION = "已收藏";
    private static final int TIMER_TIME = 5000;

    private BaseActivity context;
    private TextView lineInfo;
    private TextView lineTime;
    private TextView busInfo;
    private TextView stationInfo;
    private TextView busTimeInfo;
    private RelativeLayout moreLinesLayout;
    private RelativeLayout moreBusesLayout;
    private RelativeLayout remindRl;
    private RelativeLayout title_layout;
    private RelativeLayout topRl;
    private AutoScrollTextView topTv;
    private TextView errorTopReasonTitle;
    private TextView errorTopResultTitle;
    private ImageView topClose;
    private RelativeLayout bus_collect_layout;
    private ImageView bus_collect_img;
    private TextView bus_collect_tv;
    /**
     * Label on the favourite button, either "收藏" or "已收藏". setCollectInfo picks the gray or orange
     * icon by comparing this value with "收藏".
     */
    private String collectValue = "";
    private RelativeLayout switchUpDown;
    private RelativeLayout toBack;
    private EasyRecyclerView bus_recycleView;
    private TextView topTitle;
    private TextView mapBtn;
    private TextView erroCorrectionBtn;
    private TextView moreBtn;
    private ImageView back_img;
    private LinearLayoutManager mLinearLayoutManager;
    private String lineUpDown = "1";
    /**
     * AMap line id. It is used for the BY_LINE_ID search and as the LINE_NO key in favourites and
     * history. searchLineName replaces it with the id of the reverse line it selects.
     */
    private String lineNo;
    private String lineName;
    private String stationName;
    /**
     * Name of the chosen waiting station, where "" means none is chosen. It starts as the
     * stationName extra, so the first refershPosition can match by name.
     */
    private String waitStation = "";
    /**
     * In-memory copy of the stored favourite entries, reloaded by getCollectionLines.
     * isExistCollect returns an index into this list as a string.
     */
    private List<Map<String, Object>> collectLines = new ArrayList<Map<String, Object>>();
    private Map<String, Object> upAdInfo = new HashMap<String, Object>();
    private Map<String, Object> downAdInfo = new HashMap<String, Object>();
    /**
     * Station map last matched by findStationByLabelNumber, getNearStation or getNearStation_2.
     */
    private Map<String, Object> waitMap = new HashMap<String, Object>();
    private GDBusStationAdapter busStationAdapter = null;
    private Timer timer = new Timer();
    /**
     * Index picked in the remind menu, from 0 to 3. confirmRemind uses the short message when it
     * is 0 and the station-count message otherwise.
     */
    private int remindType = 0;
    private boolean isRemind = false;
    /**
     * Zero-based index into stationList of the waiting station, or -1 when none is chosen. Each
     * adapter row receives a copy of it.
     */
    private int waitPos = -1;
    /**
     * One-based LABEL_NO of the chosen station, held as a string. When it is "", refershPosition
     * resolves the station by name or by nearest location instead.
     */
    private String label_no;

    /**
     * Picks which direction's ad info and tip flag apply. boolToString turns it into "1"/"0" for
     * favourites, history and the map intent.
     */
    private boolean isUpDown = true;
    /**
     * Waiting position stored with the current line's favourite, or -1. It is copied into every
     * row as collectPos.
     */
    private int collectStationPos = -1;
    private String busTime = "0";
    private String noRunCount = "0";
    private boolean upTipIsShow = true;
    private boolean downTipIsShow = true;
    private String upTip = "";
    private String downTip = "";
    private boolean upLineIsError = false;
    private boolean downLineIsError = false;
    private String upErrDesc = "";
    private String downErrDesc = "";

	/**
	 * Origin and terminal names, set as a side effect of getLineInfo and passed to the map
	 * activity.
	 */
	private String firstStation = "";
	private String lastStation = "";
    
    /**
     * Only its KEY entry is read; it is copied into every row as nearBusKey.
     */
    private Map<String, Object> nearBusMap = new HashMap<String, Object>();

    //广告
    private RelativeLayout adLayout;
    private WebView adWebView;
    private TextView adClickTv;
    private ImageView close_ad_btn;
    /**
     * Once the close button sets this, setAdContent keeps the banner hidden for the rest of the
     * activity's life.
     */
    private Boolean isAdClose = false;

    /**
     * Area code to city name. The feedback URL reads it with busLineItem.getCityCode().
     */
    private Map<String, Object> areaInfoMap = new HashMap<>();
    
    //高德地图初始化列表
    private int currentpage = 0;
    /**
     * Most recent query. Each search callback goes on only when result.getQuery() equals this
     * field, so it must be assigned before searchBusLineAsyn is called.
     */
    private BusLineQuery busLineQuery;
    private BusLineSearch busLineSearch;
    /**
     * Line currently shown. It is null until the first search returns lines, and the switch and
     * feedback handlers check it before use.
     */
    private BusLineItem busLineItem = null;
    /**
     * One map per station in route order. LABEL_NO is the index plus one and STATION_NAME holds
     * the name. Both searches clear and refill it in place.
     */
    private List<Map<String, Object>> stationList = new ArrayList<Map<String, Object>>();
    private GDConfirmPopuWindow connectWin = null;
    /**
     * connectErrorTip sets this to its flag unless it is already 0, after which it stays 0.
     */
    int tipType = -1;

    private GDConfirmPopuWindow confirmWin = null;
    private List<Map<String, Object>> searchHistoryList = new ArrayList<Map<String, Object>>();
    
    //滑动
    boolean move;// 记录是否需要执行第二次滚动
    int mIndex = 0; // 终点item下标
    
    /**
     * 初始化城市与区号对照
     */
    private void initAreaInfos(){
    	// Fills areaInfoMap with area-code keys. getInputData calls it, so the map is ready before
    	// any feedback click.
    	areaInfoMap.put("0931", "兰州市");
    	areaInfoMap.put("0937", "嘉峪关市");
    	areaInfoMap.put("0935", "金昌市");
    	areaInfoMap.put("0943", "白银市");
    	areaInfoMap.put("0938", "天水市");
    	areaInfoMap.put("0935", "武威市");
    	areaInfoMap.put("0936", "张掖市");
    	areaInfoMap.put("0933", "平凉市");
    	areaInfoMap.put("0937", "酒泉市");
    	areaInfoMap.put("0934", "庆阳市");
    	areaInfoMap.put("0932", "定西市");
    	areaInfoMap.put("2935", "陇南市");
    	areaInfoMap.put("0930", "临夏回族自治州");
    	areaInfoMap.put("0941", "甘南藏族自治州");

    }
    
    private void initBottomImgOption() {

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gd_smart_bus_line_info);
        getSwipeBackLayout().setEnableGesture(false);
        this.context = this;
        
        initBottomImgOption();
        getScreenWidthHeight();
        getInputData();
        initView();
        initData();
    }

    private void initData() {
        // searchLine returns at once and its result arrives later, so initViewData runs first and
        // only sets the title and button texts.
        searchLine(lineNo);
        initViewData();
    }

    /**
     * 获取输入参数
     */
    private void getInputData() {
        // lineNo and lineName are read as given and may be null. stationName and label_no go
        // through StringHelper.convertToString, and later code compares them with "".
        lineNo = getIntent().getStringExtra("lineNo");
        lineName = getIntent().getStringExtra("lineName");
        stationName = StringHelper.convertToString(getIntent().getStringExtra("stationName"));
        label_no = StringHelper.convertToString(getIntent().getStringExtra("label_no"));
        
        waitStation = stationName;
        initAreaInfos();
    }
    
    /* 得到屏幕的宽度和高度 */
    private void getScreenWidthHeight() {
        // Reads the display size in pixels into screenWidth and screenHeight. The banner and the
        // popup windows use these values.
        DisplayMetrics metrics = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private int screenHeight, screenWidth;

    /**
     * Checks the collectLines already in memory without reloading them. When the line is
     * collected, collectStationPos takes the stored waitPosition; otherwise collectStationPos is
     * left unchanged.
     */
    private void initCollectView() {
    	String type = isExistCollect(lineNo, "", waitStation);
        if (type != null) {
            collectValue = "已收藏";
        	Map<String, Object> info = getCollectLineInfo2(type);
        	collectStationPos = getCollectStationPos(info);
        } else {
        	collectValue = "收藏";
        }
	}
    
    /**
     * Same check as initCollectView(), but reloads collectLines from SharedPreferences first, so
     * it sees entries saved or removed since the last load.
     */
    private void initCollectView(String lineUpDown, String station) {
    	getCollectionLines();
    	String type = isExistCollect(lineNo, lineUpDown, station);
        if (type != null) {
            collectValue = "已收藏";
        	Map<String, Object> info = getCollectLineInfo2(type);
        	collectStationPos = getCollectStationPos(info);
        } else {
        	collectValue = "收藏";
        }
	}
	
	/**
	 * 对视图进行初始化
	 */
    private void initView() {
        // Binds every view and attaches the click handlers. The ad banner is set up last, once
        // screenWidth is known.
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        errorTopReasonTitle = (TextView) findViewById(R.id.centerErrorTitle);
        errorTopResultTitle = (TextView) findViewById(R.id.centerErrorTitle2);
        toBack = (RelativeLayout) findViewById(R.id.toBack);
        bus_recycleView = (EasyRecyclerView) findViewById(R.id.bus_recycleView);
        topTitle = (TextView) findViewById(R.id.centerTitle);
        mapBtn = (TextView) findViewById(R.id.shareButton);
        erroCorrectionBtn = (TextView) findViewById(R.id.rightButton);
        erroCorrectionBtn.setVisibility(View.VISIBLE);
        mapBtn.setVisibility(View.VISIBLE);
        lineInfo = (TextView) findViewById(R.id.line_info);
        lineTime = (TextView) findViewById(R.id.line_time);
        busInfo = (TextView) findViewById(R.id.bus_info);
        stationInfo = (TextView) findViewById(R.id.station_info);
        busTimeInfo = (TextView) findViewById(R.id.bus_time_info);
        moreLinesLayout = (RelativeLayout) findViewById(R.id.more_lines_layout);
        moreBusesLayout = (RelativeLayout) findViewById(R.id.more_buses_layout);
        switchUpDown = (RelativeLayout) findViewById(R.id.switch_up_down);
        remindRl = (RelativeLayout) findViewById(R.id.bus_remind_layout);
        bus_collect_layout = (RelativeLayout) findViewById(R.id.bus_collect_layout);
        bus_collect_img = (ImageView) findViewById(R.id.bus_collect_img);
        bus_collect_tv = (TextView) findViewById(R.id.bus_collect_tv);
        topRl = (RelativeLayout) findViewById(R.id.topRl);
        topTv = (AutoScrollTextView) findViewById(R.id.topTv);
        topClose = (ImageView) findViewById(R.id.topClose);
        // Hides the tip bar and remembers, per direction, that the user closed it.
        topClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topRl.setVisibility(View.GONE);
				if (isUpDown) {
					upTipIsShow = false;
				} else {
					downTipIsShow = false;
				}
			}
		});
        
        EasyRecyclerView.DEBUG = true;
        // Horizontal layout, so stations run left to right. ScrollToDestination reads visible
        // positions from this manager.
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bus_recycleView.setLayoutManager(mLinearLayoutManager);
        busStationAdapter = new GDBusStationAdapter(context);
        back_img = (ImageView) findViewById(R.id.back_img);
        // Loads the bottom image drawable with a 500 ms cross-fade.
        Glide.with(context).load(R.drawable.new_smart_bus_detail_bottom_img).crossFade(500).into(back_img);
        
        // Tapping a different station resolves a new waitPos and waitStation. refershBusListInfo
        // runs on every tap, so rows are redrawn even when the same station is tapped again.
        busStationAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (waitPos != position) {
                    waitPos = position;
                    waitStation = StringHelper.convertToString(stationList.get(position).get("STATION_NAME"));
                    // Setting label_no to the tapped station's label makes refershPosition resolve
                    // the new choice by that label, so a repeated name keeps the tapped station.
                    label_no = StringHelper.convertToString(stationList.get(position).get("LABEL_NO"));
                    refershPosition();
                }
                refershBusListInfo();

            }
        });

        // Attaches the adapter through EasyRecyclerView's progress variant.
        bus_recycleView.setAdapterWithProgress(busStationAdapter);
        // Cancels an active remind notification, then asks for the reverse line by name. label_no
        // is cleared so that, when the reverse line arrives, the waiting station is resolved by
        // name. initCollectView runs at once against the current lineNo; setCollectInfo runs again
        // once the reverse search succeeds.
        switchUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	context.viewClick(GDSmartBusLineInfoActivity.this, "Event_Bus_Turn_Click");
                if (isRemind) {
                    clearNotify(NOTIFY_ID);
                }
                // Nothing is searched until a line has been loaded.
                if (busLineItem != null) {
                	label_no = "";
                	String name = busLineItem.getBusLineName();
                	String firstStation = busLineItem.getOriginatingStation();
                	String endStation = busLineItem.getTerminalStation();
                	
                	// Builds the reverse name by swapping terminal and origin. Example: "1路(A--B)"
                	// with origin A and terminal B gives lineName "1路" and newName "1路(B--A)". A
                	// name without "(" is kept whole.
                	String lineName = name.indexOf("(") >= 0 ? name.substring(0, name.indexOf("(")) : name;
                	
                	String newName = lineName + "(" + endStation + "--" + firstStation + ")";
                	searchLineName(lineName, newName);
                }
                initCollectView();
            }
        });
        // Checks network first, then login, then opens the feedback page. The URL carries the line
        // number, end stations and city name taken from busLineItem, or empty values when no line
        // is loaded.
        erroCorrectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else if (StringHelper.isBlank(context.getUserId_2())) {// 请登录
                    context.toLogin(context);
                } else {
                	
                	String busFirst = "";
                	String busLast = "";
                	String isUpDownTemp = "";
                	String busLineName = "";
                	String areaName = "";//城市名称
                	if (busLineItem != null) {
                    	String name = busLineItem.getBusLineName();
                    	busFirst = busLineItem.getOriginatingStation();
                    	busLast = busLineItem.getTerminalStation();
                    	// Example: "12路(A--B)" is cut at "(" to "12路", and removing "路" leaves
                    	// busNo "12".
                    	busLineName = (name.indexOf("(") >= 0 ? name.substring(0, name.indexOf("(")) : name).replace("路", "");
                    	areaName = StringHelper.convertToString(areaInfoMap.get(busLineItem.getCityCode()));
                	}
                	
                	String url = Configuration.getFeedBackBusUrl() 
                    		+ "?busNo=" + busLineName
                    		+ "&busFirst=" + busFirst
                    		+ "&busLast=" + busLast
                    		+ "&isUpdown=" + isUpDownTemp
                    		+ "&area=" + areaName;
                	viewH5Url(GDSmartBusLineInfoActivity.this, url, "智慧公交纠错");
                }
            }
        });
        
        // Opens the map page with the line id, name, direction as "1"/"0", and both end stations.
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setClass(context, GDSmartBusAMapActivity.class);
            	intent.putExtra("lineNo", lineNo);
            	intent.putExtra("lineName", lineName);
            	intent.putExtra("isUpDown", boolToString(isUpDown));
            	intent.putExtra("firstStation", firstStation);
            	intent.putExtra("lastStation", lastStation);
            	startActivity(intent);
            	context.viewClick(GDSmartBusLineInfoActivity.this, "Event_Bus_Map_Click");
            }
        });
        
        moreBusesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "该城市公交数据尚未接入，敬请期待！", Toast.LENGTH_SHORT).show();
            }
        });
        // Needs a chosen station. Every station map whose name equals waitStation is merged into
        // stationMap, so when several stations share a name the later ones overwrite earlier keys.
        // The result is sent as JSON.
        moreLinesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	context.viewClick(GDSmartBusLineInfoActivity.this, "Event_Bus_Same_Station_Click");
            	if (waitPos == -1) {
            		Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, GDSmartBusLineListActivity.class);
					Map<String, Object> stationMap = new HashMap<String, Object>();
					for (int i = 0; i < stationList.size(); i++) {
						if (waitStation.equals(stationList.get(i).get("STATION_NAME"))) {
							stationMap.putAll(stationList.get(i));
						}
					}
					intent.putExtra("station_name", waitStation);
					intent.putExtra("station_info", JSONUtil.writeMapJSON(stationMap));
					startActivity(intent);
				}
            }
        });
        remindRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Toast.makeText(context, "该城市公交数据尚未接入，敬请期待！", Toast.LENGTH_SHORT).show();
            }
        });


        // Toggles the favourite. An existing entry for lineNo is deleted. Otherwise a new one is
        // saved, but only while fewer than six are stored and a station is chosen. The button
        // label and icon are updated here directly, before the toast.
        bus_collect_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String type = isExistCollect(lineNo, boolToString(isUpDown), waitStation);
            	if (type != null) {
            		deleteCollectLineInfo();
            		collectValue = "收藏";
            		bus_collect_tv.setText(collectValue);
            		bus_collect_img.setImageResource(R.drawable.new_smart_bus_collection_gray_icon);
            		collectStationPos = -1;
            		Toast.makeText(context, "取消收藏成功~~", Toast.LENGTH_SHORT).show();
				}else {
					// Six matches the number of slots that saveCollectLineInfo cycles through.
					if (6 <= collectLines.size()) {
						Toast.makeText(context, "收藏已满,请删除后再添加~~~", Toast.LENGTH_SHORT).show();
					}else {
						if (waitPos == -1) {
		            		Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
						} else {
							collectValue = "已收藏";
							bus_collect_tv.setText(collectValue);
							bus_collect_img.setImageResource(R.drawable.new_smart_bus_collection_orange_icon);
							collectLine();
							// Saving stores waitPos, so the highlighted collected station becomes
							// the current waiting station.
							collectStationPos = waitPos;
							Toast.makeText(context, "收藏成功~~", Toast.LENGTH_SHORT).show();
		            	}
					}
				}
            	context.viewClick(GDSmartBusLineInfoActivity.this, "Event_Bus_Collection");
            }
        });
        initAdView();
    }
    
    /**
     * Sets only static texts; line details arrive later through setLineInfo.
     */
    private void initViewData() {
        topTitle.setText(lineName);
        mapBtn.setText("地图");
        erroCorrectionBtn.setText("纠错");
	}
    
    /**
     * Reloads favourites, then sets the label and the gray or orange icon from collectValue.
     */
    private void setCollectInfo(){
    	initCollectView(lineUpDown, waitStation);
		bus_collect_tv.setText(collectValue);
        if (collectValue.equals("收藏")) {
            bus_collect_img.setImageResource(R.drawable.new_smart_bus_collection_gray_icon);
		} else {
            bus_collect_img.setImageResource(R.drawable.new_smart_bus_collection_orange_icon);
		}
	}
    
    /**
     * Scrolls so the waiting station sits in a useful part of the visible range, and does nothing
     * when waitPos is -1. halfoffset is a quarter of the visible span. Example: first 0, last 8
     * gives halfoffset 2; waitPos 12 scrolls to 14, clamped to count-1; waitPos 7 is past
     * last-halfoffset (6) and scrolls to 9; waitPos 3 gives 3-((8-3)-2)=0.
     */
    private void ScrollToDestination() {
		if(waitPos != -1){
			int first = mLinearLayoutManager.findFirstVisibleItemPosition();//第一个可见的View的位置
			int last = mLinearLayoutManager.findLastVisibleItemPosition();//最后一个可见的View的位置
			int i = (last - first) / 2;

			int halfoffset = (last-first) / 4;
			// Both are -1 when no item is laid out yet, as right after addAll. In that case the
			// list only jumps to waitPos-4 when waitPos is above 5.
			if (first == -1 && last == -1) {
				if (waitPos != -1 && waitPos > 5) {//候车点序号超过5，则向后滑动
					bus_recycleView.scrollToPosition(waitPos - 4);
				}
			} else {		
				if (waitPos  > last) {
					int pos = waitPos + halfoffset;//候车点在可见范围之后，向后多滑动 halfoffset 个
					if (pos > busStationAdapter.getCount() - 1) {//超过了列表，则滑到列表末尾
						pos = busStationAdapter.getCount() - 1;
					}
					bus_recycleView.scrollToPosition(pos);
				}else if (waitPos < first) {//候车点在可见范围之前，向前滑动
					// Example: first 10, last 18, halfoffset 2, waitPos 2 gives 2-(8-2)=-4,
					// clamped to 0.
					int pos = waitPos - ((last - first) - halfoffset);
					if (pos < 0) {
						pos = 0;
					}
					bus_recycleView.scrollToPosition(pos);
				}else if (waitPos > last - halfoffset) {//候车点靠近可见范围末端，适当向后滑动
					// Moves halfoffset items past waitPos, which lies near last, clamped to the end
					// of the list.
					int pos = waitPos + halfoffset;
					if (pos > busStationAdapter.getCount() - 1) {//超过了列表，则滑到列表末尾
						pos = busStationAdapter.getCount() - 1;
					}
					bus_recycleView.scrollToPosition(pos);
					
				} else {//候车点在可见范围内，适当向前滑动
					// Example: first 0, last 8, halfoffset 2, waitPos 5 gives 5-((8-5)-2)=4.
					int pos = waitPos - ((last - waitPos) - halfoffset);
					if (pos < 0) {//超过了列表，则滑到列表开头
						pos = 0;
					}
					bus_recycleView.scrollToPosition(pos);
				}
			}
			
			Log.e("reloadAdapter ", "first = " + first + ",last = " + last + ",waitPos = " + waitPos);
		}
	}
    
    /**
     * Row maps handed to the adapter. Each row holds its station map plus copies of the shared
     * state the adapter needs.
     */
    private List<Map<String, Object>> lineInfoList = new ArrayList<Map<String, Object>>();
    
    /**
     * Rebuilds one row per station. waitPos is stored as a string while collectPos stays an int,
     * so the adapter must read them with those types.
     */
    private void setInfoList(){
    	if (lineInfoList == null) {
    		lineInfoList = new ArrayList<Map<String, Object>>();
		}
    	lineInfoList.clear();
    	for (int i = 0; i < stationList.size(); i++) {
    		Map<String, Object> map = new HashMap<String, Object>();
    		map.put("station", stationList.get(i));
    		map.put("noRunCount", noRunCount);
    		map.put("waitPos", "" + waitPos);
    		map.put("collectPos", collectStationPos);
    		map.put("nearBusKey", nearBusMap.get("KEY"));
            lineInfoList.add(map);
		}
	}
    
    /**
     * Updates the existing rows in place. It expects lineInfoList to have at least
     * stationList.size() rows, which holds once setInfoList has run after the last station reload.
     */
    private void refershInfoList() {
    	Log.e("setInfoList", "----------IN2-------");
		if (lineInfoList != null) {
			Log.e("nearBusKey", StringHelper.convertToString(nearBusMap.get("KEY")));
			for (int i = 0; i < stationList.size(); i++) {
	    		lineInfoList.get(i).put("noRunCount", noRunCount);
	    		lineInfoList.get(i).put("waitPos", "" + waitPos);
	    		lineInfoList.get(i).put("collectPos", collectStationPos);
	    		lineInfoList.get(i).put("nearBusKey", nearBusMap.get("KEY"));
			}
		}
	}

    /**
     * Sizes the banner from the screen width with integer math. Example: width 1080 at density 3
     * gives (1080-60)*25/71=359 plus 57, so 416 px high. The banner starts hidden until
     * setAdContent shows it.
     */
    private void initAdView() {
        adLayout = (RelativeLayout) findViewById(R.id.city_server_banner);
        adWebView = (WebView) findViewById(R.id.ad_web_view);
        adClickTv = (TextView) findViewById(R.id.ad_click_tv);
        close_ad_btn = (ImageView) findViewById(R.id.close_ad_btn);
        ViewGroup.LayoutParams rlp = adLayout.getLayoutParams();
        rlp.width = screenWidth;
        rlp.height = ((screenWidth - DisplayUtil.dip2px(context, 20)) * 25 / 71) + DisplayUtil.dip2px(context, 19);
        adLayout.setLayoutParams(rlp);
        close_ad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAdClose = true;
                adLayout.setVisibility(View.GONE);
            }
        });
        adClickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpDown) {
                    if (upAdInfo != null && !upAdInfo.isEmpty()) {
                        context.openAdDesc(upAdInfo);
                    }
                } else {
                    if (downAdInfo != null && !downAdInfo.isEmpty()) {
                        context.openAdDesc(downAdInfo);
                    }
                }
            }
        });
        adLayout.setVisibility(View.GONE);
        initAdWebView(adWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initAdWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setSavePassword(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webView.setBackgroundColor(context.getResources().getColor(R.color.color_249_249_249));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Shows the banner only when it was not closed and SHOW_CONTENT is not blank. SHOW_TYPE "2"
     * wraps the content as HTML text; any other type loads it as a URL.
     */
    private void setAdContent(Map<String, Object> newsAd) {
        if (!isAdClose && newsAd != null && !newsAd.isEmpty()) {
            String showContent = StringHelper.convertToString(newsAd.get("SHOW_CONTENT"));
            String showType = StringHelper.convertToString(newsAd.get("SHOW_TYPE"));
            if (StringUtils.isNotBlank(showContent)) {
                if ("2".equals(showType)) {
                    //txt
                    String body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + showContent + "</body></html>";
                    adWebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);

                } else {
                    //html link
                    adWebView.loadUrl(showContent);
                }
                adLayout.setVisibility(View.VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the up-direction ad only while the up direction is active and data exists; otherwise
     * the banner is left as it is.
     */
    private void setUpAdContent() {
        if (isUpDown && upAdInfo != null && !upAdInfo.isEmpty()) {
            setAdContent(upAdInfo);
        }
    }

    /**
     * Mirror of setUpAdContent for the down direction.
     */
    private void setDownAdContent() {
        if (!isUpDown && downAdInfo != null && !downAdInfo.isEmpty()) {
            setAdContent(downAdInfo);
        }
    }
    
    /**
     * Pushes the current waitPos, collectPos, noRunCount and nearBusKey into the rows, then
     * redraws them.
     */
    private void refershBusListInfo() {
        refershInfoList();
        busStationAdapter.notifyDataSetChanged();
    }


    /**
     * With an empty label_no, matches waitStation by name, or takes the nearest station when the
     * name is empty. Otherwise the label decides: label_no "3" gives waitPos 2 and the name of the
     * station labelled 3. Either way an unmatched result leaves waitPos -1 and waitStation "".
     */
    private void refershPosition() {
        if ("".equals(label_no)) {
            waitPos = getNearStation_2(waitStation);
            if (waitPos == -1) {
                waitStation = "";
            }
        } else {
            waitPos = (StringHelper.convertToInt(label_no)) - 1;
            waitStation = findStationByLabelNumber(label_no);
            // If no station carries that label, both waitStation and waitPos are cleared.
            if (waitPos == -1 || "".equals(waitStation)) {
                waitStation = "";
                waitPos = -1;
            }
        }
    }


    /**
     * Scans every station and compares LABEL_NO as strings after conversion, so the last match
     * wins. As a side effect it sets waitMap. Returns "" when no label matches.
     */
    private String findStationByLabelNumber(String label_no) {
        String result = "";
        List<Map<String, Object>> list = stationList;
        if (list != null && list.size() > 0) {
            for (Map<String, Object> map : list) {
                String labelTemp = StringHelper.convertToString(map.get("LABEL_NO"));
                if (labelTemp.equals(label_no)) {
                    result = StringHelper.convertToString(map.get("STATION_NAME"));
                    waitMap = map;
                }
            }
        }

        return result;
    }
    
    /**
     * getLineInfo also sets firstStation and lastStation. The error titles and tip bar are hidden
     * because a line has loaded.
     */
    private void setLineInfo() {   	
    	lineInfo.setText(getLineInfo(busLineItem));			//设置路线信息
    	lineTime.setText(getBusTime(busLineItem));
    	
    	topTitle.setVisibility(View.VISIBLE);
        errorTopReasonTitle.setVisibility(View.GONE);
        errorTopResultTitle.setVisibility(View.GONE);
    	topRl.setVisibility(View.GONE);
	}
    
    /**
     * Always dismisses the loading dialog. An empty station list leaves the adapter unchanged.
     */
    private void setStationListInfo() {
    	dismissLoadingDialog();
    	if (stationList != null && stationList.size() > 0) {
			initBusInfoAdapter();
		}
    	
	}
    
    /**
     * refershPosition runs first because the favourite check uses waitStation. setInfoList needs
     * waitPos and collectStationPos from both earlier steps. Scrolling runs last, after the data
     * is in the adapter.
     */
    private void initBusInfoAdapter() {
    	refershPosition();//刷新候车点
        setCollectInfo();
        setInfoList();
        busStationAdapter.clear();
        busStationAdapter.addAll(lineInfoList);
        busStationAdapter.notifyDataSetChanged();
        
        ScrollToDestination();
	}
    
    /**
     * 开始进行路线搜索
     */
    public void searchLine(String search) {
        currentpage = 0;
        busLineQuery = new BusLineQuery(search, BusLineQuery.SearchType.BY_LINE_ID, context.getAreaName());// 第一个参数表示公交线路名，第二个参数表示公交查询模式，第三个参数表示所在城市名或者城市区号
        busLineQuery.setPageSize(20);// 设置每页返回多少条数据
        busLineQuery.setPageNumber(currentpage);// 设置查询第几页
        busLineSearch = new BusLineSearch(this, busLineQuery);
        busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
            @Override
            public void onBusLineSearched(BusLineResult result, int rCode) {
                // Only result code 1000 is handled; any other code falls through to the null check
                // below.
                if (rCode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        if (result.getQuery().equals(busLineQuery)) {
                            if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_ID) {// 是否是按ID搜索
                                if (result.getPageCount() > 0 && result.getBusLines() != null&&result.getBusLines().size()>0) {// 是否获取到结果
                                    List<BusLineItem> lineItems = result.getBusLines();
                                    // Only the first returned line is used when several match the
                                    // id.
                                    busLineItem = lineItems.get(0);
                                    List<BusStationItem> busStationItems = busLineItem.getBusStations();
                                    stationList.clear();
                                    for (int i = 0; i < busStationItems.size(); i++) {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        BusStationItem busStationItem = busStationItems.get(i);
                                        map.put("KEY", "");
                                        map.put("STATION_ID", "");
                                        map.put("STATION_NAME", busStationItem.getBusStationName());
                                        map.put("LNG", busStationItem.getLatLonPoint().getLongitude());
                                        map.put("LAT", busStationItem.getLatLonPoint().getLatitude());
                                        map.put("UPDATE_TIME", "");
                                        // Labels are one-based Integers, which
                                        // findStationByLabelNumber compares after string
                                        // conversion.
                                        map.put("LABEL_NO", i+1);
                                        map.put("DISTANCE", "");
                                        stationList.add(map);
                                    }
                                    setLineInfo();
                                    setStationListInfo();
                                }
                            }
                        }
                    }
                }
                // The error toast appears only when no line has ever been loaded; a failed search
                // after an earlier success leaves the old line shown without a message.
                if (busLineItem == null) {
                    dismissLoadingDialog();
                    Toast.makeText(context, "未查到数据，请检查网络连接~~~~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        busLineSearch.searchBusLineAsyn();
    }
    
    /**
     * Queries by base line name with 10 results per page. It keeps results whose name, cut at "(",
     * equals the base of newName, and picks the one with the smallest EditDistance to newName.
     * Ties keep the earliest, and a score of 1000 or more is never picked. The chosen line
     * replaces lineNo, stationList and the header.
     */
    public void searchLineName(String search, String newName) {
    	currentpage = 0;				//分页
        busLineQuery = new BusLineQuery(search, BusLineQuery.SearchType.BY_LINE_NAME, context.getAreaName());// 第一个参数表示公交线路名，第二个参数表示公交查询模式，第三个参数表示所在城市名或者城市区号
        busLineQuery.setPageSize(10);// 设置每页返回多少条数据
        busLineQuery.setPageNumber(currentpage);// 设置查询第几页
        busLineSearch = new BusLineSearch(this, busLineQuery);
        busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
            @Override
            public void onBusLineSearched(BusLineResult result, int rCode) {
                if (rCode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        if (result.getQuery().equals(busLineQuery)) {
                            if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {// 是否是按NAME搜索
                                if (result.getPageCount() > 0 && result.getBusLines() != null&&result.getBusLines().size()>0) {// 是否获取到结果
                                    List<BusLineItem> lineItems = result.getBusLines();
                                    int targetPosition = -1;//取名称最相似的
                                    int targetValue = 1000;
                                    for (int j = 0; j < lineItems.size(); j++) {
                                    	BusLineItem tempItem = lineItems.get(j);
                                    	String lineNameTemp = tempItem.getBusLineName();
                                    	
                                    	// newName always contains "("; a result name without it
                                    	// is compared whole.
                                    	String s1 = newName.substring(0, newName.indexOf("("));
                                    	String s2 = lineNameTemp.indexOf("(") >= 0 ? lineNameTemp.substring(0, lineNameTemp.indexOf("(")) : lineNameTemp;
                                    	
                                    	if (s1.equals(s2)) {//名称一致
                                    		int temp = EditDistance(newName, lineNameTemp);
                                        	if (temp < targetValue) {
                                        		targetValue = temp;
                                        		targetPosition = j;
    										}
                                        	Log.e("EditDistance", temp + "," + tempItem.getBusLineName());
                                    	}
									}
                                    if (targetPosition != -1) {
                                    	busLineItem = lineItems.get(targetPosition);
                                    	List<BusStationItem> busStationItems = busLineItem.getBusStations();
                                    	stationList.clear();
                                    	for (int i = 0; i < busStationItems.size(); i++) {
                                    		Map<String, Object> map = new HashMap<String, Object>();
                                    		BusStationItem busStationItem = busStationItems.get(i);
                                    		map.put("KEY", "");
                                    		map.put("STATION_ID", "");
                                    		map.put("STATION_NAME", busStationItem.getBusStationName());
                                    		map.put("LNG", busStationItem.getLatLonPoint().getLongitude());
                                    		map.put("LAT", busStationItem.getLatLonPoint().getLatitude());
                                    		map.put("UPDATE_TIME", "");
                                    		map.put("LABEL_NO", i+1);
                                    		map.put("DISTANCE", "");
                                    		stationList.add(map);
                                    	}
                                    	// Later favourite and history checks use the reverse
                                    	// line's id.
                                    	lineNo = busLineItem.getBusLineId();
                                    	setLineInfo();
                                    	setStationListInfo();
									}else {
										// Shown when no result shares the base name. Nothing is
										// shown for a non-1000 code or an empty result.
										Toast.makeText(context, "无反向线路", Toast.LENGTH_SHORT).show();
									}
                                    
                                }
                            }
                        }
                    }
                }
            }
        });
        busLineSearch.searchBusLineAsyn();// 异步查询公交线路名称
	}

    /**
     * Clears the remind flag and cancels the notification with that id.
     */
    public void clearNotify(int notifyId) {
        isRemind = false;
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(notifyId);
    }


    /**
     * True when TIP_IS_SHOW converts to a non-zero int; a null map gives false.
     */
    private boolean isShowTip(Map<String, Object> map) {
        boolean z = false;
        if (map != null) {
            int isShow = StringHelper.convertToInt(map.get("TIP_IS_SHOW"));
            if (isShow != 0) {
                z = true;
            }
        }
        return z;
    }

    /**
     * True only when LINE_STATE equals "00D"; a null map gives false.
     */
    private boolean isLineError(Map<String, Object> map) {
        boolean z = false;
        if (map != null) {
            String isError = StringHelper.convertToString(map.get("LINE_STATE"));
            if ("00D".equals(isError)) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Returns the text before the first comma, so "A,B" gives "A". With no comma, or a comma at
     * index 0, the default text is returned.
     */
    private String getErrorReason(String errorDesc) {
        String s = "未知原因";
        if (errorDesc != null && !errorDesc.isEmpty()) {
            int i = errorDesc.indexOf(",");
            if (i > 0) {
                s = errorDesc.substring(0, i);
            }
        }
        return s;
    }

    /**
     * Returns the text after the first comma, so "A,B" gives "B" and "A," gives "". The default
     * applies as in getErrorReason.
     */
    private String getErrorResult(String errorDesc) {
        String s = "未知结果";
        if (errorDesc != null && !errorDesc.isEmpty()) {
            int i = errorDesc.indexOf(",");
            if (i > 0) {
                s = errorDesc.substring(i + 1, errorDesc.length());
            }
        }

        return s;
    }
    
    /**
     * Builds "origin  >  terminal" and, as a side effect, stores both names for the map button.
     */
    private String getLineInfo(BusLineItem busLineItem) {
    	String s = "";
    	if (busLineItem == null) {
    		s = "暂时失联";
    	} else {
    		s = StringHelper.convertToString(busLineItem.getOriginatingStation()) + "  >  " + StringHelper.convertToString(busLineItem.getTerminalStation());
    		firstStation = StringHelper.convertToString(busLineItem.getOriginatingStation());//首站
    		lastStation = StringHelper.convertToString(busLineItem.getTerminalStation());//末站
    	}
    	return s;
    }
	
    /**
     * Joins the first and last bus times as HH:mm with the price. Example: 06:00, 22:00 and price
     * 2 give "首班:06:00,末班:22:00 , 票价2元". With no times only the price remains; with nothing at all
     * it returns "".
     */
    private String getBusTime(BusLineItem busLineItem) {
    	String s = "";
    	if (busLineItem == null) {
    		s = "暂时失联";
    	} else {
    		String pirce = "";
    		if (StringHelper.isNotBlank(StringHelper.convertToString(busLineItem.getBasicPrice()))) {
    			pirce = "票价" + StringHelper.convertToString(busLineItem.getBasicPrice()) + "元";
    		}
    		
    		s = "";
    		Date firstTime = busLineItem.getFirstBusTime();
    		Date laseTime = busLineItem.getLastBusTime();
    		DateFormat timeFormat = new SimpleDateFormat("HH:mm");  
    		if (null != firstTime) {
    			s = "首班:" + timeFormat.format(firstTime);
    		}
    		if (null != laseTime) {
    			if (s.length() > 0) {
    				s = s + ",末班:" + timeFormat.format(laseTime);
    			}else {
    				s = "末班:" + timeFormat.format(laseTime);
    			}
            }
    		if (s.length() > 0 && pirce.length() > 0) {
				s = s + " , " +pirce;
			}else if (s.length() > 0) {
				
			}else if (pirce.length() > 0) {
				s = pirce;
			}else {
				s = "";
			}
    	}
    	return s;
    }

    /**
     * type is the index string from isExistCollect. It is parsed and used as an index, so it must
     * lie inside collectLines.
     */
    private Map<String, Object> getCollectLineInfo2(String type) {
        Map<String, Object> map = null;
        if (type != null && !type.isEmpty()) {
            map = collectLines.get(Integer.parseInt(type));
        }
        return map;
    }
    
    /**
     * info must be non-null. A missing waitPosition gives -1.
     */
    private int getCollectStationPos(Map<String, Object> info) {
    	int pos = -1;
    	Object posObject = info.get("waitPosition");
    	if (posObject == null) {
			pos = -1;
		}else {
			pos = StringHelper.convertToInt(posObject);
		}
    	return pos;
	}

    /**
     * Builds a new error popup only when none is showing. Its cancel button dismisses it and
     * closes the activity.
     */
    private void connectErrorTip(int flag) {
        if (tipType != 0) {
            tipType = flag;
        }
        if (connectWin == null || !connectWin.isShowing()) {
            if (context != null) {
                connectWin = new GDConfirmPopuWindow(context, title_layout, screenWidth, screenHeight);
                connectWin.setTitle("爱城市提醒");
                connectWin.setAlertMsg("未查到数据，请检查网络连接~~~~");
                connectWin.setCacleText("取消");
                connectWin.setConfirmText("重新加载");
                connectWin.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectWin.dismiss();
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Builds the remind popup only when none is showing. remindType 0 selects the one-argument
     * message; other values add the station name and count. Both buttons cancel the notification,
     * and confirm also clears isRemind.
     */
    private void confirmRemind() {
        if (confirmWin == null || !confirmWin.isShowing()) {
            if (context != null && remindRl != null) {
                confirmWin = new GDConfirmPopuWindow(context, title_layout, screenWidth, screenHeight);
                confirmWin.setTitle("爱城市到站提醒");
                if (remindType == 0) {
                    confirmWin.setAlertMsg(context.getResources().getString(R.string.smart_bus_remind_info_txt1, lineName));
                } else {
                    confirmWin.setAlertMsg(context.getResources().getString(R.string.smart_bus_remind_info_txt, lineName, waitStation, remindType + ""));
                }
                confirmWin.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                        nm.cancel(NOTIFY_ID);
                        confirmWin.dismiss();
                    }
                });
                confirmWin.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearNotify(NOTIFY_ID);
                        confirmWin.dismiss();
                    }
                });
            }
        }
    }
    
    /**
     * 根据车站名判断候车点
     */
    private int getPositionByName(String name) {
    	int i = 0;
    	if (name == null || "".equals(name)) {
    		i = -1;
		}
    	return i;
    }

    /**
     * Returns the zero-based index of the station nearest the cached location, converting each
     * station's coordinates with baidu2Gaode first. A zero latitude or longitude in Cache is
     * treated as no fix and gives -1. It also sets waitStation and waitMap for the winner.
     */
    private int getNearStation() {
        int pos = -1;
        double dis = -1;
        List<Map<String, Object>> list = stationList;
        if (Cache.LOCATION_LATITUDE == 0.0 || Cache.LOCATION_LONGITUDE == 0.0) {
            Log.e("getNearStation", "-----定位信息出错");
        } else {
            if (list != null && list.size() > 0) {
                for (Map<String, Object> map : list) {
                    double lat1 = StringHelper.convertToDouble(map.get("LAT"));
                    double lng1 = StringHelper.convertToDouble(map.get("LNG"));
                    int label = StringHelper.convertToInt(map.get("LABEL_NO"));
                    String nm = StringHelper.convertToString(map.get("STATION_NAME"));
                    // 百度坐标转换到高德
                    LatLng stationBDLL = DistanceUtil.baidu2Gaode(context, lat1, lng1);
                    double res = DistanceUtil.getDistance(stationBDLL.latitude, stationBDLL.longitude, Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
                    if (dis == -1 || res < dis) {
                        dis = res;
                        pos = label;
                        waitStation = nm;
                        waitMap = map;
                    }
                }
            }
        }
        // Labels are one-based, so label 4 becomes index 3.
        if (pos > 0) {
            pos = pos - 1;
        }
        return pos;
    }
    /**
     * 判断站点候车点
     */
    private int getNearStation_2(String name) {
        int pos = -1;
        double dis = -1;
        List<Map<String, Object>> list = stationList;
        if (name == null || "".equals(name)) {
        	if (Cache.LOCATION_LATITUDE == 0.0 || Cache.LOCATION_LONGITUDE == 0.0) {
        		Log.e("getNearStation", "-----定位信息出错");
        	} else {
        		if (list != null && list.size() > 0) {
        			for (Map<String, Object> map : list) {
        				double lat1 = StringHelper.convertToDouble(map.get("LAT"));
        				double lng1 = StringHelper.convertToDouble(map.get("LNG"));
        				int label = StringHelper.convertToInt(map.get("LABEL_NO"));
        				String nm = StringHelper.convertToString(map.get("STATION_NAME"));
						LatLng stationBDLL = new LatLng(lat1, lng1);
						double res = DistanceUtil.getDistance(stationBDLL.latitude, stationBDLL.longitude, Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
						if (dis == -1 || res < dis) {
							dis = res;
							pos = label;
							waitStation = nm;
							waitMap = map;
						}
        			}
        		}
        	}
        		if (pos > 0) {
        			pos = pos - 1;
        		}
		}else {
			int i ;
			// The name branch reads list.size() without a null check, so stationList must not be
			// null.
			for (i=0; i<list.size(); i++) {
				if (name.equals(StringHelper.convertToString(list.get(i).get("STATION_NAME")).trim())) {
					waitMap = list.get(i);
					break;
				}
			}
			// The loop ends with i equal to the size when nothing matched, which maps to -1.
			pos = i>= list.size() ? -1 : i;
		}
        return pos;
    }
    
    /**
     * Any value other than "0", including null, gives true.
     */
    private boolean stringTobool(String s) {
        return !"0".equals(s);
    }

    /**
     * b is unboxed, so it must not be null.
     */
    private String boolToString(Boolean b) {
        return b ? "1" : "0";
    }

    /**
     * 删除收藏线路
     */
    private void removeCollectionLines() {
        // Clears the whole favourites file, including the collect_size and next_count counters.
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO", MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * 保存收藏线路信息
     */
    private void saveCollectionsLines() {
        // Run after removeCollectionLines, it writes the entries back in list order, so slots are
        // renumbered from 1 and the counters rebuilt.
        for (int i = 0; i < collectLines.size(); i++) {
            saveCollectLineInfo(collectLines.get(i));
        }
    }

    /**
     * Writes the entry to slot next_count, then advances next_count from 1 to 6 and back to 1,
     * while collect_size stops at 6. Example: with size 6 and next 6, slot collect_6 is written
     * and next becomes 1, so a seventh entry overwrites collect_1.
     */
    private void saveCollectLineInfo(Map<String, Object> coLineMap) {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size = sp.getInt("collect_size", 0);// 得到收藏数目
        int count = sp.getInt("next_count", 1);// 得到要插入的下一个
        String info = JSONUtil.writeMapJSON(coLineMap);
        ed.putString("collect_" + count, info);
        count++;
        if (count <= 6) {
            ed.putInt("next_count", count);
        } else {
            ed.putInt("next_count", 1);
        }
        if (size < 6) {
            ed.putInt("collect_size", size + 1);
        }
        ed.commit();
    }

    /**
     * 保存收藏的线路信息
     */
    private void saveCollectedLineInfo() {
        // Scans stored slots 1..collect_size for entries whose LINE_NO equals lineNo. When one
        // matches, busLineItem must be non-null, and collectValue is set to "已收藏".
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO", MODE_PRIVATE);
        int collectSize = sp.getInt("collect_size", 0);// 得到收藏的数量
        for (int i = 1; i <= collectSize; i++) {
            String info11 = sp.getString("collect_" + i, null);
            if (info11 != null) {
                String lineNoTemp = JSONUtil.readJsonMapObject(info11).get("LINE_NO").toString();
                if (lineNoTemp.equals(lineNo)) {
                    SharedPreferences.Editor ed = sp.edit();
                    Map<String, Object> lineInfo = new HashMap<String, Object>();
                    lineInfo.put("LINE_NO", busLineItem.getBusLineId());
                    String tempName = busLineItem.getBusLineName();
                    if (tempName.indexOf("(") >= 0) {
                        tempName = tempName.substring(0, tempName.indexOf("("));
                    }
                    lineInfo.put("LINE_NAME", tempName);
                    lineInfo.put("LINE_STATION_FIRST", busLineItem.getOriginatingStation());
                    lineInfo.put("LINE_STATION_LAST", busLineItem.getTerminalStation());
                    lineInfo.put("LINE_IS_UPDOWN", "0");
                    lineInfo.put("waitPosition", waitPos);
                    if (waitPos >= 0) {
                    	Map<String, Object> map = stationList.get(waitPos);
                    	lineInfo.put("waitStation", map);
                    	lineInfo.put("stationsList", stationList);
					}
                    JSONUtil.writeMapJSON(lineInfo);
                    ed.commit();
                    collectValue = "已收藏";
                }
            }
        }
    }

    /**
     * 保存收藏线路信息
     */
    private void saveCollectLineInfo(String type) {
        // Uses the same six-slot ring as saveCollectLineInfo(Map), but builds the entry from
        // busLineItem. busLineItem must be non-null; a name without "(" is kept whole.
        // waitPosition is stored even when it is -1; the station and the full station list
        // are stored only when a station is chosen.
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size = sp.getInt("collect_size", 0);// 得到收藏数目
        int count = sp.getInt("next_count", 1);// 得到要插入的下一个
        Map<String, Object> lineInfo = new HashMap<String, Object>();
        lineInfo.put("LINE_NO", busLineItem.getBusLineId());
        String tempName = busLineItem.getBusLineName();
        if (tempName.indexOf("(") >= 0) {
            tempName = tempName.substring(0, tempName.indexOf("("));
        }
        lineInfo.put("LINE_NAME", tempName);
        lineInfo.put("LINE_STATION_FIRST", busLineItem.getOriginatingStation());
        lineInfo.put("LINE_STATION_LAST", busLineItem.getTerminalStation());
        lineInfo.put("LINE_IS_UPDOWN", "0");
        lineInfo.put("waitPosition", waitPos);
        if (waitPos >= 0) {
        	Map<String, Object> map = stationList.get(waitPos);
        	lineInfo.put("waitStation", map);
        	lineInfo.put("stationsList", stationList);
		}
        String info = JSONUtil.writeMapJSON(lineInfo);
        ed.putString("collect_" + count, info);
        count++;
        if (count <= 6) {
            ed.putInt("next_count", count);
        } else {
            ed.putInt("next_count", 1);
        }
        if (size < 6) {
            ed.putInt("collect_size", size + 1);
        }
        ed.commit();
        collectValue = "已收藏";
    }


    /**
     * Returns the index, as a string, of the first collected entry whose LINE_NO equals lineNo, or
     * null. Every entry must have LINE_NO, since toString is called on it.
     */
    public String isExistCollect(String lineNo, String isUpDown, String station) {
        String s = null;
        for (int i = 0; i < collectLines.size(); i++) {
            Map<String, Object> map = collectLines.get(i);
            if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())) {
                s = i + "";
                break;
            }
        }
        return s;
    }

    /**
     * 判断是否收藏
     */
    public String isLineCollect(String lineNo, String isUpDown) {
        String s = null;
        for (int i = 0; i < collectLines.size(); i++) {
            Map<String, Object> map = collectLines.get(i);
            if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())) {
                s = i + "";
                break;
            }
        }
        return s;
    }

	/**
	 * 获取收藏线路
	 */
	private void getCollectionLines() {
		SharedPreferences sp = context.getSharedPreferences( "GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO",  MODE_PRIVATE);
		int collectSize = sp.getInt("collect_size", 0);// 得到收藏的数量
		if (collectLines != null) {
			collectLines.clear();
		} else {
			collectLines = new ArrayList<Map<String, Object>>();
		}
		for (int i = 1; i <= collectSize; i++) {
			String info = sp.getString("collect_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				collectLines.add(map);
			}
		}
	}

    /**
     * A line not yet collected gets a new slot. Both branches reload collectLines and then drop
     * this line and direction from the search history.
     */
    private void collectLine() {
        String collectIndex = isLineCollect(lineNo, boolToString(isUpDown));

        if (collectIndex == null) {
            saveCollectLineInfo("1");
            getCollectionLines();
        } else {
            saveCollectedLineInfo();
            getCollectionLines();
        }
        updataHistory();
    }

    /**
     * 收藏的线路从历史记录中删除
     */
    private void updataHistory() {
        if (isHistoryExist(lineNo, boolToString(isUpDown)) == true) {
            getSearchHistory();
            removeFromList();
            removeHistoryLines();
            saveHistoryLineInList();
        }
    }

    /**
     * 历史记录中是否存在该条线路
     */
    private boolean isHistoryExist(String lineNo, String isUpDown) {
        boolean z = false;
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);// 得到历史记录数目
        for (int i = 1; i <= historySize; i++) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                String no = StringHelper.convertToString(map.get("LINE_NO"));
                String upDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
                if (lineNo.equals(no) && isUpDown.equals(upDown)) {
                    return true;
                }
            }
        }
        return z;
    }

    /**
     * 获取历史记录
     */
    private void getSearchHistory() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);// 得到历史记录数目
        if (searchHistoryList != null) {
            searchHistoryList.clear();
        } else {
            searchHistoryList = new ArrayList<Map<String, Object>>();
        }
        // Reads from the lowest slot up, so the list keeps the slot order.
        for (int i = 1; i <= historySize; i++) {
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
    private void removeHistoryLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * 在历史记录中删除该条线路
     */
    private void removeFromList() {
        for (int i = 0; i < searchHistoryList.size(); i++) {
            Map<String, Object> map = searchHistoryList.get(i);
            String lineNoTemp = StringHelper.convertToString(map.get("LINE_NO"));
            String isUpDownTemp = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
            if (lineNoTemp.equals(lineNo) && isUpDownTemp.equals(boolToString(isUpDown))) {
                searchHistoryList.remove(i);
                break;
            }
        }
    }

    /**
     * 保存历史记录
     */
    private void saveHistoryLineInList() {
        if (searchHistoryList.size() > 0) {
            SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // 保存站点历史记录
            for (int i = 0; i < searchHistoryList.size(); i++) {
                String info = JSONUtil.writeMapJSON(searchHistoryList.get(i));
                ed.putString("history_" + (i + 1), info);
            }
            ed.putInt("history_size", searchHistoryList.size());
            if (searchHistoryList.size() <= 30) {
                ed.putInt("next_count", searchHistoryList.size() + 1);
            } else {
                ed.putInt("next_count", 1);
            }
            ed.commit();
        }
    }

    /**
     * 删除收藏的线路
     */
    private void deleteCollectLineInfo() {
        for (int i = 0; i < collectLines.size(); i++) {
            Map<String, Object> map = collectLines.get(i);
            if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())) {
                collectLines.remove(i);
                break;
            }
        }
        removeCollectionLines();
        saveCollectionsLines();
        getCollectionLines();
    }

    /**
     * Offers four remind choices; the chosen index becomes remindType and turns isRemind on. The
     * back key and an outside tap only dismiss the menu.
     */
    private void remindBus() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("即将到站");
        list.add("距离一站");
        list.add("距离两站");
        list.add("距离三站");
        final GDMenuPopuWindow win = new GDMenuPopuWindow(context, remindRl, list, screenWidth, screenHeight);
        win.setOnBackKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                win.dismiss();
                return true;
            }
        });
        win.setOnItemListner(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                remindType = position;
                isRemind = true;
                win.dismiss();
                Toast.makeText(context, "提醒已开启", Toast.LENGTH_SHORT).show();
                context.viewClick(GDSmartBusLineInfoActivity.this, "Event_Bus_Mention_"+position);
            }
        });
        win.setOutSideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
            }
        });
    }
    
    /**
     * 将指定的item移动至视野范围内
     */
    private void moveToPosition(int n) {
    	int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
    	int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
    	
        mIndex = n;
        if (n <= firstItem) {
            bus_recycleView.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = bus_recycleView.getChildAt(n - firstItem).getTop();
            bus_recycleView.scrollBy(0, top);
        } else {
            bus_recycleView.scrollToPosition(n);
            move = true;
        }
    }
    
    /**
     * RecyclerView滚动监听器，滚动后将目标item移到顶部
     *
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move) {
                move = false;
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < bus_recycleView.getChildCount()) {
                    int top = bus_recycleView.getChildAt(n).getTop();
                    bus_recycleView.scrollBy(0, top);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        clearNotify(NOTIFY_ID);
        timer.cancel();
        timer = null;
        if (connectWin != null && connectWin.isShowing()) {
            connectWin.dismiss();
        }
        if (confirmWin != null && confirmWin.isShowing()) {
            confirmWin.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Loads ad data for one direction off the main thread. params[0] is the direction as "1" or
     * "0" and params[1] the ad position id.
     */
    class GetLineAdInfoTask extends AsyncTask<String, Void, Map<String, Object>> {

        private String isUpDown;
        private String positionId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            isUpDown = params[0];
            positionId = params[1];
            Map<String, Object> result;
            try {
                // res_code "0" yields the data map; any other code or an exception yields null,
                // and onPostExecute then does nothing.
                result = api.getBusAdInfo(getUserId_2(), getUserAccount(), positionId);
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    result = (Map<String, Object>) result.get("data");
                } else {
                    Log.e("GetLineAdInfoTask", StringHelper.convertToString(result.get("res_msg")));
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // Replaces the stored ad info for the matching direction and posts the matching
            // message; a direction other than "1" or "0" is ignored.
            if (result != null && !result.isEmpty()) {
                if ("1".equals(isUpDown)) {
                    if (upAdInfo == null) {
                        upAdInfo = new HashMap<String, Object>();
                    } else {
                        upAdInfo.clear();
                    }
                    upAdInfo.putAll(result);
                    mHandler.sendEmptyMessage(MSG_UP_AD);
                } else if ("0".equals(isUpDown)) {
                    if (downAdInfo == null) {
                        downAdInfo = new HashMap<String, Object>();
                    } else {
                        downAdInfo.clear();
                    }
                    downAdInfo.putAll(result);
                    mHandler.sendEmptyMessage(MSG_DOWN_AD);
                }
            }
        }
    }

}
