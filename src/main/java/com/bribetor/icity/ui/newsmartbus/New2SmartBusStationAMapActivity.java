/*
 * Shows one bus station on an AMap map, together with an animated marker for the device's own
 * position. onCreate reads the station name, info text and coordinates from the launching intent
 * and builds the map through initView and setUpMap. It then either places the station marker at
 * once from the given coordinates or, when they are blank, looks the station up by name in
 * GetStaionInfoTask and places the marker in onPostExecute. Because the activity is the map's
 * location source, the map calls activate, which starts one-shot fixes that arrive in
 * onLocationChanged. stationLL and myLatLng are the state these paths share.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MyTrafficStyle;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *
 * 公交地图
 *
 */
public class New2SmartBusStationAMapActivity extends BaseActivity implements LocationSource, AMapLocationListener {
    private LayoutInflater mInflater;
    private Context context;
    private MapView mMapView;
    private ImageView myPointImg;
    private TextView topTitle;
    private TextView shareBtn;
    private ImageView smallImg;
    private ImageView bigImg;
    /**
     * Animated marker for the device position; it is created once in setUpMap and moved by
     * onLocationChanged and by the locate button.
     */
    private Marker mymarker;
    private String stationLat;
    private String stationLng;
    private String stationName;
    private String stationInfo;

    /**
     * Station position after conversion by DistanceUtil.baidu2Gaode; it stays null until known,
     * and while it is null each location fix is also passed to the map's own location layer.
     */
    private LatLng stationLL;
    private AMap aMap;
    /**
     * Listener handed in by the map through activate; location fixes are forwarded to it only
     * while it is not null.
     */
    private OnLocationChangedListener mListener;
    // 定位需要的声明
    private AMapLocationClient mLocationClient = null;// 定位发起端
    private AMapLocationClientOption mLocationOption = null;// 定位参数
    private MarkInfoWindowAdapter markInfoWindowAdapter;
    /**
     * Last device position set by onLocationChanged and used by the locate button; it is null
     * until the first callback that carries a location.
     */
    private LatLng myLatLng;
    private String CITY_NAME = "兰州市";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_amap);
        context = this;
        mInflater = getLayoutInflater();
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        if (StringHelper.isEmpty(Cache.CITY_NAME)){
            CITY_NAME = "兰州市";
        }else {
            CITY_NAME = Cache.CITY_NAME;
        }
        // Any of these extras may be absent; a missing stationName leaves the title empty and is
        // passed to the name lookup as null.
        stationInfo = getIntent().getStringExtra("stationInfo");
        stationName = getIntent().getStringExtra("stationName");
        stationLng = getIntent().getStringExtra("stationLng");
        stationLat = getIntent().getStringExtra("stationLat");
        //初始化topbar和地图
        initView();

        // Both coordinates must be non-blank numeric text and are converted before use; if the
        // conversion gives null, no marker is placed and no lookup is started.
        if (StringHelper.isNotBlank(stationLat) && StringHelper.isNotBlank(stationLng)) {
            stationLL = DistanceUtil.baidu2Gaode(context, Double.parseDouble(stationLat), Double.parseDouble(stationLng));
            if (stationLL != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stationLL, 16));
                addMarkersToMap(stationLL, getBikeMeView(), stationInfo);
            }
        }else {
            // Without coordinates the station is fetched by name off the main thread, and the
            // marker is added later in onPostExecute.
            new GetStaionInfoTask().execute(new String[]{stationName});
        }

    }

    /**
     * 初始化topbar和地图
     */
    private void initView(){
        // getMap and setUpMap run only while aMap is null, so a second call of initView would not
        // add a second animated marker or a second set of listeners.
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }

        topTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);
        myPointImg = (ImageView) findViewById(R.id.mypointImg);
        smallImg = (ImageView) findViewById(R.id.smallImg);
        bigImg = (ImageView) findViewById(R.id.bigImg);
        mMapView = (MapView) findViewById(R.id.mapView);
        topTitle.setText(stationName);

        shareBtn.setVisibility(View.GONE);
        //点击放大按钮，放大地图
        bigImg.setOnClickListener(bigBtnClick);
        //点击缩小按钮，缩小地图
        smallImg.setOnClickListener(smallClick);
        //点击重新定位按钮，重新定位当前位置
        myPointImg.setOnClickListener(myLocationBtnClick);
    }

    /**
     * 实例化地图，初始化
     */
    private void setUpMap() {

        // Six frames of an animated icon that the marker cycles through at the period given below;
        // the marker has no position until the first location fix sets one.
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));
        // 自定义定位蓝点图标
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.BLACK);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(1);

        //设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        aMap.setMyLocationStyle(myLocationStyle);
        MyTrafficStyle msy=new MyTrafficStyle();
        // The same colour is set for all four traffic levels, so congested, seriously congested,
        // slow and smooth roads are drawn alike.
        msy.setCongestedColor( 0xff34b000 );
        msy.setSeriousCongestedColor( 0xff34b000 );
        msy.setSlowColor( 0xff34b000 );
        msy.setSmoothColor( 0xff34b000 );
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setTrafficEnabled(true);
        aMap.setMyTrafficStyle(msy);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        // With this activity as the location source and the location layer enabled below, the map
        // calls activate to start positioning and deactivate to stop it.
        aMap.setLocationSource(this);//设置定位资源
        UiSettings usetting=aMap.getUiSettings();
        // The built-in location and zoom buttons are turned off; myPointImg, bigImg and smallImg
        // from the layout take their roles instead.
        usetting.setMyLocationButtonEnabled(false);
        usetting.setZoomControlsEnabled(false);
        usetting.setScrollGesturesEnabled(true);
        usetting.setZoomGesturesEnabled(true);
        usetting.setScaleControlsEnabled(true);
        aMap.setMyLocationEnabled(true);//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        //点击mark点有消息
        aMap.setOnMarkerClickListener(markClick);

        // Every marker's info window, the station's included, is drawn by this adapter.
        markInfoWindowAdapter = new MarkInfoWindowAdapter();
        aMap.setInfoWindowAdapter(markInfoWindowAdapter);
    }
    /**
     * 在地图上添加标记
     */
    private Marker addMarkersToMap(LatLng ll,View view,String titleName) {
        // The view is turned into a bitmap icon once, so later changes to the view do not show on
        // the marker; the title is the text the info window adapter displays.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(ll);
        markerOption.title(titleName);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.setFlat(true);
        return aMap.addMarker(markerOption);
    }

    private View getBikeMeView() {
        // Inflated without a parent, so no parent layout parameters apply; each call returns a new
        // view.
        return mInflater.inflate(R.layout.parking_bike_me_marker_layout, null);
    }

    //定位小蓝点(自定义)
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client is built lazily and then reused; after deactivate sets it to null, the next
        // call builds a fresh one. The listener is replaced on every call.
        mListener = listener;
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
            //单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
        }
        // With once-location set, each start yields a single fix rather than a stream, which is
        // why the locate button calls activate again to get a new one.
        mLocationClient.startLocation();
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore any callback that still arrives.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Setting this to null lets onDestroy skip the client and lets activate build a new one.
        mLocationClient = null;
    }
    /*
     *定位小蓝点位置改变回调函数(自定义)
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {

        // Fixes are handled only while a map listener is attached; an error code of 0 marks a
        // successful fix.
        if (mListener != null && aLocation != null) {
            if (aLocation != null
                    && aLocation.getErrorCode() == 0) {
                // A fix of exactly 0,0 is replaced with the fixed fallback coordinates before it
                // is used.
                if (aLocation.getLatitude()==0 && aLocation.getLongitude()==0){
                    aLocation.setLatitude(36.058039);
                    aLocation.setLongitude(103.823557);
                }
                // Forwarding to the map's listener updates its location layer; once the station
                // position is known this step is skipped, and the device position is shown only by
                // mymarker.
                if (stationLL==null){
                    mListener.onLocationChanged(aLocation);
                }
                myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                mymarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
                // The dot follows the camera bearing; for example, a map rotated to 90 degrees
                // gives the dot an angle of 90.
                float bearing = aMap.getCameraPosition().bearing;
                aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
            } else {
                // 不能定位到当前位置时，使用兰州市中心的坐标
                aLocation.setLatitude(36.058039);
                // On a failed fix the fallback coordinates still go into myLatLng, so the locate
                // button has a target, while the markers and the map listener are left unchanged.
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
        // Location updates stop whenever the screen leaves the foreground. The map's listener is
        // kept for the next activate.
        OnLocationChangedListener listener = mListener;
        // deactivate also clears mListener; saving and restoring it lets the locate button's
        // activate(mListener) keep feeding the same map listener after the screen returns.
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
        // onPause has already destroyed and cleared any client started before it, so this only
        // handles a client that still exists.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 自定义信息窗口
     */
    private class MarkInfoWindowAdapter implements AMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker arg0) {
            // No content view is supplied; the whole window comes from getInfoWindow.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View infoWindow = null;
            // 设置添加view
            infoWindow = getLayoutInflater().inflate(
                    R.layout.traffic_speed_window, null);
            render(marker, infoWindow);
            return infoWindow;
        }

        /**
         * 自定义infowinfow窗口
         */
        public void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            // A marker with no title gets empty text rather than keeping the layout's default
            // text.
            if (title != null) {
                titleUi.setText(title);

            } else {
                titleUi.setText("");
            }
        }
    }

    // 点击放大地图
    private View.OnClickListener bigBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each press zooms in one level with animation; smallClick below does the reverse.
            aMap.animateCamera(CameraUpdateFactory.zoomIn());
        }
    };
    // 点击缩小地图
    private View.OnClickListener smallClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            aMap.animateCamera(CameraUpdateFactory.zoomOut());
        }
    };
    private View.OnClickListener myLocationBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests a new one-shot fix, whose result arrives later in onLocationChanged, so the
            // camera below moves to the previous fix, if there is one.
            activate(mListener);
            if (myLatLng!=null){
                mymarker.setPosition(myLatLng);
                float bearing = aMap.getCameraPosition().bearing;
                aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
                // The camera goes to zoom 12 with tilt and bearing reset to 0, so a rotated map
                // snaps back to north-up.
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng, 12, 0, 0)), null);
            }
        }
    };
    /**
     * 点击mark点时显示信息窗口
     */
    private AMap.OnMarkerClickListener markClick = new AMap.OnMarkerClickListener() {
        // marker 对象被点击时回调的接口
        // 返回 true 则表示接口已响应事件，否则返回false

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning true consumes the click, so the map's default marker-click behaviour does
            // not run and only the info window opens.
            if (aMap != null) {
                marker.showInfoWindow();
            }
            return true;
        }
    };
    /**
     * 根据站点名称获取站点信息（站点没有经纬度信息时，重新获取站点的经纬度）
     *
     */
    class GetStaionInfoTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            String stationName =  params[0];
            Map<String, Object> info = null;
            try {
                // The reply is read for res_code and, on success, for body.bus_station_info.
                info = api.getStationByName(getUserId_2(), getUserAccount(), stationName);
                String resCode = StringHelper.convertToString(info.get("res_code"));
                // 判断是否请求成功
                if (StringUtils.isNotBlank(resCode) && "0".equals(resCode)) {
                    info = (Map<String, Object>) ((Map<String, Object>) info.get("body")).get("bus_station_info");
                } else {
                    info = null;
                }
            } catch (Exception e) {
                // Any failure here, such as a null reply or a body of the wrong type, ends as
                // null, which onPostExecute ignores without a message.
                info = null;
                e.printStackTrace();
            }
            return info;
        }


        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // A null result leaves the map as it is; only a station that was found but has
            // unusable coordinates shows the toast.
            if(result != null) {
                try {
                    // A missing or non-numeric STATION_LAT or STATION_LNG throws here and is
                    // treated the same as a failed conversion.
                    Double lat = Double.parseDouble(StringHelper.convertToString((result.get("STATION_LAT"))));
                    Double lng = Double.parseDouble(StringHelper.convertToString((result.get("STATION_LNG"))));
                    stationLL = DistanceUtil.baidu2Gaode(context, lat, lng);
                } catch (Exception e) {
                    stationLL = null;
                }
                if (stationLL!=null){
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stationLL, 16));
                    addMarkersToMap(stationLL,getBikeMeView(),stationInfo);
                }else {
                    Toast.makeText(context, "站点经纬度信息不全", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
