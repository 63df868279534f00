/*
 * Plans public-transit routes between a start and an end point, lists the returned plans, and
 * keeps a stored history of searched start and end pairs. onCreate reads the target point from the
 * intent, makes the cached location the start and builds the route search service; no query runs
 * until the user acts. Every search goes through searchRoute, then searchTransfer, then
 * doRoutePlanSearch. It can be started by the search button, a swap, a picker result, a history
 * tap or a new condition. The asynchronous listener fills mBusPathList, saves a new history entry
 * and posts message 8, and the handler then rebuilds the row summaries in organizeoData and
 * refreshes the plan list. The fields myLocal, startLocal and endLocal together record which end
 * stands for the device location, and stLL and edLL hold the coordinates for the next query.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.AMapUtil;
import com.bribetor.icity.ui.smartBusGD.custom.GDTransferConditionPopuWindow;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 智能公交 - 换乘
 * 功能：根据地图上定点的两点试公交路线规划，并计算出其中的换乘情况
 */
public class GDSmartBusTransferActivity extends BaseActivity {

    private static final int MAX_GET_BUS_INTERVAL_TIME = 6000;
    public static final int START_REQUEST_CODE = 1;
    public static final int END_REQUEST_CODE = 2;
    private LayoutInflater mInflater;
    /**
     * Display size in pixels, read once in onCreate and passed to the condition popup's
     * constructor.
     */
    private int screenWidth;
    private int screenHeight;

    private BaseActivity context;

    private TextView topTitle;
    private TextView shareBtn;
    private ImageButton switch_button;

    // 换乘起始 ...
    private LinearLayout start_search_layout;
    private LinearLayout end_search_layout;
    private ImageView start_img;
    private ImageView end_img;
    private TextView start_station_name;
    private TextView end_station_name;

    // 换乘历史记录列表 ...
    private RelativeLayout history_layout;
    // 换乘方案列表...
    private RelativeLayout plan_layout;
    // 换乘历史记录...
    private ListView history_list;

    private View footerView;
    private RelativeLayout clear_frame;
    private RelativeLayout black_frame;

    private ListView plan_list;
    private TextView plan_title_tv;
    /**
     * Coordinates of the current start and end. searchTransfer may overwrite one of them with the
     * cached location just before querying, and the route listener writes them into the history
     * entry.
     */
    private LatLng stLL = null;
    private LatLng edLL = null;
    private LatLng tpLL = null; // 仅用于切换起点和终点

    /**
     * Names captured by searchTransfer for the query in flight. The asynchronous listener uses
     * them as the history key, so they must be set before the result arrives.
     */
    private String stNode;
    private String edNode;
    private LatLng myCenter;
    /**
     * Set to -1 in onCreate and then to 1 by initPosition. The swap, history-replay and picker
     * paths each keep it in step with startLocal and endLocal.
     */
    private int myLocal = -1;

    /**
     * String flags that are "1" when that end was picked as the device location. onActivityResult
     * compares them with the picker's Local extra to refuse the current position for both ends.
     */
    private String startLocal = "0";
    private String endLocal = "0";
    /**
     * Request codes passed to startActivityForResult for the two position pickers.
     * onActivityResult matches results against these two values.
     */
    private static final int START_POSITION = 10001;
    private static final int END_POSITION = 10002;

    private RouteSearch mRouteSearch;
    /**
     * Paths from the last successful search. searchRoute clears it before a query, the route
     * listener appends to it, and TransferResultListAdapter reads it directly.
     */
    private List<BusPath> mBusPathList = new ArrayList<BusPath>(); // 路径返回列表

    /**
     * Whole result of the last successful search, forwarded to the detail screen together with the
     * tapped path.
     */
    private BusRouteResult busRouteResult;

    private RelativeLayout filter_btn;
    private TextView filter_tv;
    private ImageView filter_img;
    private RelativeLayout plan_title_layout;

    /**
     * Target point from the launching intent: its name plus latitude and longitude as strings.
     * initPosition uses it as the initial end.
     */
    String nodeName;
    String nodeLat;
    String nodeLng;

    private TransferResultListAdapter transferResultListAdapter;
    private HistoryListAdapter historyAdapter;
    private ArrayList<Map<String, String>> historys;

    // 公交查询模式
    private int searchCondition = 0;

    /**
     * Per-path summary maps built by organizeoData at the same index as mBusPathList. The plan
     * adapter reads both lists by the same position.
     */
    private List <Map <String, Object>> oBusPathList = new ArrayList <Map<String, Object>>(); // 参数数据进行处理


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_transfer);

        context = this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run before initPosition, which parses the end coordinates read here.
        getInputData();

        // Captures the cached location at creation. initPosition uses it as the start even when
        // the cache is still 0,0.
        myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);

        myLocal = -1;

        // 获得分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // initView must come before initPosition, because initPosition writes into the station
        // name views found here.
        initView();
        initPosition();
        // Creates the search service last. Nothing is searched yet; the first query waits for a
        // user action.
        initRoutePlanSearch();

    }

    private void getInputData() {
        nodeName = getIntent().getStringExtra("node_name");
        nodeLat = getIntent().getStringExtra("lat");
        nodeLng = getIntent().getStringExtra("lng");

    }

    private void initPosition() {

        // A cached location of exactly 0,0 counts as no fix. The start label then stays empty, so
        // searchRoute skips searching until a start is picked.
        if (Cache.LOCATION_LATITUDE == 0 && Cache.LOCATION_LONGITUDE == 0) {
            this.start_station_name.setText("");
        } else {
            this.start_station_name.setText("我的位置");
        }
        stLL = myCenter;

        this.end_station_name.setText(nodeName);
        // Both extras must be numeric strings; a missing or malformed one makes Double.valueOf
        // throw.
        edLL = new LatLng(Double.valueOf(nodeLat), Double.valueOf(nodeLng));

        // Marks the start as the device location in all three flags, matching the label set above.
        myLocal = 1;
        startLocal = "1";
        endLocal = "0";

    }

    private void initView() {

        topTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);
        topTitle.setText("换乘");
        shareBtn.setText("搜索");
        shareBtn.setTextColor(Color.rgb(255, 114, 52));

        // The title bar's right-hand button acts as the search trigger. It reports the event name
        // through viewClick before searching.
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                context.viewClick(context, "Event_Bus_Change_Query");
                searchRoute();
            }
        });

        black_frame = (RelativeLayout) findViewById(R.id.black_frame);
        // Hidden at first. initHistoryView shows it instead of the history list when no history is
        // stored.
        black_frame.setVisibility(View.GONE);
        switch_button = (ImageButton) findViewById(R.id.switch_button);
        start_search_layout = (LinearLayout) findViewById(R.id.start_search_layout);
        end_search_layout = (LinearLayout) findViewById(R.id.end_search_layout);
        start_img = (ImageView) findViewById(R.id.start_img);
        end_img = (ImageView) findViewById(R.id.end_img);

        start_station_name = (TextView) findViewById(R.id.start_station_name);
        end_station_name = (TextView) findViewById(R.id.end_station_name);


        history_layout = (RelativeLayout) findViewById(R.id.history_layout);
        plan_layout = (RelativeLayout) findViewById(R.id.plan_layout);

        history_list = (ListView) findViewById(R.id.history_list);
        plan_list = (ListView) findViewById(R.id.plan_list);
        plan_title_tv = (TextView) findViewById(R.id.plan_title_tv);

        filter_btn = (RelativeLayout) findViewById(R.id.filter_btn);
        filter_tv = (TextView) findViewById(R.id.filter_tv);
        filter_img = (ImageView) findViewById(R.id.filter_img);
        plan_title_layout = (RelativeLayout) findViewById(R.id.plan_title_layout);
        // Matches searchCondition's initial mode 0. The popup later receives this text as the
        // current choice.
        filter_tv.setText("时间短"); // 默认设置

        footerView = mInflater.inflate(R.layout.smart_bus2_clear_history_footer_layout, null);

        clear_frame = (RelativeLayout) footerView.findViewById(R.id.clear_frame);

        // Added as a non-selectable footer. Its clicks are handled by clear_frame's own listener
        // below.
        history_list.addFooterView(footerView, null, false);

        clear_frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the stored history, then reloads the now-empty list so the view switches
                // to black_frame.
                removeHistoryLines();
                initHistoryView();
            }
        });

        start_search_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GDSmartBusTransferActivity.this.context, GDSmartBusTransferPositionActivity.class);
                // Both pickers open the same activity. The request code alone decides which end
                // the result fills in onActivityResult.
                startActivityForResult(intent, START_POSITION);
            }
        });

        end_search_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GDSmartBusTransferActivity.this.context, GDSmartBusTransferPositionActivity.class);
                startActivityForResult(intent, END_POSITION);
            }
        });

        switch_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchStartEndStation();
            }
        });

        history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                // position indexes historys, the same list the history adapter displays in the
                // same order.
                putHistoryInfoForSearch(historys.get(position));
            }
        });

        filter_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setectConditionPop();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        if (oBusPathList != null && oBusPathList.size() > 0) {

        }
        // While no paths from an earlier search exist, each resume returns to the history view.
        // Once results exist, the plan list stays as it was.
        if (mBusPathList.size() <= 0) {
            history_layout.setVisibility(View.VISIBLE);
            initHistoryView();
        }

    }

    private void setectConditionPop() {
        // The order of these labels must match the switch below, which maps list position to query
        // mode: position 0 to mode 0, 1 to 3, and 2 to 2.
        final ArrayList <String> list = new ArrayList <String>();
        list.add("时间短");
        list.add("步行少");
        list.add("换乘少");

        String searchKey = StringHelper.convertToString(filter_tv.getText());
        // Passes the currently shown label to the popup, along with the anchor layout and screen
        // size.
        final GDTransferConditionPopuWindow win = new GDTransferConditionPopuWindow(context, plan_title_layout, list, screenWidth, screenHeight, searchKey);
        openConditionWindow(win, filter_img, filter_tv);

        // The back key only closes the popup and consumes the event.
        win.setOnBackKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                win.dismiss();
                return true;
            }
        });

        win.setOnItemListner(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                // Example: tapping the second label sets searchCondition to 3, which
                // doRoutePlanSearch passes as the bus query mode on the next search.
                switch (position) {
                    case 0:
                        searchCondition = 0;// 时间短
                        break;
                    case 1:
                        searchCondition = 3;// 步行少
                        break;
                    case 2:
                        searchCondition = 2;// 换乘少
                        break;
                    default:

                        searchCondition = 0;
                        break;
                }
                GDSmartBusTransferActivity.this.filter_tv.setText(list.get(position));

                // Message 11 reruns searchRoute through the handler, so the new mode applies to a
                // fresh query with the current ends.
                mHandler.sendEmptyMessage(11);
                win.dismiss();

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
     * Plays rotate_1801 on the arrow and switches it to the up icon while the popup opens. A
     * dismiss listener plays rotate_1802 and restores the down icon.
     */
    private void openConditionWindow(GDTransferConditionPopuWindow conditionWin, final ImageView iv, TextView tv) {
        Animation operatinAnimation1 = AnimationUtils.loadAnimation(context, R.anim.rotate_1801);

        operatinAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv.setBackgroundResource(R.drawable.new_smart_bus_up_icon);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(operatinAnimation1);

        if (conditionWin != null) {
            // Registered before showing, so the reverse animation runs however the popup closes:
            // back key, outside tap or a choice.
            conditionWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Animation operatinAnimation2 = AnimationUtils.loadAnimation(context, R.anim.rotate_1802);

                    operatinAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            iv.setBackgroundResource(R.drawable.new_smart_bus_down_icon);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    iv.startAnimation(operatinAnimation2);
                }
            });
        }
        // The isShowing check keeps the same window from being shown a second time.
        if (conditionWin != null && !conditionWin.isShowing()) {
            conditionWin.showAsDropDown(plan_title_layout);
        }
    }

    /**
     * 通过历史记录快速查找
     *
     * @param historyMap
     */
    private void putHistoryInfoForSearch(Map <String, String> historyMap) {
        // Reports a separate event name from the plain search button.
        context.viewClick(context, "Event_Bus_Change_History_Query");

        start_station_name.setText(StringHelper.convertToString(historyMap.get("StartNode")));
        // Coordinates come from the stLat, stLng, edLat and edLng keys written by the route
        // listener.
        stLL = new LatLng(Double.valueOf(StringHelper.convertToDouble(historyMap.get("stLat"))),
                Double.valueOf(StringHelper.convertToDouble(historyMap.get("stLng"))));

        end_station_name.setText(StringHelper.convertToString(historyMap.get("EndNode")));
        edLL = new LatLng(Double.valueOf(StringHelper.convertToDouble(historyMap.get("edLat"))),
                Double.valueOf(StringHelper.convertToDouble(historyMap.get("edLng"))));

        // MyLocal holds the myLocal value from when the entry was saved. For 1 or 0, that end's
        // stored coordinates are replaced by the current cached location, so a replayed search
        // starts from where the device is now. Any other value leaves the three flags unchanged.
        int tempLocal = StringHelper.convertToInt(historyMap.get("MyLocal"));
        if (tempLocal == -1) {
            myLocal = -1;
            startLocal = "0";
            endLocal = "0";

        } else if (tempLocal == 1) {
            myLocal = 1;
            startLocal = "1";
            endLocal = "0";
            stLL = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
        } else if (tempLocal == 0) {
            myLocal = 0;
            startLocal = "0";
            endLocal = "1";
            edLL = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
        }

        // A history tap searches at once with the restored ends.
        searchRoute();
    }

    private void switchStartEndStation() {
        // Both labels are read before the swap so they can be written back crosswise afterwards.
        String start = start_station_name.getText().toString();
        String end = end_station_name.getText().toString();

        // 起终点互换时，“我的位置”标记随之互换
        if(myLocal!=-1){
            // Only 1 and 0 flip; -1 stays, since neither end is the device location.
            if(myLocal==1){
                myLocal=0;
                startLocal="0";
                endLocal="1";
            }else if(myLocal==0){
                myLocal=1;
                startLocal="1";
                endLocal="0";
            }
        }

        // Three-step swap through tpLL. A null end simply moves to the other side.
        tpLL = edLL;
        edLL = stLL;
        stLL = tpLL;
        start_station_name.setText(end);
        end_station_name.setText(start);

        // Searching right away shows plans for the reversed direction.
        searchRoute();
    }

    /**
     * 搜索路径
     */
    private void searchRoute() {
        // oBusPathList is emptied on every call, while mBusPathList is cleared only when a search
        // actually starts.
        oBusPathList.clear();
        // An empty or whitespace-only label on either side skips the search without any message.
        if (!"".equals(start_station_name.getText().toString().trim()) && !"".equals(end_station_name.getText().toString().trim())) {
            mBusPathList.clear();
            // Placeholder title until message 8 replaces it with the plan count.
            plan_title_tv.setText("正在查询，请稍后");
            if (transferResultListAdapter != null) {
                // Refreshes the plan list so the cleared results disappear while the query runs.
                transferResultListAdapter.notifyDataSetChanged();
            }
            // Passes myLocal so searchTransfer knows which end, if any, to refresh from the cached
            // location.
            searchTransfer(start_station_name.getText().toString().trim(), end_station_name.getText().toString().trim(), myLocal);
        }
    }

    /**
     * 根据起点和终点搜索换乘方案列表
     */
    private void searchTransfer(String st, String end, int local) {
        Log.e("searchTransfer", local + "");
        if (StringUtils.isEmpty(st)) {
            Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(end)) {
            Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
            return;
        }
        stNode = st;
        edNode = end;
        // When one end is "my location", its coordinates are always replaced by the latest cached
        // location, whatever was stored from the picker or a history entry.
        // myLocal 1 means the start is my location, 0 means the end is, and -1 means neither.
        if (local == 1) {
            stLL = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
            if (null == edLL) {
                Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (local == 0) {
            edLL = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
            if (null == stLL) {
                Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (null == stLL) {
                Toast.makeText(context, "请选择起点", Toast.LENGTH_SHORT).show();
                return;
            }
            if (null == edLL) {
                Toast.makeText(context, "请选择终点", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The query runs asynchronously. Message 7 opens the loading dialog here, and message 8
        // from the listener closes it.
        doRoutePlanSearch(stLL, edLL);
        mHandler.sendEmptyMessage(7);
    }

    /**
     * 执行路线规划
     *
     * @param mStartLL
     * @param mEndLL
     */
    private void doRoutePlanSearch(LatLng mStartLL, LatLng mEndLL) {
        // Converts the map LatLng values into the search library's LatLonPoint type.
        LatLonPoint mStartPoint = new LatLonPoint(mStartLL.latitude, mStartLL.longitude);
        LatLonPoint mEndPoint = new LatLonPoint(mEndLL.latitude, mEndLL.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);

        // 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, searchCondition, getAreaName(), 0);

        // 异步路径规划公交模式查询
        mRouteSearch.calculateBusRouteAsyn(query);
    }

    /**
     * 初始化搜索服务
     */
    private void initRoutePlanSearch() {
        // 路由搜索,
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int i) {
                // 1000 is the library's success code. Any other code shows the network failure
                // toast.
                if (i == 1000) {
                    if (result != null && result.getPaths() != null) {
                        if (result.getPaths().size() > 0) {

                            // A history entry is saved only for a start and end name pair that is
                            // not already stored. Names are compared, not coordinates, so a pair
                            // keeps the coordinates from its first save.
                            if (!isHistoryExist(stNode, edNode)) {

                                Map<String, String> map = new HashMap <String, String>();
                                map.put("StartNode", stNode);
                                map.put("EndNode", edNode);
                                // Records which end was the device location, so a replay from
                                // history can refresh that end.
                                map.put("MyLocal", "" + myLocal);
                                if (stLL != null) {
                                    map.put("stLng", String.valueOf(stLL.longitude));
                                    map.put("stLat", String.valueOf(stLL.latitude));
                                }
                                if (edLL != null) {
                                    map.put("edLng", String.valueOf(edLL.longitude));
                                    map.put("edLat", String.valueOf(edLL.latitude));
                                }
                                String info = JSONUtil.writeMapSJSON(map);
                                saveHistoryLines(info);
                            }

                            // Paths are appended to the list searchRoute just cleared. The whole
                            // result is kept for the detail screen.
                            busRouteResult = result;
                            mBusPathList.addAll(result.getPaths());
                        } else if (result != null && result.getPaths().size() == 0) {
                            Toast.makeText(context, "未找到换乘结果", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "未找到换乘结果", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "查询失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                }

                // Sent for every outcome, so the loading dialog always closes and the title shows
                // the count, which is 0 after a failure.
                mHandler.sendEmptyMessage(8);
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
            }
        });
    }


    /**
     * Messages 1 and 2 follow picker results, 7 and 8 bracket a search, 10 reloads history and 11
     * reruns a search after a mode change.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // After a new start: if it was picked as the device location, myLocal becomes
                    // 1. Otherwise a myLocal of 1 falls back to -1, and a myLocal of 0 (the end is
                    // the device location) is kept.
                    if ("1".equals(startLocal)) {
                        myLocal = 1;
                    } else if(myLocal != 0){
                        if(myLocal == 1){
                            myLocal = -1;
                        }
                    }
                    searchRoute();

                    break;
                case 2:
                    // Mirror of case 1. Example: with myLocal 0, picking an ordinary point as the
                    // end leaves endLocal "0", so myLocal drops to -1 and searchTransfer then
                    // checks both coordinates.
                    if ("1".equals(endLocal)) {
                        myLocal = 0;
                    } else if(myLocal != 1){
                        if(myLocal == 0){
                            myLocal = -1;
                        }
                    }
                    searchRoute();

                    break;
                case 7:
                    context.startLoadingDialog(context, null);
                    break;
                case 8:
                    context.dismissLoadingDialog();
                    plan_title_tv.setText("共有" + mBusPathList.size() + "条换乘方案");
                    // 展示查询结果
                    if (mBusPathList.size() > 0) {
                        history_layout.setVisibility(View.GONE);
                        black_frame.setVisibility(View.GONE);
                        plan_layout.setVisibility(View.VISIBLE);
                        organizeoData();
                    }

                    // The adapter is created on the first result and only notified after that.
                    if (transferResultListAdapter == null) {
                        transferResultListAdapter = new TransferResultListAdapter();
                        plan_list.setAdapter(transferResultListAdapter);
                    } else {
                        transferResultListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 10:
                    initHistoryView();
                    break;
                case 11:
                    searchRoute();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Refills historys in place, so the adapter made on the first call keeps the same list object
     * and notifyDataSetChanged is enough.
     */
    private void initHistoryView() {
        getHistoryLines();

        if (historyAdapter == null) {
            historyAdapter = new HistoryListAdapter(historys, true);
            history_list.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
        }

        // With no stored history, black_frame is shown instead of the list.
        if (historys != null && historys.size() > 0) {
            history_layout.setVisibility(View.VISIBLE);
            black_frame.setVisibility(View.GONE);
        } else {
            history_layout.setVisibility(View.GONE);
            black_frame.setVisibility(View.VISIBLE);
        }
    }

    private void getHistoryLines() {
        // All four history methods build this same preferences file name, so it must change in
        // every one of them together.
        final String HISTORY_INFO = "GD_SAVE_SMART_BUS_NEW" + "_HISTORY_TRANSFER_INFO";
        SharedPreferences sp = context.getSharedPreferences(HISTORY_INFO, Context.MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);
        if (null != historys) {
            historys.clear();
        } else {
            historys = new ArrayList <Map <String, String>>();
        }
        // Reads slots from history_size down to 1, so while fewer than 30 entries were saved the
        // newest comes first.
        for (int i = historySize; i >= 1; i--) {
            String info = sp.getString("history_" + i, null);
            // Missing slots are skipped, so list positions can differ from slot numbers.
            if (info != null) {
                Map <String, String> map = JSONUtil.readJsonMap(info);
                Log.e("getHistoryLines", StringHelper.convertToString(map));
                historys.add(map);
            }
        }
    }

    private void saveHistoryLines(String info) {
        final String HISTORY_INFO = "GD_SAVE_SMART_BUS_NEW" + "_HISTORY_TRANSFER_INFO";
        SharedPreferences sp = context.getSharedPreferences(HISTORY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // history_size counts filled slots up to 30; next_count is the slot to write next,
        // starting at 1.
        int size = sp.getInt("history_size", 0);
        int count = sp.getInt("next_count", 1);
        ed.putString("history_" + count, info);
        // Example: with next_count 30 the entry goes to slot 30 and next_count wraps to 1. The
        // 31st save then overwrites slot 1 while history_size stays at 30.
        if (++count <= 30) {
            ed.putInt("next_count", count);
        } else {
            ed.putInt("next_count", 1);
        }
        if (size < 30) {
            ed.putInt("history_size", size + 1);
        }

        // commit writes synchronously, so a following isHistoryExist or getHistoryLines call sees
        // the new entry.
        ed.commit();
    }

    private boolean isHistoryExist(String st, String end) {
        final String HISTORY_INFO = "GD_SAVE_SMART_BUS_NEW" + "_HISTORY_TRANSFER_INFO";
        SharedPreferences sp = context.getSharedPreferences(HISTORY_INFO, Context.MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);
        // Parses every filled slot's JSON. A match needs both names equal, and st must not be null
        // because equals is called on it.
        for (int i = 1; i <= historySize; i++) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map <String, String> map = JSONUtil.readJsonMap(info);

                String startNode = map.get("StartNode");
                String endNode = map.get("EndNode");

                if (st.equals(startNode) && end.equals(endNode)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void removeHistoryLines() {
        final String HISTORY_INFO = "GD_SAVE_SMART_BUS_NEW" + "_HISTORY_TRANSFER_INFO";
        SharedPreferences sp = context.getSharedPreferences(HISTORY_INFO, Context.MODE_PRIVATE);
        // Clears every key, including history_size and next_count, so the ring restarts at slot 1.
        sp.edit().clear().commit();
    }

    /**
     * Shows each history entry as start -- end. It holds the historys list object itself, which
     * getHistoryLines refills in place.
     */
    class HistoryListAdapter extends BaseAdapter {
        private List <Map <String, String>> list;
        private boolean isHistory = true;

        public HistoryListAdapter(List <Map <String, String>> list, boolean isHistory) {
            this.list = list;
            this.isHistory = isHistory;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is never asked for a row.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map <String, String> map = list.get(position);
            LinesHolder holder;
            // Recycled rows reuse the holder kept in the view tag, so only new rows inflate the
            // layout and look up the text view.
            if (convertView == null) {
                holder = new LinesHolder();

                convertView = mInflater.inflate(R.layout.smart_bus_new_transfer_history_item_layout, null);

                holder.transferInfo = (TextView) convertView.findViewById(R.id.transfer_info);
                convertView.setTag(holder);
            } else {
                holder = (LinesHolder) convertView.getTag();
            }

            holder.transferInfo.setText(map.get("StartNode") + " -- " + map.get("EndNode"));

            return convertView;
        }

        private class LinesHolder {

            private TextView transferInfo;
        }
    }

    /**
     * Each row takes its title and description from mBusPathList and its first bus line and
     * boarding station from oBusPathList at the same position. Both lists must have the same
     * length whenever the list redraws.
     */
    public class TransferResultListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBusPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBusPathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.new2_smart_bus_transfer_lines_item_layout, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_title_text);
                holder.des = (TextView) convertView.findViewById(R.id.item_parame_text);
                holder.bus_arrive_info = (TextView) convertView.findViewById(R.id.bus_arrive_info);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BusPath item = mBusPathList.get(position);
            final int plan_positon = position;
            holder.title.setText(AMapUtil.getBusPathTitle(item));
            holder.des.setText(AMapUtil.getBusPathDes2(item));
            Map <String, Object> map = oBusPathList.get(position);
            String arriveTime = StringHelper.convertToString(map.get("arrive_time"));
            // organizeoData always stores an empty arrive_time, so rows show line name·station.
            // The other branch would insert the time between them.
            if (arriveTime.equals("")) {
                holder.bus_arrive_info.setText(map.get("line_name") + "·" + map.get("bus_station"));
            } else {
                holder.bus_arrive_info.setText(map.get("line_name") + "·" + arriveTime + "·" + map.get("bus_station"));
            }

            // The listener is set on every bind, so it captures the path and position of the row
            // currently shown.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context.getApplicationContext(), GDBusTransferInfoActivity.class);
                    // The tapped path, the whole result and the position as a string go to the
                    // detail screen as extras.
                    intent.putExtra("bus_path", item);
                    intent.putExtra("bus_result", busRouteResult);
                    intent.putExtra("plan_positon", "" + plan_positon);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.e("plan_positon_set", "plan_positon = " + plan_positon);
                    context.startActivity(intent);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView des;
            TextView bus_arrive_info;
        }
    }

    public void fragmentHiddenOrShow(boolean hidden) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Message msg;
        // Only resultCode 1 from the picker is handled. Its extras carry Node, Lat, Lng and Local,
        // where Local "1" means the device location was picked.
        if (requestCode == START_POSITION && resultCode == 1) {
            Bundle bundle = data.getExtras();
            String Lng = bundle.getString("Lng");
            String Lat = bundle.getString("Lat");
            String Local = bundle.getString("Local");

            // Refuses the device location as start while the end already holds it. The start then
            // stays unchanged and no search runs.
            if("1".equals(Local) && "1".equals(endLocal)){
                Toast.makeText(context, "起点和终点不能同为当前位置~~~", Toast.LENGTH_SHORT).show();
            }else{

                startLocal = Local;
                start_station_name.setText(bundle.getString("Node"));
                // Lat and Lng must be numeric strings, or Double.valueOf throws.
                stLL = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));


                // Posting message 1 instead of calling directly runs the flag update and search
                // after onActivityResult returns.
                msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        } else if (requestCode == END_POSITION && resultCode == 1) {
            Bundle bundle = data.getExtras();
            String Lng = bundle.getString("Lng");
            String Lat = bundle.getString("Lat");
            String Local = bundle.getString("Local");

            // Same guard for the end: it cannot be the device location while the start already is.
            if("1".equals(Local) && "1".equals(startLocal)){
                Toast.makeText(context, "起点和终点不能同为当前位置~~~", Toast.LENGTH_SHORT).show();
            }else{

                endLocal = Local;
                end_station_name.setText(bundle.getString("Node"));
                edLL = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));

                msg = mHandler.obtainMessage();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 数据格式统一处理，使得不同接口数据进行同一进行分装组合
     */
    private void organizeoData() {
        // Rebuilds one summary map per path, index for index with mBusPathList, so the plan
        // adapter can read both lists by position.
        oBusPathList.clear();
        for (int i = 0; i < mBusPathList.size(); i++) {
            Map <String, Object> map = new HashMap <String, Object>();
            BusPath item = mBusPathList.get(i);
            // Reads the line text and the latLonPoint entry from the map getFirstBus2 returns for
            // this path.
            Map <String, Object> tempMap = AMapUtil.getFirstBus2(item);
            String line = StringHelper.convertToString(tempMap.get("line"));
            // Expects the line text in the form name(start--end). Example: "12路(A--B)" gives
            // line_name "12路", bus_no "12", start_station "A" and end_station "B". A text without
            // "(" is line_name whole, without "--" the stations stay empty, and the last character
            // after "(" is always dropped as the closing bracket.
            int bracket = line.indexOf("(");
            String line_name = bracket >= 0 ? line.substring(0, bracket) : line;
            String bus_no = line_name.replace("路", "");
            String bus_station = AMapUtil.getFirstBusStation(item);
            String lineStartEndStation = bracket >= 0 ? line.substring(bracket + 1, line.length() - 1) : "";
            int separator = lineStartEndStation.indexOf("--");
            String start_station = separator >= 0 ? lineStartEndStation.substring(0, separator) : "";
            String end_station = separator >= 0 ? lineStartEndStation.substring(separator + 2, lineStartEndStation.length()) : "";
            LatLonPoint point = (LatLonPoint) tempMap.get("latLonPoint");

            // Only line_name, bus_station and arrive_time are read by the plan adapter.
            // LINE_IS_UPDOWN, arrive_time and label_no are always stored as empty strings.
            map.put("LINE_NO", bus_no);
            map.put("LINE_IS_UPDOWN", "");
            map.put("line_name", line_name);
            map.put("bus_station", bus_station);
            map.put("LINE_STATION_FIRST", start_station);
            map.put("LINE_STATION_LAST", end_station);
            map.put("arrive_time", "");
            map.put("label_no", "");
            map.put("point", point);

            Log.e("organizeoData", StringHelper.convertToString(map));
            oBusPathList.add(map);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
