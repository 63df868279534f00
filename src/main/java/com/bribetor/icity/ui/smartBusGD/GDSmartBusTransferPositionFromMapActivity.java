/*
 * Lets the user pick a transfer position by panning a map, then returns that point and its address
 * to the calling screen. onCreate centres the map on the cached location and adds an animated
 * marker. It also registers a camera listener: each finished pan starts an asynchronous
 * reverse-geocode of the new centre, and the callback shows the address and updates myCenter. The
 * locate button requests location permission; once granted, the custom location source takes one
 * fix that moves the marker and camera, using fixed coordinates if the fix fails. The confirm
 * button puts the address and myCenter into the result Intent and finishes.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.StringHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 从地图选取换乘位置界面(高德地图版)
 */
public class GDSmartBusTransferPositionFromMapActivity extends BaseActivity {
    // 地图zoom--放大
    private static final float MAP_ZOOM = 16;
    private AMap aMap;
    private MapView mapView;
    private ImageButton myPoint;
    private ImageView smallBtn;
    private ImageView bigBtn;
    private TextView centerTitle;
    private TextView searchBtn;
    /**
     * Point returned on confirm. It starts at the cached location and is replaced by every
     * successful reverse-geocode and every location callback.
     */
    private LatLng myCenter;
    private Marker mymarker;
    /**
     * String copies of the last camera target, rewritten on every finished pan.
     */
    private String centerLat = "";
    private String centerLng = "";
    RelativeLayout address_frame;
    private TextView address_detail_tv;
    /**
     * Text shown in the address panel and sent as "Node": the trimmed formatted address or the
     * failure text. It is null until the first geocode callback.
     */
    private String centerFomatAddress;
    private TextView ok_btn;
    // 自定义定位源
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Created lazily in MyLocalSource.activate, then destroyed and nulled in deactivate, so an
     * activation after a deactivate builds a new client.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch geocoderSearch;
    private Marker resultMarker = null;
    private BaseActivity context;
    /**
     * Frames cycled by the position marker to animate it.
     */
    private ArrayList<BitmapDescriptor> giflist;
    public static final int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_transfer_position_from_map);
        context = this;
        // An empty or null cached city name is replaced with a fixed default.
        if (TextUtils.isEmpty(Cache.CITY_NAME)) {
            Cache.CITY_NAME = "兰州市";
        }
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // Must be set before setUpMap, which moves the camera to this point.
        myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        initGeoSearch();
        initView();
    }

    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        searchBtn = (TextView) findViewById(R.id.searchButton);
        searchBtn.setVisibility(View.GONE);
        address_frame = (RelativeLayout) findViewById(R.id.address_frame);
        address_detail_tv = (TextView) findViewById(R.id.address_detail_tv);
        ok_btn = (TextView) findViewById(R.id.ok_btn);
        myPoint = (ImageButton) findViewById(R.id.myPoint);
        smallBtn = (ImageView) findViewById(R.id.smallBtn);
        bigBtn = (ImageView) findViewById(R.id.bigBtn);
        // The locate button only asks for permission; location starts from the permission
        // callback.
        myPoint.setOnClickListener(myLocationBtnClick);
        smallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap zooms out one level with animation; bigBtn below zooms in one level.
                aMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });
        bigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("Node", centerFomatAddress);
                // Lng and Lat come from myCenter, which the geocode callback sets to the point it
                // resolved, not from centerLat and centerLng.
                bundle.putString("Local", "0");
                bundle.putString("Lng", StringHelper.convertToString(myCenter.longitude));
                bundle.putString("Lat", StringHelper.convertToString(myCenter.latitude));
                intent.putExtras(bundle);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });

    }

    private void startLocation() {
        // activate stores whatever listener it receives in mListener, so passing the field back
        // keeps the map's current listener. After deactivate it is null, and fixes then move the
        // marker but not the blue dot.
        myLocalSource.activate(mListener);
    }

    private View.OnClickListener myLocationBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Code 100 is what listener.onSucceed checks. The result comes back through
            // onRequestPermissionsResult.
            AndPermission.with(context)
                    .requestCode(100)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                            AndPermission.rationaleDialog(context, rationale).show();
                        }
                    })
                    .send();

        }
    };

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 100) {
                startLocation();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            Toast.makeText(context, "获取定位权限失败", Toast.LENGTH_SHORT).show();
            // For permissions denied permanently, the user is offered the system settings page
            // instead.
            if (AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                AndPermission.defaultSettingDialog(context, requestCode).setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置").show();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards every permission result to AndPermission, which dispatches it to listener by
        // request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }

    private void setUpMap() {
        // 自定义系统定位小蓝点
        // 设置定位图标
        giflist = new ArrayList<BitmapDescriptor>();
        // Six frames, played in order by the marker below.
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        // Anchor 0.5, 0.5 centres the icon on its position.
        mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icons(giflist).period(50));
        // 设置地图类型
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);//普通
        aMap.setTrafficEnabled(true);// 开启实时路况
        // The initial zoom is 15; a location fix later zooms to MAP_ZOOM (16).
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myCenter, 15));
        // 设置地图相关属性;
        aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false); // 设置放大缩小按钮
        aMap.getUiSettings().setScrollGesturesEnabled(true); // 设置地图是否可以手势滑动
        aMap.getUiSettings().setZoomGesturesEnabled(true); // 设置地图是否可以手势缩放大小

        //设置地图显示我的位置
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位
        // With a custom LocationSource set, the map activates it itself and hands over the
        // listener that ends up in mListener.
        aMap.setLocationSource(myLocalSource);
        // 设置地图改变监听，移动结束后查询屏幕中心点地址
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The address panel is hidden while the map moves, so a stale address is never
                // shown for a new centre.
                address_frame.setVisibility(View.GONE);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                address_frame.setVisibility(View.VISIBLE);
                // Placeholder text stays until onRegeocodeSearched replaces it.
                address_detail_tv.setText("正在加载...");
                LatLng ll = cameraPosition.target;
                centerLat = String.valueOf(ll.latitude);
                centerLng = String.valueOf(ll.longitude);
                LatLonPoint llp = new LatLonPoint(ll.latitude, ll.longitude);
                geoSearch(llp);
            }
        });
    }

    private void geoSearch(LatLonPoint llPoint) {
        //逆地址 获取数据
        RegeocodeQuery query = new RegeocodeQuery(llPoint, 200, GeocodeSearch.AMAP);
        // Returns at once; the result arrives in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    //创建逆地址对象
    private void initGeoSearch() {
        geocoderSearch = new GeocodeSearch(this);
        //创建搜索监听
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Only result code 1000 counts as success. Any other code, or a null address,
                // shows the failure text.
                if (rCode == 1000) {
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                    //位置解析成功
                    if (null != regeocodeAddress) {
                        centerFomatAddress = regeocodeAddress.getFormatAddress();
                        // Drops the fixed province-and-city prefix so only the local part is
                        // displayed.
                        centerFomatAddress = centerFomatAddress.replace("甘肃省兰州市", "");
                        RegeocodeQuery regeocodeQuery = regeocodeResult.getRegeocodeQuery();
                        LatLonPoint llPoint = regeocodeQuery.getPoint();
                        // myCenter follows the query point, so after quick pans the last callback
                        // to arrive decides what is confirmed.
                        myCenter = new LatLng(llPoint.getLatitude(), llPoint.getLongitude());
                    } else {
                        centerFomatAddress = "查找失败";
                    }
                } else {
                    centerFomatAddress = "查找失败";
                }
                // Runs for success and failure alike, so the placeholder is always replaced.
                address_detail_tv.setText(centerFomatAddress);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and destroys the location client before the MapView is torn down.
        myLocalSource.deactivate();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private MyAMapLocationListener myAMapLocationListener = new MyAMapLocationListener();
    private MyLocalSource myLocalSource = new MyLocalSource();

    class MyLocalSource implements LocationSource {
        @Override
        public void activate(OnLocationChangedListener listener) {
            // Keeps the map's listener so location callbacks can move the blue dot.
            mListener = listener;
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(context);
            }
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(myAMapLocationListener);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Requests a single fix in high-accuracy mode rather than continuous updates.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setInterval(10 * 1000);
            mLocationOption.setKillProcess(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }

        @Override
        public void deactivate() {
            // Clearing the listener stops later callbacks from updating the blue dot; nulling the
            // client makes the next activate create a new one.
            mListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }
    }

    //实现AMapLocationListener接口
    class MyAMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            Log.e("---onLocationChanged", "1");
            if (aLocation != null) {
                Log.e("---onLocationChanged", "2");
                if (aLocation != null) {
                    // Error code 0 is a successful fix; any other code takes the fallback branch.
                    if (aLocation.getErrorCode() == 0) {
                        // 定位成功回调信息，设置相关消息
                        Log.e("---onLocationChanged", "3");
                        // A fix of exactly 0,0 is treated as no position and replaced with fixed
                        // coordinates.
                        if (aLocation.getLatitude() == 0 && aLocation.getLongitude() == 0) {
                            //兰州 固定
                            aLocation.setLatitude(36.058039);
                            aLocation.setLongitude(103.823557);
                        }
                        // mListener is null after deactivate, so the blue dot is updated only
                        // while the source is active.
                        if (mListener != null) {
                            mListener.onLocationChanged(aLocation);// 显示系统小蓝点
                        }
                        //更改当前位置
                        myCenter = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                        mymarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
                        //跳转 位置 手动移动 默认定位参考
                        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myCenter, MAP_ZOOM, 0f, 30f)), null);
                    } else {
                        //兰州 固定
                        aLocation.setLatitude(36.058039);
                        aLocation.setLongitude(103.823557);
                        myCenter = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                        mymarker.setPosition(myCenter);
                        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myCenter, MAP_ZOOM, 0f, 30f)), null);
                    }
                }
            }
        }
    }

}
