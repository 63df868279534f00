/*
 * Shows highway traffic on an AMap map and lets the user look up a trip between two toll entries.
 * onCreate wires the views and starts background tasks, and their results land in shared lists.
 * Those lists become colored road polylines, state markers, and tunnel, service-area and
 * toll-station markers, while the roadCode picked from the road dropdown scopes every later fetch.
 * Each detail marker carries a six-string list that the marker click handler feeds to the sliding
 * detail panel. Location comes from a client that activate starts and deactivate tears down, and
 * entry and exit choices return through onActivityResult before SearchLineAsyncTask runs.
 */
package com.bribetor.icity.ui.traffic;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MyTrafficStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.overlay.PoiOverlay;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.FlowLayout;
import com.bribetor.icity.widget.PublicNoticeView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IcSpeedTrafficInfoActivity extends BaseActivity implements LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener {
    /**
     * Points at this activity. The anonymous listeners and async tasks below use it wherever a
     * Context or BaseActivity is needed.
     */
    private BaseActivity context;
    public RelativeLayout searchBtn;
    /**
     * Read by doSearchQuery as the POI search text and echoed in the progress dialog message.
     */
    private String keyWord = "";// 要输入的poi搜索关键字
    private ProgressDialog progDialog = null;// 搜索时进度条
    private PoiResult poiResult; // poi返回的结果
    /**
     * doSearchQuery resets this to 0 before each search, so a search always asks for the first
     * page.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    /**
     * Kept so onPoiSearched can compare a result's query with the latest one and ignore answers to
     * earlier searches.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索

    private MapView mapView;
    private AMap aMap;

    /**
     * Added to the camera zoom to get a polyline width, so lines thicken as the user zooms in; at
     * zoom 10 a line is 18 wide.
     */
    private static final int LINE_ADD_WIDTH = 8;

    /**
     * Road segments from the "line" key of the data response. Each inner list is one run of points
     * with LAT, LNT and STATE keys, and drawLine turns each run into one polyline. It is null when
     * the response lacks that key.
     */
    private List<List<Map<String, Object>>> vitalList = new ArrayList<List<Map<String, Object>>>();
    /**
     * Road state items from the "road_state_list" key. addRoadMark places one marker per item;
     * items with STATE_ID get a detail list.
     */
    private List<Map<String, Object>> roadMarkList = new ArrayList<Map<String, Object>>();
    /**
     * Rows of the road dropdown. Index 0 is the all-highways row built in initLayout, and
     * RoadListAsyncTask appends the server's rows after it, so a list position maps straight to an
     * adapter row and to the click handler's position.
     */
    private List<Map<String, Object>> roadList = new ArrayList<Map<String, Object>>();
    /**
     * The next three lists hold the per-road replies of the tunnel, service and station tasks.
     * They are read by the matching add...Marker methods whenever that layer is shown.
     */
    private List<Map<String, Object>> tunnelDataList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> serviceDataList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> stationDataList = new ArrayList<Map<String, Object>>();
    /**
     * The three ...ErroeList data lists come from the state lists in the data response. They feed
     * the add...ErrorMarker methods, not the toggled layers.
     */
    private List<Map<String, Object>> tunnelDataErroeList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> serviceDataErroeList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> stationDataErroeList = new ArrayList<Map<String, Object>>();
    private List<LatLng> llList = new ArrayList<LatLng>();
    /**
     * Polylines currently on the map. drawLine removes them all before a redraw, the handler
     * appends to it, and zoom changes resize every entry.
     */
    private List<Polyline> lineList = new ArrayList<Polyline>();
    /**
     * Raised on the main thread by each drawLine call. The handler only draws segments tagged with
     * the current value.
     */
    private int lineGeneration = 0;

    private Polyline polyline;

    private ImageView bigBtn;
    private ImageView smallBtn;

    /**
     * The map-side listener handed over in activate. onLocationChanged forwards fixes only while
     * it is non-null, and deactivate clears it.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    public String nowTime = "";

    private ImageView tunnelImg;
    private ImageView tollStationImg;
    private ImageView serviceAreaImg;

    /**
     * markerOption and marker are scratch fields reused by both addMarkersToMap forms; callers
     * keep the returned marker in their own lists.
     */
    private MarkerOptions markerOption;
    private Marker marker;
    /**
     * Animated marker created in setUpMap, and again in addMyLocationMark after a map clear.
     * onLocationChanged moves it to each fix.
     */
    private Marker mymarker;
    /**
     * Markers of the three toggled layers. Each toggle removes only its own list, and each add
     * method removes the old markers before rebuilding the list from its data list.
     */
    private List<Marker> tunnelList = new ArrayList<Marker>();
    private List<Marker> serviceAreaList = new ArrayList<Marker>();
    private List<Marker> tollStationList = new ArrayList<Marker>();

    /**
     * Markers built from the data response state lists. Only the matching add...ErrorMarker call
     * replaces them, which happens on each data refresh; the layer toggles leave them on the map.
     */
    private List<Marker> tunnelErroeList = new ArrayList<Marker>();
    private List<Marker> serviceAreaErroeList = new ArrayList<Marker>();
    private List<Marker> tollStationErroeList = new ArrayList<Marker>();

    /**
     * Markers from roadMarkList, removed and rebuilt by addRoadMark on every data refresh.
     */
    private List<Marker> roadMarksList = new ArrayList<Marker>();
    /**
     * Start and end markers for the selected road. Each road change removes the old ones before it
     * places new ones.
     */
    private List<Marker> stMarksList = new ArrayList<Marker>();

    public List<Marker> roseMarksList = new ArrayList<Marker>();

    private TextView centerTitle;

    /**
     * Each flag is true while its layer is hidden, so the next click shows it. The fetch tasks
     * redraw a layer right away only while its flag is false.
     */
    private boolean tunVisit = true;
    private boolean serviceAreaVisit = true;
    private boolean tollVisit = true;
    /**
     * True while the road dropdown is closed. The title arrow is switched together with this flag.
     */
    private boolean roadTop = true;
    private RelativeLayout topRoadRl;
    private ListView topRoadList;
    private LAdapter adapter;
    /**
     * Empty for all highways. It is sent with every data, tunnel, service and station request, and
     * set from a dropdown click or a road result in onActivityResult.
     */
    private String roadCode = "";
    private String roadName = "";

    /**
     * Last marker the user clicked. A tap on empty map hides its info window and closes the detail
     * panel.
     */
    private Marker clickedMarker = null;

    /**
     * Titles shown in the notice ticker, notices first and then traffic items, so a ticker
     * position indexes straight into this list.
     */
    private List<String> tips = new ArrayList<String>();

    private RelativeLayout speedTipRl;
    private TextView speedTipBtn;
    private RelativeLayout speedTipClose;
    private PublicNoticeView speedTipTv;

    private RelativeLayout speedSearchRl;
    private RelativeLayout speedSearchBtn;
    private TextView startStationName;
    private TextView endStationName;
    /**
     * The start fields come from GetNearStationAsyncTask or the 10001 result, and the end fields
     * from the 10002 result. startSearch needs both ID numbers, and SearchLineAsyncTask forwards
     * all of them to the result screen.
     */
    private String startIdNum;
    private String startLat;
    private String startLng;
    private String startId;
    private String startPostCode;
    private String endIdNum;
    private String endLat;
    private String endLng;
    private String endId;
    private String endPostCode;

    private RelativeLayout speedFaultRl;
    private ImageView speedRoadHeader;
    private TextView tipPubTimeTv;
    private TextView tipTitleTv;
    private FlowLayout tabXfl;
    private TextView tipDescTv;

    /**
     * noticeList and trafficList are filled by NoticeListAsyncTask. isTrafficOrNotice matches a
     * ticker title against them, and both are passed to the notice screen as extras.
     */
    private List<Map<String, Object>> noticeList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> trafficList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_traffic_info);
        context = this;
        mapView = (MapView) findViewById(R.id.map);
        // This has to run before initLayout, because initLayout gets the map from this view.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        initLayout();
    }

    /**
     * Wires every view and listener, seeds roadList with the all-highways row, then starts the
     * first fetches. The near-station lookup is gated on a location provider being on.
     */
    private void initLayout() {
        // aMap is null on first creation, so setUpMap configures the map once.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        // activity is the field used by the async tasks for their network toasts, so it must be
        // set before they start below.
        activity = this;
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        centerTitle.setText("全部高速 ▼");
        roadName = "全部高速";
        centerTitle.setOnClickListener(roadListen);
        shareButton = (TextView) findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);

        searchEt = (TextView) findViewById(R.id.searchEt);

        searchEt.clearFocus();

        searchBtn = (RelativeLayout) findViewById(R.id.searchBtn);

        searchLy = (LinearLayout) findViewById(R.id.searchLy);
        searchLy.setOnClickListener(searchLyClick);

        // Seeds myLatLng from the cached position. GetNearStationAsyncTask sends it, and
        // onLocationChanged replaces it with live fixes.
        myLatLng = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);

        System.out.println("LAT:" + Cache.LOCATION_LATITUDE + "  LNG:" + Cache.LOCATION_LONGITUDE);

        myLocation = (ImageView) findViewById(R.id.mypointImg);
        myLocation.setOnClickListener(myLocationBtnClick);

        bigBtn = (ImageView) findViewById(R.id.bigImg);
        bigBtn.setOnClickListener(bigBtnClick);

        smallBtn = (ImageView) findViewById(R.id.smallImg);
        smallBtn.setOnClickListener(smallClick);

        // 隧道事件
        tunnelImg = (ImageView) findViewById(R.id.tunnelImg);
        tunnelImg.setOnClickListener(tunnelListen);

        // 服务区事件
        serviceAreaImg = (ImageView) findViewById(R.id.serviceAreaImg);
        serviceAreaImg.setOnClickListener(serviceListen);

        // 收费站事件
        tollStationImg = (ImageView) findViewById(R.id.tollStationImg);
        tollStationImg.setOnClickListener(stationListen);

        //速度通公告
        speedTipRl = (RelativeLayout) findViewById(R.id.speed_tip_rl);
        speedTipBtn = (TextView) findViewById(R.id.speed_tip_btn);
        speedTipClose = (RelativeLayout) findViewById(R.id.close_tip_btn);
        speedTipTv = (PublicNoticeView) findViewById(R.id.speed_tip_tv);

        //收费站查询
        speedSearchRl = (RelativeLayout) findViewById(R.id.search_rl);
        speedSearchBtn = (RelativeLayout) findViewById(R.id.search_btn);
        startStationName = (TextView) findViewById(R.id.start_station_name);
        endStationName = (TextView) findViewById(R.id.end_station_name);

        //高速路况
        speedFaultRl = (RelativeLayout) findViewById(R.id.speed_fault_rl);
        speedRoadHeader = (ImageView) findViewById(R.id.speed_road_header);
        tipPubTimeTv = (TextView) findViewById(R.id.tip_pub_time_tv);
        tipTitleTv = (TextView) findViewById(R.id.tip_title_tv);
        tabXfl = (FlowLayout) findViewById(R.id.tab_xfl);
        tipDescTv = (TextView) findViewById(R.id.item_desc_tv);

        // Both panels start hidden. A marker click with details shows the detail panel, and the
        // ticker appears only when NoticeListAsyncTask finds titles.
        speedFaultRl.setBackgroundColor(getResources().getColor(R.color.white));
        speedFaultRl.setVisibility(View.GONE);
        speedTipRl.setVisibility(View.GONE);

        // Position -1 stands for the empty ticker and is mapped to the placeholder text.
        // isTrafficOrNotice on that text only returns 0 or 1, so exactly one "from" extra is set,
        // and both lists travel along as Serializable extras.
        speedTipTv.setOnFlipperItemClickListener(new PublicNoticeView.OnFlipperItemClickListener() {
            @Override
            public void onFlipperViewClick(int position) {
                String text = "";
                if (position == -1) {
                    text = "暂无公告";
                } else {
                    text = tips.get(position);
                }

                Intent intent = new Intent();
                intent.setClass(context, SpeedPublicNoticeActivity.class);
                if (isTrafficOrNotice(text) == 1) {
                    intent.putExtra("from", "STATUS");
                } else if (isTrafficOrNotice(text) == 0) {
                    intent.putExtra("from", "TIP");
                }
                intent.putExtra("noticeList", (Serializable) noticeList);
                intent.putExtra("trafficList", (Serializable) trafficList);
                context.startActivity(intent);
            }
        });

        speedTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedTipRl.setVisibility(View.GONE);
            }
        });

        speedSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        // Request codes 10001 and 10002 tell onActivityResult which end of the trip came back. The
        // same value goes in the "from" extra for the picker screen.
        startStationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SpeedInOutSelectActivity.class);
                intent.putExtra("from", "10001");
                startActivityForResult(intent, 10001);
            }
        });

        endStationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SpeedInOutSelectActivity.class);
                intent.putExtra("from", "10002");
                startActivityForResult(intent, 10002);
            }
        });

        // Built so the all-highways row is position 0. Its center is the cached position and its
        // zoom is "8", which are the values the dropdown click parses for that row.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ROAD_NAME", "全部高速");
        map.put("ROAD_CODE", "");
        map.put("CENTER_POINT_LAT", "" + Cache.LOCATION_LATITUDE);
        map.put("CENTER_POINT_LNG", "" + Cache.LOCATION_LONGITUDE);
        map.put("ZOOM_LEVEL", "8");
        roadList.add(map);

        topRoadRl = (RelativeLayout) findViewById(R.id.topPopRl);

        topRoadList = (ListView) findViewById(R.id.roadlist);
        // Picking a row sets roadCode and roadName, removes old start and end markers, and moves
        // the camera to the row's center at its zoom. It then reruns the four road-scoped fetches
        // so every layer follows the new road.
        topRoadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, View arg1, int postion, long arg3) {
                roadCode = StringHelper.convertToString(roadList.get(postion).get("ROAD_CODE"));
                roadName = StringHelper.convertToString(roadList.get(postion).get("ROAD_NAME"));
                centerTitle.setText(roadName + " ▼");

                // Only real roads carry start and end points, so the all-highways row skips the
                // endpoint markers. Each coordinate is parsed from a string, and a missing or
                // non-numeric value makes parseDouble throw.
                if (!"全部高速".equals(roadName)) {

                    String centerLat = StringHelper.convertToString(roadList.get(postion).get("CENTER_POINT_LAT"));
                    String centerLng = StringHelper.convertToString(roadList.get(postion).get("CENTER_POINT_LNG"));
                    String startLat = StringHelper.convertToString(roadList.get(postion).get("START_POINT_LAT"));
                    String startLng = StringHelper.convertToString(roadList.get(postion).get("START_POINT_LNG"));
                    String endLat = StringHelper.convertToString(roadList.get(postion).get("END_POINT_LAT"));
                    String endLng = StringHelper.convertToString(roadList.get(postion).get("END_POINT_LNG"));

                    LatLng centerLatLng = new LatLng(Double.parseDouble(centerLat), Double.parseDouble(centerLng));
                    LatLng startLatLng = new LatLng(Double.parseDouble(startLat), Double.parseDouble(startLng));
                    LatLng endLatLng = new LatLng(Double.parseDouble(endLat), Double.parseDouble(endLng));

                    // ZOOM_LEVEL is stored as a string; for example "8" becomes 8.0f for the
                    // camera position, which uses tilt 0 and bearing 0.
                    float amount = Float.parseFloat(StringHelper.convertToString(roadList.get(postion).get("ZOOM_LEVEL")));

                    // Clears the previous road's endpoint markers from the map before the new pair
                    // is added.
                    if (stMarksList.size() > 0) {
                        for (Marker smarkers : stMarksList) {
                            smarkers.remove();
                            smarkers.destroy();
                        }
                    }

                    Marker smarkers = addMarkersToMap(startLatLng, R.drawable.bike_me, roadName);
                    Marker emarkers = addMarkersToMap(endLatLng, R.drawable.bike_me, roadName);

                    stMarksList.add(emarkers);
                    stMarksList.add(smarkers);
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centerLatLng, amount, 0, 0)), null);
                } else {
                    String centerLat = StringHelper.convertToString(roadList.get(postion).get("CENTER_POINT_LAT"));
                    String centerLng = StringHelper.convertToString(roadList.get(postion).get("CENTER_POINT_LNG"));
                    LatLng centerLatLng = new LatLng(Double.parseDouble(centerLat), Double.parseDouble(centerLng));
                    float amount = Float.parseFloat(StringHelper.convertToString(roadList.get(postion).get("ZOOM_LEVEL")));

                    if (stMarksList.size() > 0) {
                        for (Marker smarkers : stMarksList) {
                            smarkers.remove();
                            smarkers.destroy();
                        }
                    }
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centerLatLng, amount, 0, 0)), null);
                }
                // The four tasks run independently and each writes its own lists, so they can
                // finish in any order.
                new DataAsyncTask().execute();
                new TunnelAsyncTask().execute();
                new ServiceAsyncTask().execute();
                new StationAsyncTask().execute();
                topRoadRl.setVisibility(View.GONE);
                roadTop = true;
            }
        });
        // The first load runs with an empty roadCode, so the data covers all highways.
        // RoadListAsyncTask adds the dropdown rows after the seeded first one.
        new NoticeListAsyncTask().execute();
        new DataAsyncTask().execute();
        new RoadListAsyncTask().execute();
        new TunnelAsyncTask().execute();
        new ServiceAsyncTask().execute();
        new StationAsyncTask().execute();
        // The near-station lookup only runs when a location provider is on. It sends myLatLng,
        // which at this point still holds the cached position.
        if (gpsIsOPen(context)) {
            new GetNearStationAsyncTask().execute();
        }
    }

    /*
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     *
     * @param context
     *
     * @return true 表示开启
     */
    public static final boolean gpsIsOPen(Context context) {
        // Only the provider switches are checked; permission and whether a fix exists are not.
        // Network alone is enough to return true.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }

        return false;
    }

    private void startSearch() {
        // Both names are read from the station text views, which are filled by the pickers or by
        // the near-station lookup.
        String startNode = startStationName.getText().toString();
        String endNode = endStationName.getText().toString();
        // Each end needs both an ID number and a shown name. The first missing one shows its toast
        // and stops, so the request only runs once both ends are chosen.
        if (StringHelper.isBlank(startIdNum) || StringHelper.isBlank(startNode)) {
            Toast.makeText(context, "请选择出发城市!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringHelper.isBlank(endIdNum) || StringHelper.isBlank(endNode)) {
            Toast.makeText(context, "请选择要到达的城市!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The names are passed only so the result screen can show them; the request itself uses
        // the startId and endId fields.
        new SearchLineAsyncTask().execute(startNode, endNode);
    }

    /**
     * Removes the current polylines on the main thread, then parses segments on a worker thread.
     * It posts one message per segment to handler, which adds the polyline back on the main
     * thread.
     */
    private void drawLine() {
        if (lineList.size() > 0) {
            for (Polyline line : lineList) {
                line.remove();
            }
            lineList = new ArrayList<Polyline>();
        }
        // Pre-increment gives this call a fresh tag. If two calls run in a row, messages tagged 1
        // arrive when lineGeneration is already 2 and the handler drops them, so only the newest
        // drawing survives.
        final int generation = ++lineGeneration;
        // Captured as a local so that a later reassignment of vitalList does not change what this
        // worker reads.
        final List<List<Map<String, Object>>> segments = vitalList;
        new Thread(new Runnable() {
            public void run() {
                // vitalList is null when the response has no "line" key, in which case nothing is
                // posted.
                if (segments != null) {
                    for (List<Map<String, Object>> list : segments) {
                        List<LatLng> llList = new ArrayList<LatLng>();
                        String state = null;
                        for (Map<String, Object> map : list) {
                            double lat = Double.parseDouble(StringHelper.convertToString(map.get("LAT")));
                            double lng = Double.parseDouble(StringHelper.convertToString(map.get("LNT")));
                            LatLng ll = new LatLng(lat, lng);
                            llList.add(ll);
                            // Overwritten on every point, so a segment's state is its last point's
                            // STATE.
                            state = StringHelper.convertToString(map.get("STATE"));
                        }
                        // State maps to message what as follows: 000 and 00A give 1, 00B gives 2,
                        // 00C gives 3, 00D gives 4 and 00E gives 5. Any other state, or an empty
                        // segment whose state stays null, posts nothing and that segment is not
                        // drawn.
                        if ("000".equals(state) || "00A".equals(state)) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = generation;
                            message.obj = llList;
                            handler.sendMessage(message);
                        } else if ("00B".equals(state)) {
                            Message message = new Message();
                            message.what = 2;
                            message.arg1 = generation;
                            message.obj = llList;
                            handler.sendMessage(message);
                        } else if ("00C".equals(state)) {
                            Message message = new Message();
                            message.what = 3;
                            message.arg1 = generation;
                            message.obj = llList;
                            handler.sendMessage(message);
                        } else if ("00D".equals(state)) {
                            Message message = new Message();
                            message.what = 4;
                            message.arg1 = generation;
                            message.obj = llList;
                            handler.sendMessage(message);
                        } else if ("00E".equals(state)) {
                            Message message = new Message();
                            message.what = 5;
                            message.arg1 = generation;
                            message.obj = llList;
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        }).start();
    }

    // 判断公告与路况：0 为公告，其余为 1
    private int isTrafficOrNotice(String text) {
        // Blank text and the empty-ticker placeholder count as traffic. A notice match returns 0
        // first, so a title found in both lists counts as a notice, and the traffic loop ends in
        // the same 1 as falling through.
        int type = 1;
        if (StringHelper.isBlank(text) || "暂无公告".equals(text)) {
            return type;
        }
        for (Map<String, Object> item : noticeList) {
            String ss = StringHelper.convertToString(item.get("TITLE"));
            if (text.equals(ss)) {
                type = 0;
                return type;
            }
        }
        for (Map<String, Object> item : trafficList) {
            String ss = StringHelper.convertToString(item.get("TITLE"));
            if (text.equals(ss)) {
                return type;
            }
        }
        return type;
    }

    /**
     * Created on the main thread, so map calls happen there. It drops messages whose tag differs
     * from lineGeneration, then adds a polyline whose color depends on what and whose width is
     * zoom plus LINE_ADD_WIDTH, the same rule the zoom handlers apply.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 != lineGeneration) {
                return;
            }
            List<LatLng> llList;
            switch (msg.what) {
                case 1:
                    llList = (List<LatLng>) msg.obj;
                    if (aMap != null) {
                        // Width uses the zoom at draw time; for example, zoom 9.5 gives 17.5.
                        // Solid, non-geodesic lines keep each segment as straight screen lines
                        // between its points.
                        polyline = aMap.addPolyline(new PolylineOptions().addAll(llList).width(aMap.getCameraPosition().zoom + LINE_ADD_WIDTH).setDottedLine(false).geodesic(false).color(0xff34b000));
                        lineList.add(polyline);
                    }
                    break;
                case 2:
                    llList = (List<LatLng>) msg.obj;
                    if (aMap != null) {
                        polyline = aMap.addPolyline(new PolylineOptions().addAll(llList).width(aMap.getCameraPosition().zoom + LINE_ADD_WIDTH).setDottedLine(false).geodesic(false).color(0xffffdf60));
                        lineList.add(polyline);
                    }
                    break;
                case 3:
                    llList = (List<LatLng>) msg.obj;
                    if (aMap != null) {
                        polyline = aMap.addPolyline(new PolylineOptions().addAll(llList).width(aMap.getCameraPosition().zoom + LINE_ADD_WIDTH).setDottedLine(false).geodesic(false).color(0xffdf0100));
                        lineList.add(polyline);
                    }
                    break;
                case 4:
                    llList = (List<LatLng>) msg.obj;
                    if (aMap != null) {
                        polyline = aMap.addPolyline(new PolylineOptions().addAll(llList).width(aMap.getCameraPosition().zoom + LINE_ADD_WIDTH).setDottedLine(false).geodesic(false).color(0xff8e0e0b));
                        lineList.add(polyline);
                    }
                    break;
                case 5:
                    llList = (List<LatLng>) msg.obj;
                    if (aMap != null) {
                        polyline = aMap.addPolyline(new PolylineOptions().addAll(llList).width(aMap.getCameraPosition().zoom + LINE_ADD_WIDTH).setDottedLine(false).geodesic(false).color(0xff000000));
                        lineList.add(polyline);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Six frames are cycled with period 50 to animate the position marker; onLocationChanged
        // moves it to each fix.
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // All four traffic levels get the same color, so the built-in traffic layer does not
        // separate levels by color; the state polylines carry the colors.
        MyTrafficStyle msy = new MyTrafficStyle();
        msy.setCongestedColor(0xff34b000);
        msy.setSeriousCongestedColor(0xff34b000);
        msy.setSlowColor(0xff34b000);
        msy.setSmoothColor(0xff34b000);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setTrafficEnabled(true);
        aMap.setMyTrafficStyle(msy);

        // A positive latitude and longitude mean a cached position exists; otherwise the camera
        // starts at a fixed coordinate. Both cases use zoom 10.
        if (Cache.LOCATION_LATITUDE > 0d && Cache.LOCATION_LONGITUDE > 0d) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE), 10f));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.059167, 103.826615), 10f));
        }

        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 设置缩放按钮 是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 是否允许拖拽地图
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        // 设置地图是否允许缩放
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        // 比例尺控件
        aMap.getUiSettings().setScaleControlsEnabled(true);
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
        aMap.setMyLocationEnabled(true);

        // 对amap添加移动地图事件监听器
        aMap.setOnCameraChangeListener(this);

        // 对marker标注点点击响应事件
        aMap.setOnMarkerClickListener(markClick);
        // 对marker标注点击的监听
        aMap.setOnInfoWindowClickListener(infoWindow);
        // 设置自定义的infowindow
        markInfoWindowAdapter = new MarkInfoWindowAdapter();
        aMap.setInfoWindowAdapter(markInfoWindowAdapter);

        // A tap on empty map acts only when the last clicked marker's window is open; it then
        // closes that window and the detail panel together.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (clickedMarker != null && clickedMarker.isInfoWindowShown()) {
                    clickedMarker.hideInfoWindow();
                    dismissSpeedFaultView();
                }
            }
        });
    }

    /*
    * 添加带详情数据的标注
    * */
    private Marker addMarkersToMap(LatLng ll, int drawable, String titleName, List<String> listDes) {
        // Same as the three-argument form, but it attaches listDes as the marker object. markClick
        // reads it back and treats an empty list as having no details.
        markerOption = new MarkerOptions();
        markerOption.position(ll);
        markerOption.title(titleName);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromResource(drawable));
        markerOption.setFlat(false);
        markerOption.anchor(0.5f, 0.5f);
        marker = aMap.addMarker(markerOption);
        marker.setObject(listDes);
        return marker;
    }

    /*
     * 添加单个标注
     * */
    private Marker addMarkersToMap(LatLng ll, int drawable, String titleName) {
        // Markers from this form carry no object, so markClick gets null for them and closes the
        // detail panel.
        markerOption = new MarkerOptions();
        markerOption.position(ll);
        markerOption.title(titleName);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromResource(drawable));
        markerOption.setFlat(false);
        markerOption.anchor(0.5f, 0.5f);
        marker = aMap.addMarker(markerOption);
        return marker;
    }

    /*
     * 批量添加道路异常点的标注
     * */
    private void addRoadMark() {
        // Removes the previous road markers first, so repeated refreshes do not stack them on the
        // map.
        if (roadMarksList != null && roadMarksList.size() > 0) {
            for (Marker marker : roadMarksList) {
                marker.remove();
            }
            roadMarksList = new ArrayList<Marker>();
        }
        // STATE_ID decides whether the marker gets a detail list. STATE codes 00A to 00E add a
        // status word after ROAD_NAME, any other code leaves the detail title empty, and a missing
        // STATE uses the bare name.
        if (roadMarkList != null && roadMarkList.size() > 0) {
            for (Map<String, Object> item : roadMarkList) {
                double lat = Double.parseDouble(StringHelper.convertToString(item.get("LAT")));
                double lng = Double.parseDouble(StringHelper.convertToString(item.get("LNT")));
                LatLng markerLat = new LatLng(lat, lng);
                String titleName = "";
                List<String> list = new ArrayList<String>();
                if (item.get("STATE_ID") != null) {            //STATE_ID
                    if (item.get("STATE") != null) {//STATE
                        String state = StringHelper.convertToString(item.get("STATE"));
                        if ("00A".equals(state)) {
                            titleName = StringHelper.convertToString(item.get("ROAD_NAME")) + "通畅";
                        } else if ("00B".equals(state)) {
                            titleName = StringHelper.convertToString(item.get("ROAD_NAME")) + "部分缓行";
                        } else if ("00C".equals(state)) {
                            titleName = StringHelper.convertToString(item.get("ROAD_NAME")) + "部分拥堵";
                        } else if ("00D".equals(state)) {
                            titleName = StringHelper.convertToString(item.get("ROAD_NAME")) + "部分限行";
                        } else if ("00E".equals(state)) {
                            titleName = StringHelper.convertToString(item.get("ROAD_NAME")) + "部分封闭";
                        }
                    } else {
                        titleName = StringHelper.convertToString(item.get("ROAD_NAME"));
                    }
                    // The order is title, reason, method, remarks, image, time. markClick passes
                    // these positions to showSpeedFaultView as title, reason, fault, description,
                    // image and time.
                    list.add(titleName);
                    list.add(StringHelper.convertToString(item.get("REASON")));
                    list.add(StringHelper.convertToString(item.get("METHOD")));
                    list.add(StringHelper.convertToString(item.get("REMARKS")));
                    list.add(StringHelper.convertToString(item.get("IMG")));
                    list.add(StringHelper.convertToString(item.get("CREATE_TIME")));
                } else {
                    StringHelper.convertToString(item.get("ROAD_NAME"));
                }
                // The marker title shown in the info window is always the plain road name; the
                // status word appears only in the detail panel title.
                String name = StringHelper.convertToString(item.get("ROAD_NAME"));
                Marker serMark = addMarkersToMap(markerLat, R.drawable.traffic_null_mark, name, list);
                roadMarksList.add(serMark);
            }
        }
    }

    /*
     * 添加我的定位
     * */
    private void addMyLocationMark() {
        // Rebuilds the animated marker and the location style after aMap.clear in onPoiSearched
        // removes every overlay.
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
    }

    // 高速路况显示弹框
    private void showSpeedFaultView(String title, String reason, String fault, String desc, String img, String time) {
        // A missing or failing image falls back to the default drawable, with a 500 ms cross-fade.
        Glide.with(context).load(img).placeholder(R.drawable.speed_name_default_img).error(R.drawable.speed_name_default_img).crossFade(500).into(speedRoadHeader);
        tipPubTimeTv.setText(time + " 发布");
        tipTitleTv.setText(title);
        tipDescTv.setText(desc);
        // Chips are rebuilt on every call. reason and fault are split on commas with one chip per
        // piece, so "a,b" plus "c" gives three chips; when both are blank the row is hidden.
        tabXfl.removeAllViews();
        if (StringHelper.isBlank(reason) && StringHelper.isBlank(fault)) {
            tabXfl.setVisibility(View.GONE);
        } else {
            tabXfl.setVisibility(View.VISIBLE);
            if (StringHelper.isNotBlank(reason)) {
                String[] reasons = reason.split(",");
                for (String s : reasons) {
                    TextView view = new TextView(context);
                    view.setText(s);
                    view.setTextAppearance(context, R.style.news_marker_style);
                    view.setTextSize(11);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundResource(R.drawable.news_index_mark_bg);
                    view.setPadding(5, 0, 5, 1);
                    tabXfl.addView(view);
                }
            }
            if (StringHelper.isNotBlank(fault)) {
                String[] faults = fault.split(",");
                for (String s : faults) {
                    TextView view = new TextView(context);
                    view.setText(s);
                    view.setTextAppearance(context, R.style.news_marker_style);
                    view.setTextSize(11);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundResource(R.drawable.news_index_mark_bg);
                    view.setPadding(5, 0, 5, 1);
                    tabXfl.addView(view);
                }
            }
        }

        // The search bar fades out only if it is not already invisible, so repeated marker clicks
        // do not replay its animation. Each view's visibility is set when its animation ends.
        if (View.INVISIBLE != speedSearchRl.getVisibility()) {
            Animation as = AnimationUtils.loadAnimation(context, R.anim.popu_fade_out_anim);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    speedSearchRl.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            speedSearchRl.startAnimation(as);
        }

        Animation am = AnimationUtils.loadAnimation(context, R.anim.popu_fade_in_anim);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                speedFaultRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        speedFaultRl.startAnimation(am);
    }

    private void dismissSpeedFaultView() {
        // Does nothing while the panel is gone. Otherwise it fades the panel out and the search
        // bar back in, each visibility set when its animation ends.
        if (View.GONE != speedFaultRl.getVisibility()) {
            Animation am = AnimationUtils.loadAnimation(context, R.anim.popu_fade_out_anim);
            am.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    speedFaultRl.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            Animation as = AnimationUtils.loadAnimation(context, R.anim.popu_fade_in_anim);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    speedSearchRl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            speedSearchRl.startAnimation(as);
            speedFaultRl.startAnimation(am);
        }
    }

    private void hideTopRoadRl() {
        // roadTop and the arrow are reset at once, but the list is hidden only after the slide-out
        // ends.
        roadTop = true;
        centerTitle.setText(roadName + " ▼");

        Animation as = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_out);
        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topRoadRl.setVisibility(View.GONE);
            }
        });

        topRoadRl.startAnimation(as);
    }

    private void goMyPoint() {
        // Restarts location with the map listener that onPause kept. It is reached only after the
        // location permission is granted for request 100.
        activate(mListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to AndPermission so the listener field gets onSucceed or onFailed.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }

    // 点击事件

    private View.OnClickListener roadListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the dropdown when closed. The first open creates the adapter, and later opens
            // call notifyDataSetChanged so roads appended by RoadListAsyncTask show up.
            if (roadTop) {
                roadTop = false;
                centerTitle.setText(roadName + " ▲");
                if (adapter == null) {
                    adapter = new LAdapter();
                    topRoadList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                topRoadRl.setVisibility(View.VISIBLE);

                Animation as = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_in);
                as.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });

                topRoadRl.startAnimation(as);
            } else {
                hideTopRoadRl();
            }
        }
    };

    /**
     * 标记信息窗口点击事件
     */
    private AMap.OnInfoWindowClickListener infoWindow = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {

        }
    };

    /**
     * 输入框中关键字输入事件
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Requests AMap input tips for the trimmed text in a fixed city. On rCode 0 the tip
            // names are placed in an ArrayAdapter; request errors are only printed.
            String newText = s.toString().trim();
            Inputtips inputTips = new Inputtips(IcSpeedTrafficInfoActivity.this, new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> tipList, int rCode) {
                    if (rCode == 0) {
                        List<String> listString = new ArrayList<String>();
                        for (int i = 0; i < tipList.size(); i++) {
                            listString.add(tipList.get(i).getName());
                        }
                        ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(context, R.layout.route_inputs, listString);
                        aAdapter.notifyDataSetChanged();
                    }
                }
            });

            try {
                inputTips.requestInputtips(newText, "兰州");// 第一个参数表示提示关键字，第二个参数表示城市
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener searchLyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 移动到我的当前位置按钮事件
     */
    private View.OnClickListener myLocationBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 100 ties a grant back to goMyPoint in listener. The rationale dialog
            // appears when the system asks for one.
            AndPermission.with(context).requestCode(100).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).rationale(new RationaleListener() {
                @Override
                public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                    AndPermission.rationaleDialog(context, rationale).show();
                }
            }).send();
        }
    };

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。
            if (requestCode == 100) {
                goMyPoint();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            Toast.makeText(context, "获取定位权限失败", Toast.LENGTH_SHORT).show();
            // When a permission is permanently denied, the settings dialog is offered with the
            // same request code.
            if (AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                AndPermission.defaultSettingDialog(context, requestCode)
                        .setTitle(context.getResources().getString(R.string.get_permission_fail_title))
                        .setMessage(context.getResources().getString(R.string.get_permission_fail_message))
                        .setPositiveButton(context.getResources().getString(R.string.get_permission_btn_title))
                        .show();
            }
        }
    };

    /**
     * 放大按钮点击事件  捕获放大之后的缩放比例
     */
    private android.view.View.OnClickListener bigBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Zooms one step in; onCameraChange also resizes every line while the camera moves.
            aMap.animateCamera(CameraUpdateFactory.zoomIn());
            for (Polyline line : lineList) {
                line.setWidth(aMap.getCameraPosition().zoom + LINE_ADD_WIDTH);
            }
        }
    };

    /**
     * 缩小按钮点击事件 捕获缩小之后的缩放比例
     */
    private android.view.View.OnClickListener smallClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Zooms one step out, with the same width rule as zoom in.
            aMap.animateCamera(CameraUpdateFactory.zoomOut());
            for (Polyline line : lineList) {
                line.setWidth(aMap.getCameraPosition().zoom + LINE_ADD_WIDTH);
            }
        }
    };

    /**
     * 隧道点击事件
     */
    private android.view.View.OnClickListener tunnelListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the layer when hidden, swapping the icon. Hiding only removes the markers from
            // the map; the next show calls addTunnelMarker, which removes them again and rebuilds
            // from tunnelDataList.
            if (tunVisit) {
                addTunnelMarker();
                tunVisit = false;
                tunnelImg.setImageResource(R.drawable.traffic_tunnel);
            } else {
                if (tunnelList.size() > 0) {
                    for (Marker markers : tunnelList) {
                        markers.remove();
                    }

                }
                tunVisit = true;
                tunnelImg.setImageResource(R.drawable.traffic_tunnel_hover);
            }
        }
    };
    /**
     * 服务区点击事件
     */
    private android.view.View.OnClickListener serviceListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same show and hide rule as the tunnel toggle, using serviceAreaList and
            // serviceDataList.
            if (serviceAreaVisit) {
                addSreviceMarker();
                serviceAreaVisit = false;
                serviceAreaImg.setImageResource(R.drawable.traffic_service_area);
            } else {
                if (serviceAreaList.size() > 0) {
                    for (Marker markers : serviceAreaList) {
                        markers.remove();
                    }
                }
                serviceAreaVisit = true;
                serviceAreaImg.setImageResource(R.drawable.traffic_service_area_hover);
            }
        }
    };

    /**
     * 收费站点击事件
     */
    private android.view.View.OnClickListener stationListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same show and hide rule as the tunnel toggle, using tollStationList and
            // stationDataList.
            if (tollVisit) {
                addStationMarker();
                tollVisit = false;
                tollStationImg.setImageResource(R.drawable.traffic_toll_station);
            } else {
                if (tollStationList.size() > 0) {
                    for (Marker markers : tollStationList) {
                        markers.remove();
                    }
                }
                tollVisit = true;
                tollStationImg.setImageResource(R.drawable.traffic_toll_station_hover);
            }
        }
    };

    /*
    * 地图中标记点的点击事件  点击标记点时显示对应的详情框
    */
    private AMap.OnMarkerClickListener markClick = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Shows the title window and remembers the marker for map taps. A non-empty object
            // list is read at positions 0 to 5, so every detail list built in this class has six
            // entries. Returning true marks the click as handled.
            if (aMap != null) {
                marker.showInfoWindow();
                clickedMarker = marker;
                List<String> strings = (List<String>) marker.getObject();
                if (strings != null && strings.size() > 0) {
                    showSpeedFaultView(strings.get(0), strings.get(1), strings.get(2), strings.get(3), strings.get(4), strings.get(5));
                } else {
                    dismissSpeedFaultView();
                }
            }
            return true;
        }
    };

    /**
     * Fetches tunnels for the current roadCode. A failed call returns null and shows a network
     * toast, and the reply replaces tunnelDataList.
     */
    private class TunnelAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String tempStr = null;
            IcityDataApi api = new IcityDataApi();
            try {
                // roadCode is read on the worker thread, so the request uses whatever value is set
                // when it runs.
                tempStr = api.getHSRTunnels(getUserId_2(), getUserAccount(), roadCode);
                System.out.println("======初始化的高速路况隧道：" + tempStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Map<String, Object> tempMap = JSONUtil.readJsonMapObject(result);
                // A reply without a "tunnel" key gives null, which addTunnelMarker skips. The
                // layer is redrawn now only while shown; otherwise the next toggle uses the new
                // list.
                tunnelDataList = (List<Map<String, Object>>) tempMap.get("tunnel");
                if (!tunVisit) {
                    addTunnelMarker();
                }
            } else {
                Toast.makeText(activity, "请检查您的网络!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as TunnelAsyncTask, for the "service" key and the service-area layer.
     */
    private class ServiceAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String tempStr = null;
            IcityDataApi api = new IcityDataApi();
            try {
                tempStr = api.getHSRService(getUserId_2(), getUserAccount(), roadCode);
                System.out.println("======初始化的高速服务站数据：" + tempStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Map<String, Object> tempMap = JSONUtil.readJsonMapObject(result);
                serviceDataList = (List<Map<String, Object>>) tempMap.get("service");
                if (!serviceAreaVisit) {
                    addSreviceMarker();
                }
            } else {
                Toast.makeText(activity, "请检查您的网络!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as TunnelAsyncTask, for the "station" key and the toll-station layer.
     */
    private class StationAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String tempStr = null;
            IcityDataApi api = new IcityDataApi();
            try {
                tempStr = api.getHSRStation(getUserId_2(), getUserAccount(), roadCode);
                System.out.println("======初始化的高速收费站数据：" + tempStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Map<String, Object> tempMap = JSONUtil.readJsonMapObject(result);
                stationDataList = (List<Map<String, Object>>) tempMap.get("station");
                if (!tollVisit) {
                    addStationMarker();
                }
            } else {
                Toast.makeText(activity, "请检查您的网络!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * 添加隧道在地图中的标记点
     * */
    private void addTunnelMarker() {
        // Items with STATE_ID get the error icon, with STATE appended to the detail title and a
        // six-entry detail list. Items without it get the plain icon and an empty list, so
        // clicking them closes the detail panel.
        if (tunnelList.size() > 0) {
            for (Marker markers : tunnelList) {
                markers.remove();
            }
            tunnelList = new ArrayList<Marker>();
        }
        if (tunnelDataList != null) {
            for (Map<String, Object> map : tunnelDataList) {
                // Tunnel, service and station items use LAT and LNG, unlike the LNT key in road
                // data. Non-numeric coordinates make parseDouble throw.
                double lat = Double.parseDouble(StringHelper.convertToString(map.get("LAT")));
                double lng = Double.parseDouble(StringHelper.convertToString(map.get("LNG")));
                LatLng markerLat = new LatLng(lat, lng);
                List<String> list = new ArrayList<String>();
                String titleName;
                if (map.get("STATE_ID") != null) {            //STATE_ID
                    if (map.get("STATE") != null) {//STATE
                        String state = StringHelper.convertToString(map.get("STATE"));
                        titleName = StringHelper.convertToString(map.get("TUNNEL_NAME")) + state;
                    } else {
                        titleName = StringHelper.convertToString(map.get("TUNNEL_NAME"));
                    }
                    list.add(titleName);
                    list.add(StringHelper.convertToString(map.get("REASON")));
                    list.add(StringHelper.convertToString(map.get("METHOD")));
                    list.add(StringHelper.convertToString(map.get("REMARKS")));
                    list.add(StringHelper.convertToString(map.get("IMG")));
                    list.add(StringHelper.convertToString(map.get("CREATE_TIME")));
                    String name = StringHelper.convertToString(map.get("TUNNEL_NAME"));
                    Marker tunmarker = addMarkersToMap(markerLat, R.drawable.traffic_tunnel_mark_error, name, list);
                    tunnelList.add(tunmarker);
                } else {
                    titleName = StringHelper.convertToString(map.get("TUNNEL_NAME"));
                    Marker tunmarker = addMarkersToMap(markerLat, R.drawable.traffic_tunnel_mark, titleName, list);
                    tunnelList.add(tunmarker);
                }
            }
        }
    }

    /*
    * 添加异常隧道在地图中的标记点
    * */
    private void addTunnelErrorMarker() {
        // Same construction as addTunnelMarker but from the state list. It fills its own marker
        // list, which the tunnel toggle never removes.
        if (tunnelErroeList.size() > 0) {
            for (Marker markers : tunnelErroeList) {
                markers.remove();
            }
            tunnelErroeList = new ArrayList<Marker>();
        }
        if (tunnelDataErroeList != null) {
            for (Map<String, Object> map : tunnelDataErroeList) {
                double lat = Double.parseDouble(StringHelper.convertToString(map.get("LAT")));
                double lng = Double.parseDouble(StringHelper.convertToString(map.get("LNG")));
                LatLng markerLat = new LatLng(lat, lng);
                List<String> list = new ArrayList<String>();
                String titleName;
                if (map.get("STATE_ID") != null) {            //STATE_ID
                    if (map.get("STATE") != null) {//STATE
                        String state = StringHelper.convertToString(map.get("STATE"));
                        titleName = StringHelper.convertToString(map.get("TUNNEL_NAME")) + state;
                    } else {
                        titleName = StringHelper.convertToString(map.get("TUNNEL_NAME"));
                    }
                    list.add(titleName);
                    list.add(StringHelper.convertToString(map.get("REASON")));
                    list.add(StringHelper.convertToString(map.get("METHOD")));
                    list.add(StringHelper.convertToString(map.get("REMARKS")));
                    list.add(StringHelper.convertToString(map.get("IMG")));
                    list.add(StringHelper.convertToString(map.get("CREATE_TIME")));
                    String name = StringHelper.convertToString(map.get("TUNNEL_NAME"));
                    Marker tunmarker = addMarkersToMap(markerLat, R.drawable.traffic_tunnel_mark_error, name, list);
                    tunnelErroeList.add(tunmarker);
                } else {
                    titleName = StringHelper.convertToString(map.get("TUNNEL_NAME"));
                    Marker tunmarker = addMarkersToMap(markerLat, R.drawable.traffic_tunnel_mark, titleName, list);
                    tunnelErroeList.add(tunmarker);
                }
            }
        }
    }

    /*
    * 添加服务区在地图中的标记点
     * */
    private void addSreviceMarker() {
        // Mirrors addTunnelMarker for service areas. STATE_ID items get the error icon and a
        // six-entry list with STATE appended to the title, and other items get the plain icon and
        // an empty list.
        if (serviceAreaList.size() > 0) {
            for (Marker markers : serviceAreaList) {
                markers.remove();
            }
            serviceAreaList = new ArrayList<Marker>();
        }

        if (serviceDataList != null) {
            for (Map<String, Object> map : serviceDataList) {
                double lat = Double.parseDouble(StringHelper.convertToString(map.get("LAT")));
                double lng = Double.parseDouble(StringHelper.convertToString(map.get("LNG")));
                LatLng markerLat = new LatLng(lat, lng);
                List<String> list = new ArrayList<String>();
                String titleName;
                if (map.get("STATE_ID") != null) {            //STATE_ID
                    if (map.get("STATE") != null) {//STATE
                        String state = StringHelper.convertToString(map.get("STATE"));
                        titleName = StringHelper.convertToString(map.get("SERVICE_NAME")) + state;
                    } else {
                        titleName = StringHelper.convertToString(map.get("SERVICE_NAME"));
                    }

                    list.add(titleName);
                    list.add(StringHelper.convertToString(map.get("REASON")));
                    list.add(StringHelper.convertToString(map.get("METHOD")));
                    list.add(StringHelper.convertToString(map.get("REMARKS")));
                    list.add(StringHelper.convertToString(map.get("IMG")));
                    list.add(StringHelper.convertToString(map.get("CREATE_TIME")));
                    String name = StringHelper.convertToString(map.get("SERVICE_NAME"));
                    Marker serMark = addMarkersToMap(markerLat, R.drawable.traffic_service_area_mark_error, name, list);
                    serviceAreaList.add(serMark);
                } else {
                    titleName = StringHelper.convertToString(map.get("SERVICE_NAME"));
                    Marker serMark = addMarkersToMap(markerLat, R.drawable.traffic_service_area_mark, titleName, list);
                    serviceAreaList.add(serMark);
                }

            }
        }
    }

    /*
    * 添加异常服务区在地图中的标记点
     * */
    private void addSreviceErrorMarker() {
        // Builds from service_state_list into serviceAreaErroeList, using the same icon and list
        // rules. The service toggle does not remove these markers.
        if (serviceAreaErroeList.size() > 0) {
            for (Marker markers : serviceAreaErroeList) {
                markers.remove();
            }
            serviceAreaErroeList = new ArrayList<Marker>();
        }
        if (serviceDataErroeList != null) {
            for (Map<String, Object> map : serviceDataErroeList) {
                double lat = Double.parseDouble(StringHelper.convertToString(map.get("LAT")));
                double lng = Double.parseDouble(StringHelper.convertToString(map.get("LNG")));
                LatLng markerLat = new LatLng(lat, lng);
                List<String> list = new ArrayList<String>();
                String titleName;
                if (map.get("STATE_ID") != null) {            //STATE_ID
                    if (map.get("STATE") != null) {//STATE
                        String state = StringHelper.convertToString(map.get("STATE"));
                        titleName = StringHelper.convertToString(map.get("SERVICE_NAME")) + state;
                    } else {
                        titleName = StringHelper.convertToString(map.get("SERVICE_NAME"));
                    }
                    list.add(titleName);
                    list.add(StringHelper.convertToString(map.get("REASON")));
                    list.add(StringHelper.convertToString(map.get("METHOD")));
                    list.add(StringHelper.convertToString(map.get("REMARKS")));
                    list.add(StringHelper.convertToString(map.get("IMG")));
                    list.add(StringHelper.convertToString(map.get("CREATE_TIME")));
                    String name = StringHelper.convertToString(map.get("SERVICE_NAME"));
                    Marker serMark = addMarkersToMap(markerLat, R.drawable.traffic_service_area_mark_error, name, list);
                    serviceAreaErroeList.add(serMark);
                } else {
                    titleName = StringHelper.convertToString(map.get("SERVICE_NAME"));
                    Marker serMark = addMarkersToMap(markerLat, R.drawable.traffic_service_area_mark, titleName, list);
                    serviceAreaErroeList.add(serMark);
                }
            }
        }
    }

    /*
    * 添加收费站在地图中的标记点
     * */
    private void addStationMarker() {
        // Mirrors addTunnelMarker for toll stations, using STATION_NAME and the toll-station
        // icons.
        if (tollStationList.size() > 0) {
            for (Marker markers : tollStationList) {
                markers.remove();
            }
            tollStationList = new ArrayList<Marker>();
        }

        if (stationDataList != null) {
            for (Map<String, Object> map : stationDataList) {
                double lat = Double.parseDouble(StringHelper.convertToString(map.get("LAT")));
                double lng = Double.parseDouble(StringHelper.convertToString(map.get("LNG")));
                LatLng markerLat = new LatLng(lat, lng);
                List<String> list = new ArrayList<String>();
                String titleName;
                if (map.get("STATE_ID") != null) {            //STATE_ID
                    if (map.get("STATE") != null) {//STATE
                        String state = StringHelper.convertToString(map.get("STATE"));
                        titleName = StringHelper.convertToString(map.get("STATION_NAME")) + state;
                    } else {
                        titleName = StringHelper.convertToString(map.get("STATION_NAME"));
                    }
                    list.add(titleName);
                    list.add(StringHelper.convertToString(map.get("REASON")));
                    list.add(StringHelper.convertToString(map.get("METHOD")));
                    list.add(StringHelper.convertToString(map.get("REMARKS")));
                    list.add(StringHelper.convertToString(map.get("IMG")));
                    list.add(StringHelper.convertToString(map.get("CREATE_TIME")));
                    String name = StringHelper.convertToString(map.get("STATION_NAME"));
                    Marker tollMarker = addMarkersToMap(markerLat, R.drawable.traffic_toll_station_mark_error, name, list);
                    tollStationList.add(tollMarker);
                } else {
                    titleName = StringHelper.convertToString(map.get("STATION_NAME"));
                    Marker tollMarker = addMarkersToMap(markerLat, R.drawable.traffic_toll_station_mark, titleName, list);
                    tollStationList.add(tollMarker);
                }
            }
        }
    }

    /*
    * 添加异常收费站在地图中的标记点
     * */
    private void addStationErrorMarker() {
        // Builds from station_state_list into tollStationErroeList. Only the next data refresh
        // replaces these markers.
        if (tollStationErroeList.size() > 0) {
            for (Marker markers : tollStationErroeList) {
                markers.remove();
            }
            tollStationErroeList = new ArrayList<Marker>();
        }
        if (stationDataErroeList != null) {
            for (Map<String, Object> map : stationDataErroeList) {
                double lat = Double.parseDouble(StringHelper.convertToString(map.get("LAT")));
                double lng = Double.parseDouble(StringHelper.convertToString(map.get("LNG")));
                LatLng markerLat = new LatLng(lat, lng);
                List<String> list = new ArrayList<String>();
                String titleName;
                if (map.get("STATE_ID") != null) {            //STATE_ID
                    if (map.get("STATE") != null) {//STATE
                        String state = StringHelper.convertToString(map.get("STATE"));
                        titleName = StringHelper.convertToString(map.get("STATION_NAME")) + state;
                    } else {
                        titleName = StringHelper.convertToString(map.get("STATION_NAME"));
                    }
                    list.add(titleName);
                    list.add(StringHelper.convertToString(map.get("REASON")));
                    list.add(StringHelper.convertToString(map.get("METHOD")));
                    list.add(StringHelper.convertToString(map.get("REMARKS")));
                    list.add(StringHelper.convertToString(map.get("IMG")));
                    list.add(StringHelper.convertToString(map.get("CREATE_TIME")));
                    String name = StringHelper.convertToString(map.get("STATION_NAME"));
                    Marker tollMarker = addMarkersToMap(markerLat, R.drawable.traffic_toll_station_mark_error, name, list);
                    tollStationErroeList.add(tollMarker);
                } else {
                    titleName = StringHelper.convertToString(map.get("STATION_NAME"));
                    Marker tollMarker = addMarkersToMap(markerLat, R.drawable.traffic_toll_station_mark, titleName, list);
                    tollStationErroeList.add(tollMarker);
                }
            }
        }
    }

    /*
     *显示进度条对话框
     */
    private void showProgressDialog() {
        // One dialog is reused across searches. It cannot be cancelled by the user;
        // dissmissProgressDialog in onPoiSearched closes it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在搜索:\n" + keyWord);
        progDialog.show();
    }

    /*
     * 隐藏进度条对话框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /*
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // Searches the first page, of up to 30 POIs, for keyWord in a fixed city. The stored query
        // lets onPoiSearched ignore replies to older searches.
        showProgressDialog();// 显示进度框
        currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", "兰州");// 第一个参数表示搜索字，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 生命周期方法     Override the method of MapView
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map view follows the activity lifecycle.
        mapView.onResume();
    }

    /**
     * 生命周期方法      Override the method of MapView
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping location here also destroys the client, so nothing keeps locating while the
        // screen is paused. The map's listener is kept for the next activate.
        OnLocationChangedListener listener = mListener;
        deactivate();
        mListener = listener;
    }

    /**
     * 生命周期方法     Override the method of MapView
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state with the activity's.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 生命周期方法     Override the method of MapView
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // After onPause's deactivate the client is already null, so this check usually skips the
        // call.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 定位回调的方法
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Fixes reach the map only while mListener is set, that is between activate and
        // deactivate. A successful fix at exactly 0,0 is replaced by a fixed coordinate. Each fix
        // then updates myLatLng and the animated marker, and turns the location dot to the camera
        // bearing.
        if (mListener != null && aLocation != null) {
            if (aLocation != null && aLocation.getErrorCode() == 0) {
                if (aLocation.getLatitude() == 0d && aLocation.getLongitude() == 0d) {
                    aLocation.setLatitude(36.058039);
                    aLocation.setLongitude(103.823557);
                }
                mListener.onLocationChanged(aLocation);
                myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                mymarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));

                float bearing = aMap.getCameraPosition().bearing;
                aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
            } else {
                aLocation.setLatitude(36.058039);
                aLocation.setLongitude(103.823557);
            }
        }
    }

    /**
     * 启动定位       location the method of the interface
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Keeps the map's listener and creates the client if deactivate discarded it. It then
        // starts high-accuracy locating every 10000 ms with a freshly built option object.
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);
        }
        mLocationOption = new AMapLocationClientOption();
        // 设置定位监听
        mLocationClient.setLocationListener(this);
        // 设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(10000);
        mLocationOption.setKillProcess(true);
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * 停止定位   location the method of the interface
     */
    @Override
    public void deactivate() {
        // Clears the listener first so that no late fix is forwarded, then stops and destroys the
        // client; the next activate builds a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog closes on every outcome. A reply to a query other than the latest is dropped
        // without a message.
        dissmissProgressDialog();// 隐藏对话框
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字提示
                    if (poiItems != null && poiItems.size() > 0) {
                        // aMap.clear removes every overlay, including the state polylines and all
                        // markers, so the location marker is added again and locating stops before
                        // the POI overlay is drawn.
                        aMap.clear();
                        addMyLocationMark();
                        deactivate();
                        PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();
                        PoiItem poi = poiItems.get(0);
                        LatLonPoint point = poi.getLatLonPoint();
                        LatLng ll = new LatLng(point.getLatitude(), point.getLongitude());
                        // After zoomToSpan, the camera animates to the first POI at zoom 10 with
                        // tilt 30.
                        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, 10, 0, 30)), null);
                        Toast.makeText(this, "亲，搜索完成嘞", Toast.LENGTH_SHORT).show();
                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                    } else {
                        Toast.makeText(this, "未检索到有效信息", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "未检索到有效信息", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(this, "未检索到有效信息", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "未检索到有效信息", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * 显示建议的城市
     *
     * @param cities
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Appends each city name after the header with no separator, so two cities end up on one
        // line after the header.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName();
        }
        Toast.makeText(this, infomation, Toast.LENGTH_SHORT).show();
    }

    /**
     * 地图改变的事件  设置标线的宽度
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        // Called while the camera moves, so widths track the zoom continuously; for example, zoom
        // 12 gives width 20.
        for (Polyline line : lineList) {
            line.setWidth(arg0.zoom + LINE_ADD_WIDTH);
        }
    }

    /**
     * 地图改变结束的事件
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    /**    markerWindow 的adapter       * Marker点击事件 显示信息窗体 */
    private MarkInfoWindowAdapter markInfoWindowAdapter;

    /**
     * 自定义infowindow窗口
     */
    private class MarkInfoWindowAdapter implements AMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            // A fresh view is inflated for every call and shows only the marker title.
            View infoWindow = getLayoutInflater().inflate(R.layout.traffic_speed_window, null);

            render(marker, infoWindow);

            return infoWindow;
        }

        /**
         * 填充infowindow窗口的标题
         */
        public void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            // A marker without a title shows empty text instead of the layout's default.
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * 道路列表的Adapter
     */
    private class LAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads roadList live, so appended rows appear after notifyDataSetChanged.
            return roadList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup arg2) {
            View view;
            Holder holder;
            // Recycled rows reuse their Holder, so each row finds its views only once.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_speed_traffic, null);
                holder = new Holder();
                holder.roadName = (TextView) view.findViewById(R.id.roadName);
                holder.roadDesc = (TextView) view.findViewById(R.id.roadDesc);
                holder.roadHeader = (ImageView) view.findViewById(R.id.speed_road_header);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            Map<String, Object> map = roadList.get(postion);
            String code = StringHelper.convertToString(map.get("ROAD_CODE"));
            String des = StringHelper.convertToString(map.get("DESCRIBE"));
            // A blank code marks the all-highways row, which shows its name only. Other rows show
            // DESCRIBE, or a placeholder word when it is blank, and the IMG picture.
            if (StringHelper.isBlank(code)) {
                holder.roadHeader.setVisibility(View.GONE);
                holder.roadDesc.setVisibility(View.GONE);
            } else {
                holder.roadHeader.setVisibility(View.VISIBLE);
                holder.roadDesc.setVisibility(View.VISIBLE);
                if (StringHelper.isBlank(des)) {
                    des = "无";
                }
                holder.roadDesc.setText(des);

                Glide.with(context).load(StringHelper.convertToString(map.get("IMG"))).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).crossFade(500).into(holder.roadHeader);
            }

            holder.roadName.setText(StringHelper.convertToString(map.get("ROAD_NAME")));
            return view;
        }

        private class Holder {
            TextView roadName;
            ImageView roadHeader;
            TextView roadDesc;
        }

    }

    public class PopupWindows extends PopupWindow {

        /**
         * Builds and at once shows a full-width popup 400 pixels tall at the bottom of parent.
         * Each empty field hides its row, and its divider where there is one; the close area
         * dismisses the popup.
         */
        public PopupWindows(Context mContext, View parent, String trafficName, String reason, String error, String desc) {
            View view = View.inflate(mContext, R.layout.item_speed_traffic_popupwindows, null);

            // 实例化view的动画效果
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(400);
            setAnimationStyle(R.style.popu_anim_style);
            // A background drawable is set so that touches outside can dismiss the popup together
            // with setOutsideTouchable.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);// 控制窗口和输入法的显示和隐藏
            setOutsideTouchable(true);// 当单击其它地方使其隐藏
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            TextView trafficNameTv = (TextView) view.findViewById(R.id.item_popupwindows_title);
            TextView errorTv = (TextView) view.findViewById(R.id.item_error_tv);
            TextView reasonTv = (TextView) view.findViewById(R.id.item_reason_tv);
            TextView descTv = (TextView) view.findViewById(R.id.item_desc_tv);
            TextView errorLine = (TextView) view.findViewById(R.id.error_line);
            TextView reasonLine = (TextView) view.findViewById(R.id.reason_line);

            LinearLayout errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
            LinearLayout reasonLayout = (LinearLayout) view.findViewById(R.id.reason_layout);
            LinearLayout descLayout = (LinearLayout) view.findViewById(R.id.desc_layout);

            descTv.setMovementMethod(ScrollingMovementMethod.getInstance());

            trafficNameTv.setText(trafficName);
            if (TextUtils.isEmpty(error)) {
                errorLayout.setVisibility(View.GONE);
                errorLine.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                errorLine.setVisibility(View.VISIBLE);
                errorTv.setText(error);
            }
            if (TextUtils.isEmpty(reason)) {
                reasonLayout.setVisibility(View.GONE);
                reasonLine.setVisibility(View.GONE);
            } else {
                reasonLayout.setVisibility(View.VISIBLE);
                reasonLine.setVisibility(View.VISIBLE);
                reasonTv.setText(reason);
            }

            if (TextUtils.isEmpty(desc)) {
                descLayout.setVisibility(View.GONE);
            } else {
                descLayout.setVisibility(View.VISIBLE);
                descTv.setText(desc);
            }

            RelativeLayout closeRl = (RelativeLayout) view.findViewById(R.id.closeRl);
            closeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * 返回键点击事件监听
     */
    @Override
    public void toBack(View view) {

        // Back first closes an open road list and finishes the screen only when the list is
        // already hidden.
        if (topRoadRl.getVisibility() == View.VISIBLE) {
            hideTopRoadRl();
        } else {
            finish();
        }
    }

    /**
     * 物理返回键点击事件监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same rule for the hardware back key. The key is consumed in both cases.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (topRoadRl.getVisibility() == View.VISIBLE) {
                hideTopRoadRl();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private ImageView myLocation;
    private LatLng myLatLng;
    private TextView shareButton;// 右边按钮
    private TextView searchEt;
    private LinearLayout searchLy;

    /**
     * Fetches the road state reply for roadCode: line segments, road states and the three state
     * lists.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String tempStr = null;
            IcityDataApi api = new IcityDataApi();
            try {
                tempStr = api.getHSRData(getUserId_2(), getUserAccount(), roadCode);
                System.out.println("======初始化的高速路况数据：" + tempStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // When the result is null, only the road markers are rebuilt, from the previous
            // roadMarkList.
            if (result != null) {
                Map<String, Object> tempMap = JSONUtil.readJsonMapObject(result);
                vitalList = (List<List<Map<String, Object>>>) tempMap.get("line");
                // drawLine reads vitalList when it is called, so the field must be assigned before
                // the call.
                drawLine();
                // Each state list is assigned just before the add method that reads it, so every
                // marker set matches this reply.
                roadMarkList = (List<Map<String, Object>>) tempMap.get("road_state_list");
                tunnelDataErroeList = (List<Map<String, Object>>) tempMap.get("tunnel_state_list");
                addTunnelErrorMarker();
                serviceDataErroeList = (List<Map<String, Object>>) tempMap.get("service_state_list");
                addSreviceErrorMarker();
                stationDataErroeList = (List<Map<String, Object>>) tempMap.get("station_state_list");
                addStationErrorMarker();
            }
            addRoadMark();
        }
    }

    private class RoadListAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String tempStr = null;
            IcityDataApi api = new IcityDataApi();
            try {
                tempStr = api.getHSRRoadList(getUserId_2(), getUserAccount());
                System.out.println("======初始化的高速路况道路列表数据：" + tempStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Appends server roads after the seeded all-highways row. A blank reply shows a toast
            // and leaves the list unchanged.
            if (StringUtils.isNotBlank(result)) {
                Map<String, Object> tempMap = JSONUtil.readJsonMapObject(result);
                List<Map<String, Object>> templist = (List<Map<String, Object>>) tempMap.get("name_code");
                if (templist != null && templist.size() > 0) {
                    roadList.addAll(templist);
                }
            } else {
                Toast.makeText(activity, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class NoticeListAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String tempStr = null;
            IcityDataApi api = new IcityDataApi();
            try {
                // The current time is sent with the request.
                tempStr = api.getHSRNewNotices(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (StringUtils.isNotBlank(result)) {
                Map<String, Object> noticeMap = JSONUtil.readJsonMapObject(result);
                List<Map<String, Object>> notices = (List<Map<String, Object>>) noticeMap.get("notice");
                List<Map<String, Object>> traffics = (List<Map<String, Object>>) noticeMap.get("traffic");
                // All three lists are cleared before refilling, so ticker positions match notices
                // and then traffic. For example, 2 notices and 1 traffic item give tips 0 and 1
                // from notices and tip 2 from traffic.
                tips.clear();
                noticeList.clear();
                trafficList.clear();
                if (notices != null && !notices.isEmpty()) {
                    noticeList.addAll(notices);
                    for (Map<String, Object> map : noticeList) {
                        tips.add(StringHelper.convertToString(map.get("TITLE")));
                    }
                }
                if (traffics != null && !traffics.isEmpty()) {
                    trafficList.addAll(traffics);
                    for (Map<String, Object> map : trafficList) {
                        tips.add(StringHelper.convertToString(map.get("TITLE")));
                    }
                }
                // The ticker is shown only when there is at least one title, and otherwise hidden.
                if (tips.size() > 0) {
                    speedTipRl.setVisibility(View.VISIBLE);
                    speedTipTv.setTips(tips);
                    speedTipTv.notifyDataSetChanged();
                } else {
                    speedTipRl.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(activity, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the route summary for startId and endId while a loading dialog shows. A res_code of
     * "0" opens the result screen with both ends' names, ids, ID numbers, post codes and
     * coordinates; any other code shows res_msg.
     */
    private class SearchLineAsyncTask extends AsyncTask<String, Void, String> {
        String startNode;
        String endNode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingDialog(context, null);
        }

        @Override
        protected String doInBackground(String... params) {
            // Parameter order follows startSearch: start name first, end name second.
            startNode = params[0];
            endNode = params[1];
            String tempStr = null;
            IcityDataApi api = new IcityDataApi();
            try {
                tempStr = api.getHSRDetailSummary(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime(), startId, endId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String s) {
            dismissLoadingDialog();
            if (StringHelper.isNotBlank(s)) {
                Map<String, Object> resMap = JSONUtil.readJsonMapObject(s);
                String resCode = StringHelper.convertToString(resMap.get("res_code"));
                String resMsg = StringHelper.convertToString(resMap.get("res_msg"));
                if ("0".equals(resCode)) {
                    Intent intent = new Intent(context, SpeedSearchResultActivity.class);
                    intent.putExtra("startNode", startNode);
                    intent.putExtra("endNode", endNode);
                    intent.putExtra("startId", startId);
                    intent.putExtra("endId", endId);
                    intent.putExtra("startIdNum", startIdNum);
                    intent.putExtra("endIdNum", endIdNum);
                    intent.putExtra("startPostCode", startPostCode);
                    intent.putExtra("endPostCode", endPostCode);

                    intent.putExtra("startLng", startLng);
                    intent.putExtra("startLat", startLat);
                    intent.putExtra("endLng", endLng);
                    intent.putExtra("endLat", endLat);

                    startActivity(intent);
                } else {
                    Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class GetNearStationAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String tempStr = null;
            IcityDataApi api = new IcityDataApi();
            String lng = "0.0";
            String lat = "0.0";
            // Sends myLatLng as strings, or "0.0" for both when it is null.
            if (myLatLng != null) {
                lng = String.valueOf(myLatLng.longitude);
                lat = String.valueOf(myLatLng.latitude);
            }
            try {
                tempStr = api.getHSRNearInOut(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime(), lng, lat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (StringUtils.isNotBlank(result)) {
                Map<String, Object> resMap = JSONUtil.readJsonMapObject(result);
                String resCode = StringHelper.convertToString(resMap.get("res_code"));
                String resMsg = StringHelper.convertToString(resMap.get("res_msg"));
                if ("0".equals(resCode)) {
                    // A non-empty data map fills every start field and the start name, so the user
                    // only has to pick an end before searching.
                    nearStation = (Map<String, Object>) resMap.get("data");
                    if (nearStation != null && !nearStation.isEmpty()) {
                        String name = StringHelper.convertToString(nearStation.get("STATION_NAME"));
                        startIdNum = StringHelper.convertToString(nearStation.get("ID_NUM"));
                        startPostCode = StringHelper.convertToString(nearStation.get("POSTCODE"));
                        startLng = StringHelper.convertToString(nearStation.get("LNG"));
                        startLat = StringHelper.convertToString(nearStation.get("LAT"));
                        startId = StringHelper.convertToString(nearStation.get("STATION_ID"));
                        startStationName.setText(name);
                    }
                } else {
                    Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Data map of the last successful near-station reply.
     */
    private Map<String, Object> nearStation = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 applies a chosen road. Requests 10001 and 10002 apply a chosen start or end
        // entry, each only when the result code equals the request code.
        if (requestCode == 200) {
            if (resultCode == 200) {
                String roadName = data.getStringExtra("roadName");
                roadCode = data.getStringExtra("roadCode");
                String startLat     =	data.getStringExtra("startLat");
                String startLng     =	data.getStringExtra("startLng");
                String endLat		=	data.getStringExtra("endLat");
                String endLng		=	data.getStringExtra("endLng");
                // The previous road's endpoint markers are removed before the new pair is added.
                if (stMarksList.size() > 0) {
                    for (Marker smarkers : stMarksList) {
                        smarkers.remove();
                        smarkers.destroy();
                    }
                }
                if (org.apache.commons.lang.StringUtils.isNotBlank(startLat) && org.apache.commons.lang.StringUtils.isNotBlank(startLng)
                        && org.apache.commons.lang.StringUtils.isNotBlank(endLat) && org.apache.commons.lang.StringUtils.isNotBlank(endLng)) {
                    // Each coordinate is shifted by fixed offsets; lat 36.100 and lng 103.800
                    // become 36.094 and 103.7935.
                    LatLng startLL = new LatLng(Double.parseDouble(startLat) -0.006, Double.parseDouble(startLng)-0.0065);
                    LatLng endLL = new LatLng(Double.parseDouble(endLat) -0.006, Double.parseDouble(endLng)-0.0065);
                    Marker smarkers = addMarkersToMap(startLL, R.drawable.speed_traffic_start, "起点");
                    Marker emarkers = addMarkersToMap(endLL, R.drawable.speed_traffic_end, "终点");
                    stMarksList.add(smarkers);
                    stMarksList.add(emarkers);
                    // For the row whose ROAD_CODE equals the chosen code, the camera moves to the
                    // shifted start point at that row's ZOOM_LEVEL.
                    for (Map<String, Object> map : roadList) {
                        if (roadCode.equals(StringHelper.convertToString(map.get("ROAD_CODE")))) {
                            String centerLat	= StringHelper.convertToString(map.get("CENTER_POINT_LAT"));
                            String centerLng	= StringHelper.convertToString(map.get("CENTER_POINT_LNG"));
                            LatLng centerLatLng = new LatLng(Double.parseDouble(centerLat), Double.parseDouble(centerLng));
                            String amount		= StringHelper.convertToString(map.get("ZOOM_LEVEL"));
                            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(startLL, Float.parseFloat(amount), 0, 0)), null);
                        }
                    }
                }

                // The title and all four road-scoped layers are reloaded for the new roadCode, and
                // the dropdown is hidden.
                centerTitle.setText(roadName + " ▼");
                new DataAsyncTask().execute();
                new TunnelAsyncTask().execute();
                new ServiceAsyncTask().execute();
                new StationAsyncTask().execute();
                topRoadRl.setVisibility(View.GONE);
            }
        } else if (requestCode == 10001) {
            if (resultCode == 10001) {
                String name = data.getStringExtra("noteName");
                startIdNum = data.getStringExtra("idNum");
                startPostCode = data.getStringExtra("postCode");
                startLng = data.getStringExtra("lng");
                startLat = data.getStringExtra("lat");
                startId = data.getStringExtra("id");

                startStationName.setText(name);
                // Choosing a new start clears the end, so after a start change the end has to be
                // picked again.
                endIdNum = "";
                endPostCode = "";
                endLng = "";
                endLat = "";
                endStationName.setText("");
            }
        } else if (requestCode == 10002) {
            if (resultCode == 10002) {
                String name = data.getStringExtra("noteName");
                endIdNum = data.getStringExtra("idNum");
                // An end with the same ID number as the start is rejected and the end fields are
                // cleared. Otherwise the end is stored and the search starts at once.
                if (endIdNum.equals(startIdNum)) {
                    endIdNum = "";
                    endPostCode = "";
                    endLng = "";
                    endLat = "";
                    endStationName.setText("");
                    Toast.makeText(context, "出发地和目的地不能选择同一出入口!", Toast.LENGTH_SHORT).show();
                } else {
                    endId = data.getStringExtra("id");
                    endPostCode = data.getStringExtra("postCode");
                    endLng = data.getStringExtra("lng");
                    endLat = data.getStringExtra("lat");
                    endStationName.setText(name);
                    startSearch();
                }
            }
        }

    }
}
