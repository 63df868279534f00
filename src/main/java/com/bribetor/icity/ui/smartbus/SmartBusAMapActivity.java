/*
 * Displays one bus line on an AMap map, found by searching its name in the current city, and lets
 * the user flip between its directions, zoom, and jump to a one-shot location fix. onCreate reads
 * the line name, direction flag and end stations from the intent. initView sets up the map and
 * buttons, and initData starts an asynchronous line search whose callback stores the returned line
 * items and draws one of them. The direction button and the callback pick the item to draw by the
 * same rule, and both call clearMapKeepMyMarker first so the animated position marker survives the
 * map reset. Location fixes arrive through the LocationSource hooks and are kept in myLatLng for
 * the location button.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.overlay.BusLineOverlay;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class SmartBusAMapActivity extends BaseActivity implements LocationSource, AMapLocationListener {

    private MapView mMapView; //地图视图
    private AMap aMap; //地图控制器
    private BusLineQuery busLineQuery;
    private BusLineResult busLineResult;
    private BusLineSearch busLineSearch;

    private Context context;
    private AMapLocationClient mLocationClient;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private MarkInfoWindowAdapter markInfoWindowAdapter;
    private Marker mymarker;

    private LatLng myLatLng;
    /**
     * Default search city, replaced in onCreate by Cache.CITY_NAME when that is not empty.
     */
    private String CITY_NAME = "兰州市";

    /**
     * 传递过来的参数
     */
    private String lineNo;
    private String lineName;
    /**
     * Direction flag: "0" selects the first line item when the stations cannot decide, and any
     * other value selects the second; the direction button toggles it between "0" and "1".
     */
    private String isUpDown;
    private String firstStation;
    private String lastStation;

    private TextView shareBtn, topTitle;
    private ImageView myPointImg,bigImg,smallImg;
    /**
     * Line items from the last successful search. It stays null until the callback stores them,
     * and the direction button checks for that before drawing.
     */
    private List<BusLineItem> lineItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_bus_amap);
        context = this;

        //初始化地图控件
        mMapView = (MapView) findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before initView calls getMap.
        mMapView.onCreate(savedInstanceState);

        //初始化城市名称
        if(StringHelper.isEmpty(Cache.CITY_NAME)){
            CITY_NAME = "兰州市";
        }else{
            CITY_NAME = Cache.CITY_NAME;
        }

        //获取传递过来的参数
        lineNo = getIntent().getStringExtra("lineNo");
        lineName = getIntent().getStringExtra("lineName");
        isUpDown = getIntent().getStringExtra("isUpDown");
        firstStation = getIntent().getStringExtra("firstStation");
        lastStation = getIntent().getStringExtra("lastStation");

        //初始化布局
        initView();
        //初始化查找
        initData();
    }

    /**
     * 初始化布局
     */
    private void initView(){
        //初始化地图
        if (aMap == null) {
            // aMap is null only on first setup, so setUpMap and its marker creation run once.
            aMap = mMapView.getMap();
            setUpMap();
        }
        topTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);

        myPointImg = (ImageView) findViewById(R.id.mypointImg);
        smallImg = (ImageView) findViewById(R.id.smallImg);
        bigImg = (ImageView) findViewById(R.id.bigImg);
        mMapView = (MapView) findViewById(R.id.mapView);

        topTitle.setText(lineName);
        shareBtn.setVisibility(View.VISIBLE);
        // The share button is reused as the direction switch.
        shareBtn.setText("换向");

        bigImg.setOnClickListener(bigBtnClick);
        smallImg.setOnClickListener(smallClick);
        myPointImg.setOnClickListener(myLocationBtnClick);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles isUpDown and swaps the first and last station names before the
                // emptiness check, so the state flips even when nothing can be drawn.
                BusLineOverlay busLineOverlay = null;
                if ("0".equals(isUpDown)) {
                    isUpDown = "1";
                } else {
                    isUpDown = "0";
                }

                String rev;
                rev = firstStation;
                firstStation = lastStation;
                lastStation =rev;

                //线路尚未查询到时无法换向显示
                if(lineItems == null || lineItems.isEmpty()){
                    Toast.makeText(context, "抱歉,未找到该线路信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The redraw uses the stored items, with no new search.
                clearMapKeepMyMarker();

                // Same selection rule as the search callback: a single item is always drawn; with
                // two or more, blank station names fall back to the direction flag, otherwise the
                // station names pick the item and the flag decides only when neither item matches.
                if(lineItems.size() > 1){
                    if(StringHelper.isBlank(firstStation) || StringHelper.isBlank(lastStation)){
                        //判断首末站是否为空，则上下行名称确定线性线路
                        if("0".equals(isUpDown)){
                            busLineOverlay = new BusLineOverlay(context, aMap,
                                    lineItems.get(0));
                        }else{
                            busLineOverlay = new BusLineOverlay(context, aMap,
                                    lineItems.get(1));
                        }
                    }else{
                        //获取首末站对应的线路
                        if(!firstStation.contains(lineItems.get(0).getOriginatingStation())
                                && !lastStation.contains(lineItems.get(0).getTerminalStation())){
                            // Reached only when neither of item 0's end stations is contained in
                            // the matching name; item 1 is then compared with equals. With
                            // firstStation A and lastStation B, item 0 running B to A and item 1
                            // running A to B, item 0 fails both contains checks and item 1 matches
                            // on A, so item 1 is drawn; had item 1 matched neither end, the flag
                            // would decide.
                            if(!firstStation.equals(lineItems.get(1).getOriginatingStation()) 
                                    && !lastStation.equals(lineItems.get(1).getTerminalStation())){
                                //上下行确定线路
                                if("0".equals(isUpDown)){
                                    busLineOverlay = new BusLineOverlay(context, aMap,
                                            lineItems.get(0));
                                }else{
                                    busLineOverlay = new BusLineOverlay(context, aMap,
                                            lineItems.get(1));
                                }
                            }else{
                                //线路2符合首末站
                                busLineOverlay = new BusLineOverlay(context, aMap,
                                        lineItems.get(1));
                            }
                        }else{
                            //线路1符合首末站
                            busLineOverlay = new BusLineOverlay(context, aMap,
                                    lineItems.get(0));
                        }
                    }
                }else{
                    busLineOverlay = new BusLineOverlay(context, aMap,
                            lineItems.get(0));
                }
                // The chosen item is drawn on the map cleared above, so only this line and the
                // position marker remain.
                if(busLineOverlay != null){
                    busLineOverlay.removeFromMap();
                    busLineOverlay.addToMap();
                    busLineOverlay.zoomToSpan();
                }else{
                    Toast.makeText(context, "抱歉,未找到该线路信息", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 初始化数据（获取公交线路集合）
     */
    private void initData(){
        // String.replace changes every "X" in the name, not only the leading one, before the name
        // is used as the search keyword.
        if(lineName.startsWith("X")){
            lineName = lineName.replace("X","新区");
        }
        // Searches by line name within CITY_NAME, first page, at most ten results; the callback
        // compares its result against this exact query object.
        busLineQuery = new BusLineQuery(lineName,
                BusLineQuery.SearchType.BY_LINE_NAME, CITY_NAME);
        busLineQuery.setPageSize(10);
        busLineQuery.setPageNumber(0);

        busLineSearch = new BusLineSearch(this, busLineQuery);

        busLineSearch.setOnBusLineSearchListener(resultListener);
        // Returns at once and results arrive later in resultListener, so lineItems stays null
        // until then.
        busLineSearch.searchBusLineAsyn();
    }

    /**
     * 公交线路回调
     */
    BusLineSearch.OnBusLineSearchListener resultListener = new BusLineSearch.OnBusLineSearchListener() {

        @Override
        public void onBusLineSearched(BusLineResult result, int rCode) {
            // Only code 1000 counts as success; any other code is appended to the network error
            // text shown to the user.
            if (rCode == 1000) {
                // A result for any query other than the current busLineQuery falls to the
                // not-found message.
                if (result != null && result.getQuery() != null
                        && result.getQuery().equals(busLineQuery)) {
                    // A result of another search category is dropped with no message.
                    if (result.getQuery().getCategory() ==
                            BusLineQuery.SearchType.BY_LINE_NAME) {
                        if (result.getPageCount() > 0 &&
                                result.getBusLines() != null &&
                                result.getBusLines().size() >
                                        0) {

                            busLineResult = result;
                            // Kept so the direction button can redraw from these items without
                            // searching again.
                            lineItems = result.getBusLines();

                            // Removes overlays from any earlier draw before the chosen item is
                            // added.
                            clearMapKeepMyMarker();//清理地图上的所有覆盖物

                            BusLineOverlay busLineOverlay = null;
                            // Same rule as the direction button; when the station names are blank,
                            // index 0 is drawn for flag "0" and index 1 for any other value.
                            if(lineItems.size() > 1){
                                if(StringHelper.isBlank(firstStation) || StringHelper.isBlank(lastStation)){
                                    //判断首末站是否为空，则上下行名称确定线性线路
                                    if("0".equals(isUpDown)){
                                        busLineOverlay = new BusLineOverlay(context, aMap,
                                                lineItems.get(0));
                                    }else{
                                        busLineOverlay = new BusLineOverlay(context, aMap,
                                                lineItems.get(1));
                                    }
                                }else{
                                    //获取首末站对应的线路
                                    if(!firstStation.contains(lineItems.get(0).getOriginatingStation())
                                            && !lastStation.contains(lineItems.get(0).getTerminalStation())){
                                        if(!firstStation.equals(lineItems.get(1).getOriginatingStation())
                                                && !lastStation.equals(lineItems.get(1).getTerminalStation())){
                                            //上下行确定线路
                                            if("0".equals(isUpDown)){
                                                busLineOverlay = new BusLineOverlay(context, aMap,
                                                        lineItems.get(0));
                                            }else{
                                                busLineOverlay = new BusLineOverlay(context, aMap,
                                                        lineItems.get(1));
                                            }
                                        }else{
                                            //线路2符合首末站
                                            busLineOverlay = new BusLineOverlay(context, aMap,
                                                    lineItems.get(1));
                                        }
                                    }else{
                                        //线路1符合首末站
                                        busLineOverlay = new BusLineOverlay(context, aMap,
                                                lineItems.get(0));
                                    }
                                }
                            }else{
                                busLineOverlay = new BusLineOverlay(context, aMap,
                                        lineItems.get(0));
                            }
                            if(busLineOverlay != null){
                                busLineOverlay.removeFromMap();
                                busLineOverlay.addToMap();
                                busLineOverlay.zoomToSpan();
                            }else{
                                Toast.makeText(context, "抱歉,未找到该线路信息", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(context, "抱歉,未找到该线路信息", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, "未找到该线路信息", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "查询出错，请检查网络连接" + rCode, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 清理地图覆盖物并重新添加当前位置标识
     */
    private void clearMapKeepMyMarker() {
        // mymarker must exist, since setUpMap creates it. Its position is read before clear
        // because aMap.clear removes every marker, this one included.
        LatLng markerPos = mymarker.getPosition();
        aMap.clear();
        MarkerOptions options = myMarkerOptions();
        // A marker that never had a position is re-added without one, as at setup.
        if (markerPos != null) {
            options.position(markerPos);
        }
        // The field now points at the new marker, so later location taps move the visible one.
        mymarker = aMap.addMarker(options);
    }

    /**
     * 当前位置标识
     */
    private MarkerOptions myMarkerOptions() {

        //当前位置标识的动画图标
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        // Six frames are loaded in order, point1 to point6, into a new list on each call.
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point6));

        // Animated marker cycling through the six point images, with period setting how often the
        // frame changes.
        return new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist)
                .period(50);
    }

    /**
     * 初始化地图
     */
    private void setUpMap() {
        // It has no position until the location button sets one.
        mymarker = aMap.addMarker(myMarkerOptions());

        /**
         * 定位显示的控件，包括定位视图、方向、经纬度坐标等进行设置
         */
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细

        /**
         * 设置交通样式
         */
        MyTrafficStyle msy = new MyTrafficStyle();
        // All four congestion levels get the same colour, so traffic lines look alike at any
        // speed.
        msy.setCongestedColor(0xFF34B000);
        msy.setSeriousCongestedColor(0xFF34B000);
        msy.setSlowColor(0xFF34B000);
        msy.setSmoothColor(0xFF34B000);

        /**
         * 视图控制
         */
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setTrafficEnabled(true);
        aMap.setMyTrafficStyle(msy);
        // Starting zoom level 12, the same level the location button returns to.
        aMap.moveCamera(CameraUpdateFactory.zoomTo((float) 12));
        // Registers this activity as the location source, so the map calls its activate and
        // deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        // The built-in buttons are hidden; the layout's own zoom and location images replace them.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Marker taps go to markClick, and info windows are built by MarkInfoWindowAdapter.
        aMap.setOnMarkerClickListener(markClick);
        /**
         * 设置自定义InfoWindow样式
         */
        markInfoWindowAdapter = new MarkInfoWindowAdapter();
        aMap.setInfoWindowAdapter(markInfoWindowAdapter);
    }

    /**
     * 开始进行定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is always replaced, but a client is built only if none exists; repeated
        // calls reuse it and just start a new request.
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationOption.setInterval(10 * 1000);
            mLocationOption.setKillProcess(true);
            // One fix per startLocation, so each location-button tap asks for a fresh fix.
            mLocationOption.setOnceLocation(true);
            mLocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网,此处只定位一次
        }
        // Runs on every call, including when the client already existed.
        mLocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The client is stopped, destroyed and dropped, so the next activate creates a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Fixes that arrive while no map listener is held are ignored.
        if (mListener != null && aLocation != null) {
            if (aLocation != null
                    && aLocation.getErrorCode() == 0) {
                // A fix reported as exactly 0,0 is replaced with the same fallback coordinates
                // used in the error branch.
                if (aLocation.getLatitude() == 0.0 && aLocation.getLongitude() == 0.0) {
                    aLocation.setLatitude(36.058039);
                    aLocation.setLongitude(103.823557);
                }
                // Only stored here; it takes effect when the location button is tapped.
                myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
            } else {
                // On a location error myLatLng takes the fallback, so the my-location button moves there.
                aLocation.setLatitude(36.058039);
                aLocation.setLongitude(103.823557);
                myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        // deactivate clears mListener, so the listener is saved and restored here; after resume
        // the location button passes this field back to activate.
        OnLocationChangedListener listener = mListener;
        // Stops location requests while the activity is paused.
        deactivate();
        mListener = listener;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Frees a location client if one is still held.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    private View.OnClickListener myLocationBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Starts a new asynchronous fix, but the move below uses the earlier one in myLatLng,
            // so a tap before any fix arrives only starts the request.
            activate(mListener);
            // 将地图移动到定位点
            if (myLatLng != null) {
                mymarker.setPosition(myLatLng);
                // The location arrow takes the current camera bearing, while the camera itself is
                // reset to bearing 0.
                float bearing = aMap.getCameraPosition().bearing;
                aMap.setMyLocationRotateAngle(bearing);
                // The CameraPosition arguments are target, zoom 12, tilt 0 and bearing 0.
                aMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(myLatLng, 12, 0, 0)), null);
            }
        }
    };

    private View.OnClickListener bigBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Animated zoom in by one level per tap; smallClick below does the reverse.
            aMap.animateCamera(CameraUpdateFactory
                    .zoomIn());
        }
    };

    private View.OnClickListener smallClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            aMap.animateCamera(CameraUpdateFactory
                    .zoomOut());
        }
    };

    private AMap.OnMarkerClickListener markClick = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning true tells the map the click was handled, so its default marker behaviour
            // does not run.
            if (aMap != null) {
                marker.showInfoWindow();
            }
            return true;
        }
    };

    private class MarkInfoWindowAdapter implements AMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker arg0) {
            // Returning null here leaves the whole window to getInfoWindow.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // A new view is inflated each time a window is shown.
            View infoWindow = getLayoutInflater().inflate(
                    R.layout.traffic_speed_window, null);
            render(marker, infoWindow);
            return infoWindow;
        }

        public void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            // A marker with no title shows an empty title field.
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }
        }
    }


}
