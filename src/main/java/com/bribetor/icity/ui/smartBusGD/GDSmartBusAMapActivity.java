/*
 * Shows a single bus line on an AMap map, looked up by the line number passed in the launching
 * Intent, and lets the user switch between its two directions. onCreate reads the extras, initView
 * sets up the map and buttons, and initData starts an asynchronous line search. The search
 * listener stores the returned lines in lineItems and draws one of them. The direction button
 * reuses lineItems, so it works only after a successful search. The activity is also the map's
 * location source: activate and deactivate start and release a one-shot location client, and
 * onPause and onResume stop it and restart it with the saved listener.
 */
package com.bribetor.icity.ui.smartBusGD;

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
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图显示公交路线信息
 */
public class GDSmartBusAMapActivity extends BaseActivity implements LocationSource, AMapLocationListener {
    /**
     * Obtained once from mMapView in initView; every overlay, camera move and map listener goes
     * through it.
     */
    private AMap aMap;
    private MapView mMapView;
    private TextView topTitle, shareBtn;
    private ImageView smallImg, bigImg, myPointImg;
    private Context context;
    /**
     * Set only in onLocationChanged and null until the first callback, so until then the
     * my-location button does not move the camera.
     */
    private LatLng myLatLng;//自己的位置
    private Marker mymarker;//自己位置的Marker
    /**
     * Map-supplied callback, set in activate and cleared in deactivate; onLocationChanged forwards
     * fixes only while it is non-null.
     */
    private com.amap.api.maps.LocationSource.OnLocationChangedListener mListener;
    /**
     * Filled in onPause from mListener and used once in onResume, which then clears it.
     */
    private com.amap.api.maps.LocationSource.OnLocationChangedListener pausedListener;//暂停时保存的定位监听
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private MarkInfoWindowAdapter markInfoWindowAdapter;

    /**
     * Null until a search returns at least one line. When several lines come back, only the first
     * two are ever drawn: index 0 for direction "0" and index 1 otherwise.
     */
    private List<BusLineItem> lineItems = null;
    private BusLineQuery busLineQuery;		//公交线路查询
    private BusLineSearch busLineSearch;	//公交线路查询对象
    private BusLineResult busLineResult;	//公交线路结果对象
    private String lineNo;	//传递过来的公交编号
    private String lineName;	//传递过来的公交名称
    /**
     * Compared only with "0"; any other value, including null, counts as the other direction.
     */
    private String isUpDown;	//传递过来的上下行
    /**
     * Matched against the origin and terminal names of the found lines, by substring or exact
     * equality, to choose which line to draw.
     */
    private String firstStation,lastStation;//传递过来的首末站

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_amap);
        context = this;
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.mapView);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);

        //获取传递过来的公交站点信息
        lineNo=getIntent().getStringExtra("lineNo");	//传递过来的公交编号
        lineName=getIntent().getStringExtra("lineName");//传递过来的公交名称
        isUpDown=getIntent().getStringExtra("isUpDown");//传递过来的上下行
        firstStation=getIntent().getStringExtra("firstStation");//传递过来的首末站
        lastStation=getIntent().getStringExtra("lastStation");//传递过来的首末站

        // Order matters: the extras must be read before initView sets the title from lineName.
        // initData runs after initView because it rewrites topTitle and draws on aMap.
        initView();
        initData();
    }
    /** 初始化界面布局 */
    private void initView() {
        // getMap runs only after mMapView.onCreate in onCreate, and setUpMap runs just once, while
        // aMap is still null.
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
        topTitle=(TextView)findViewById(R.id.centerTitle);
        shareBtn=(TextView)findViewById(R.id.shareButton);
        myPointImg=(ImageView)findViewById(R.id.mypointImg);
        smallImg=(ImageView)findViewById(R.id.smallImg);
        bigImg=(ImageView)findViewById(R.id.bigImg);
        mMapView=(MapView)findViewById(R.id.mapView);

        topTitle.setText(lineName);
        // The top-right share button is reused as the direction switch.
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setText("换向");

        bigImg.setOnClickListener(bigBtnClick);
        smallImg.setOnClickListener(smallClick);
        myPointImg.setOnClickListener(myLocationBtnClick);
        //换向公交线路
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //线路查询结果尚未返回
                if(lineItems == null){
                    Toast.makeText(context, "抱歉,未找到该线路信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Toggles direction: "0" becomes "1", and "1", null or any other value becomes
                // "0".
                if("0".equals(isUpDown)){
                    isUpDown="1";
                }else{
                    isUpDown="0";
                }
                // Swaps the terminals so the matching below looks for the reverse trip; first "A"
                // and last "B" become first "B" and last "A".
                String temp=firstStation;
                firstStation=lastStation;
                lastStation=temp;

                // Removes everything drawn, including the previous direction's overlay, before the
                // new one is built.
                aMap.clear();//清理地图上的所有覆盖物
                BusLineOverlay busLineOverlay=null;
                //多条公交线路
                if(lineItems.size()>1){
                    if(StringHelper.isBlank(firstStation)||StringHelper.isBlank(lastStation)){
                        if("0".equals(isUpDown)){
                            busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
                        }else{
                            busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
                        }
                    }else if(firstStation.contains(lineItems.get(0).getOriginatingStation())||lastStation.contains(lineItems.get(0).getTerminalStation())){
                        busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
                    }else if(firstStation.equals(lineItems.get(1).getOriginatingStation())||lastStation.equals(lineItems.get(1).getTerminalStation())){
                        busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
                    }else{
                        if("0".equals(isUpDown)){
                            busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
                        }else{
                            busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
                        }
                    }
                }else{
                    // A single line is drawn whatever the direction, so switching only swaps the
                    // stored terminals and redraws the same line.
                    busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
                }
                if(busLineOverlay != null){
                    busLineOverlay.removeFromMap();
                    // The chosen overlay is removed, added, then zoomToSpan is called, in that
                    // order, after the map was cleared above.
                    busLineOverlay.addToMap();
                    busLineOverlay.zoomToSpan();
                }else{
                    Toast.makeText(context, "抱歉,未找到该线路信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // replace swaps every "X", not only the leading one, so "X12" becomes "新区12". topTitle, set
        // in initView from the unconverted name, is updated here.
        if(lineName.startsWith("X")){
            lineName=lineName.replace("X", "新区");
            topTitle.setText(lineName);
        }
        //根据线路编号进行查询
        busLineQuery = new BusLineQuery(lineNo, BusLineQuery.SearchType.BY_LINE_ID, "");
        // 设置每页返回多少条数据
        busLineQuery.setPageSize(10);
        // 设置查询第几页
        busLineQuery.setPageNumber(0);
        // The listener is registered before searchBusLineAsyn is called. The query asks by line ID
        // for page 0, with up to 10 lines per page.
        busLineSearch = new BusLineSearch(this, busLineQuery);
        busLineSearch.setOnBusLineSearchListener( resultListener );
        busLineSearch.searchBusLineAsyn();
    }

    /**
     * 公交线路查询监听对象
     */
    BusLineSearch.OnBusLineSearchListener resultListener = new BusLineSearch.OnBusLineSearchListener() {
        @Override
        public void onBusLineSearched(BusLineResult result, int rCode) {
            // Only result code 1000 is handled as success; any other code shows a network-error
            // toast with the code appended.
            if (rCode == 1000) {
                // The result's query must equal the current busLineQuery, so a result for any
                // other query gets a "not found" toast.
                if (result != null && result.getQuery() != null
                        && result.getQuery().equals(busLineQuery)) {
                    // Results of any other search type fall through with no message.
                    if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_ID) {
                        if (result.getPageCount() > 0
                                && result.getBusLines() != null
                                && result.getBusLines().size() > 0) {
                            busLineResult = result;
                            // Assigning lineItems here is what makes the direction switch usable.
                            lineItems = result.getBusLines();
                            aMap.clear();//清理地图上的所有覆盖物
                            BusLineOverlay busLineOverlay=null;
                            //多条公交线路
                            if(lineItems.size()>1){
                                if(StringHelper.isBlank(firstStation)||StringHelper.isBlank(lastStation)){
                                    if("0".equals(isUpDown)){
                                        busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
                                    }else{
                                        busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
                                    }
                                }else if(firstStation.contains(lineItems.get(0).getOriginatingStation())||lastStation.contains(lineItems.get(0).getTerminalStation())){
                                    busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
                                }else if(firstStation.equals(lineItems.get(1).getOriginatingStation())||lastStation.equals(lineItems.get(1).getTerminalStation())){
                                    busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
                                }else{
                                    if("0".equals(isUpDown)){
                                        busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
                                    }else{
                                        busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
                                    }
                                }
                            }else{
                                busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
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
                }else{
                    Toast.makeText(context, "未找到该线路信息", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "查询出错，请检查网络连接" + rCode, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * 初始化地图控件
     */
    private void setUpMap() {
        // The six frames make mymarker an animated icon, and period sets how quickly the frames
        // cycle.
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        // anchor(0.5f, 0.5f) centres the icon on the marker position.
        mymarker = aMap.addMarker(new MarkerOptions().
                anchor(0.5f, 0.5f).
                icons(giflist).
                period(50));
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);// 设置边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        MyTrafficStyle msy = new MyTrafficStyle();
        // All four congestion levels get the same colour, so the traffic layer does not
        // distinguish speeds.
        msy.setCongestedColor(0xFF34B000);
        msy.setSeriousCongestedColor(0xFF34B000);
        msy.setSlowColor(0xFF34B000);
        msy.setSmoothColor(0xFF34B000);
        aMap.setMapType(1);
        aMap.setTrafficEnabled(true);
        aMap.setMyTrafficStyle(msy);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12));// 设置缩放级别
        // 设置定位监听
        aMap.setLocationSource(this);
        // 隐藏地图自带的定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        //设置地图的放大缩小按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 设置是否允许手势滑动地图
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        // 设置手势缩放是否可以用
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        // 设置地图比例尺是否显示
        aMap.getUiSettings().setScaleControlsEnabled(true);
        // 启用定位图层
        aMap.setMyLocationEnabled(true);

        // Clicked markers open their info window through markClick, drawn by
        // markInfoWindowAdapter.
        aMap.setOnMarkerClickListener(markClick);

        markInfoWindowAdapter = new MarkInfoWindowAdapter();
        aMap.setInfoWindowAdapter(markInfoWindowAdapter);
    }

    /**
     * 点击定位我的位置
     */
    private View.OnClickListener myLocationBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for a new one-shot fix with the current map listener. The camera moves to
            // myLatLng from an earlier fix, because the new fix arrives asynchronously.
            GDSmartBusAMapActivity.this.activate(mListener);
            if(myLatLng!=null){
                mymarker.setPosition(myLatLng);
                // The my-location icon is turned to the current camera bearing. The camera then
                // animates to myLatLng at zoom 12 with tilt 0 and bearing 0.
                float bearing = GDSmartBusAMapActivity.this.aMap.getCameraPosition().bearing;
                GDSmartBusAMapActivity.this.aMap.setMyLocationRotateAngle(bearing);
                GDSmartBusAMapActivity.this.aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng, 12, 0, 0)), null);
            }

        }
    };
    /**
     * 放大按钮
     */
    private View.OnClickListener bigBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            aMap.animateCamera(CameraUpdateFactory.zoomIn());
        }
    };

    /**
     * 缩小按钮
     */
    private View.OnClickListener smallClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            aMap.animateCamera(CameraUpdateFactory.zoomOut());
        }
    };

    /**
     * 地图标注点击事件
     */
    private AMap.OnMarkerClickListener markClick = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (aMap != null) {
                marker.showInfoWindow();// 设置点击InfoWindow,没有这一句InfoWindow可能看不到
            }
            // Returning true marks the click as consumed, so the showInfoWindow call above is what
            // shows the window.
            return true;
        }
    };

    /**
     * 启动单次定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built once and reused until deactivate discards it; the next activate then
        // builds a new one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(10000);
            mLocationOption.setKillProcess(true);
            // With single-shot mode each startLocation delivers one fix, so each press of the
            // my-location button asks for one new position.
            mLocationOption.setOnceLocation(true);//true 单次定位
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);

        }
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing mListener stops onLocationChanged from forwarding fixes. The client is stopped,
        // destroyed and set to null, so activate will create a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Callbacks arriving after deactivate are ignored because mListener is then null.
        if (mListener != null && aLocation != null) {
            if (aLocation != null && aLocation.getErrorCode() == 0) {
                // A fix of exactly 0.0, 0.0 is replaced by the fixed fallback coordinates before
                // it reaches myLatLng and the map.
                if(aLocation.getLatitude()==0.0&&aLocation.getLongitude()==0.0){
                    aLocation.setLatitude(36.058039);
                    aLocation.setLongitude(103.823557);
                }
                myLatLng=new LatLng(aLocation.getLatitude(),aLocation.getLongitude());
                // Passing the fix to the map's listener is what moves the built-in location layer.
                mListener.onLocationChanged(aLocation);
            } else {
                // On an error code myLatLng takes the fallback, so the my-location button moves there.
                aLocation.setLatitude(36.058039);
                aLocation.setLongitude(103.823557);
                myLatLng=new LatLng(aLocation.getLatitude(),aLocation.getLongitude());
            }
        }
    }

    /**
     * 消息窗口适配器
     */
    private class MarkInfoWindowAdapter implements AMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker arg0) {

            // Returning null here does not affect display, because getInfoWindow already supplies
            // the whole window.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // A new view is inflated on each call and filled by render.
            View infoWindow = getLayoutInflater().inflate(R.layout.traffic_speed_window, null);
            render(marker, infoWindow);
            return infoWindow;
        }

        /**
         * 自定义infowinfow窗口
         */
        public void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = (TextView) view.findViewById(R.id.title);
            // A marker without a title gets empty text.
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mMapView != null) {
            mMapView.onResume();
        }
        // Restarts location only if onPause saved a listener, then clears it so it is used once.
        if (pausedListener != null) {
            activate(pausedListener);
            pausedListener = null;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mListener != null) {
            // mListener is saved here because deactivate below sets it to null.
            pausedListener = mListener;
        }
        if(mMapView != null) {
            mMapView.onPause();
        }
        // Location stops and its client is released while paused. onResume calls activate again
        // with the saved listener.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMapView != null) {
            // The map view saves its own state into the same bundle as the activity.
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMapView != null) {
            mMapView.onDestroy();
        }
        // After a normal pause mLocationClient is already null, so this only releases a client
        // that is still present.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }
}
