/*
 * Shows a shop's location on a map, plans a driving route to it from the user's position, and
 * opens turn-by-turn guidance on request. onCreate reads the destination from the intent extras.
 * It takes the start from the last cached location fix or, failing that, from a one-shot location
 * request whose listener plans the route later. Both paths end in calculateDriveRoute. The
 * navigation listener then draws the result through the shared route overlay and sets the flag
 * that the guidance button checks. onDestroy releases the map view, the navigation and speech
 * singletons and the location client.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.TTSController;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;

/**
 * 商铺地图导航SDK类
 */
public class MerchantAddressNavigationActivity extends BaseActivity {
  private BaseActivity context;
  private MapView mapView;
  private AMap aMap;
  private LayoutInflater mInflater;

  private AMapNavi mAMapNavi;
  private RouteOverLay mRouteOverLay;
  private AMapLocationClient mLocationClient;
  private MyAMapLocationListener myAMapLocationListener;
  private AMapLocationClientOption mLocationOption;
  private TextView centerTitle;
  private String fromLat;
  private String fromLng;
  private String toLat;
  private String toLng;
  private TextView naviButton;
  private AMapNaviListener mapNaviListener = new MyAMapNaviListener();
  /**
   * Holds at most one start point. It is filled either in onCreate from a cached fix or later by
   * the location listener, and its emptiness tells the listener whether a route still has to be
   * planned.
   */
  private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
  private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
  /**
   * Set only by the route callbacks. The guidance button reads it to decide between launching
   * navigation and showing an error.
   */
  private boolean mIsCalculateRouteSuccess = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The no-title feature has to be requested before the content view is set, so this call comes
    // before super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    /*设置布局文件*/
    setContentView(R.layout.merchant_address_navigation_layout);
    mInflater = this.getLayoutInflater();
    context = this;
    // Falls back to a fixed city name when the shared cache has none.
    if (TextUtils.isEmpty(Cache.CITY_NAME)) {
      Cache.CITY_NAME = "兰州市";
    }

    mapView = (MapView) findViewById(R.id.map);
    // The MapView needs the saved state forwarded here. The other lifecycle methods below forward
    // onResume, onPause, onSaveInstanceState and onDestroy in the same way.
    mapView.onCreate(savedInstanceState);// 此方法必须重写

    /*获取商铺的坐标点*/
    toLat = getIntent().getStringExtra("merchantLAT");
    toLng = getIntent().getStringExtra("merchantLNG");

    // The location client must exist before getLastKnownLocation is called, and it starts its
    // one-shot request here. That request's listener may fire even after the finish below, which
    // is why it checks isFinishing.
    iniLoc();
    /*获取当前位置*/
    AMapLocation loc = mLocationClient.getLastKnownLocation();
    // Only an error code of 0 counts as a usable fix. Otherwise fromLat and fromLng stay null and
    // the start point is left to the listener.
    if (loc != null && loc.getErrorCode() == 0) {
      fromLat = StringHelper.convertToString(loc.getLatitude());
      fromLng = StringHelper.convertToString(loc.getLongitude());
    }
    // The end point must be present. Otherwise the screen closes before navigation, speech or the
    // map overlay are set up. Without a cached fix the listener sets the start point later.
    if (TextUtils.isEmpty(toLat) || TextUtils.isEmpty(toLng)) {
      Toast.makeText(context, "起点或者终点无效！", Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    // The extras must be decimal strings such as "36.05". A non-numeric value makes
    // Double.parseDouble throw NumberFormatException.
    NaviLatLng toNavi = new NaviLatLng(Double.parseDouble(toLat), Double.parseDouble(toLng));
    if (!TextUtils.isEmpty(fromLat) && !TextUtils.isEmpty(fromLng)) {
      NaviLatLng fromNavi = new NaviLatLng(Double.parseDouble(fromLat), Double.parseDouble(fromLng));
      mStartPoints.add(fromNavi);
    }
    mEndPoints.add(toNavi);

    TTSController ttsManager = TTSController.getInstance(this);// 单例
    ttsManager.init();
    AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
    // 初始化导航
    initMapNavi();
    // initView runs before any route is requested so that mRouteOverLay exists by the time
    // onCalculateRouteSuccess draws into it.
    initView();
    // 算路
    if (!mStartPoints.isEmpty()) {
      calculateDriveRoute();
    }

  }

  /**
   * 初始化页面
   */
  private void initView() {
    centerTitle = (TextView) findViewById(R.id.centerTitle);
    naviButton = (TextView) findViewById(R.id.naviButton);
    centerTitle.setText("商铺位置");
    if (aMap == null) {
      aMap = mapView.getMap();
      setUpMap();
    }

    naviButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Launches guidance only after a route was drawn. The isemulator extra is false, and
        // REORDER_TO_FRONT brings an existing guidance screen forward instead of stacking a new
        // one.
        if (mIsCalculateRouteSuccess) {
          Intent emulatorIntent = new Intent(context, IcParkingSimpleNaviActivity.class);
          Bundle bundle = new Bundle();
          bundle.putBoolean("isemulator", false);
          emulatorIntent.putExtras(bundle);
          emulatorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(emulatorIntent);
        } else {
          Toast.makeText(context, "路径规划失败，暂不能提供导航服务~~", Toast.LENGTH_LONG).show();
        }
      }

    });
  }

  /**
   * 定位
   */
  private void iniLoc() {
    if (mLocationClient == null) {
      myAMapLocationListener = new MyAMapLocationListener();
      mLocationClient = new AMapLocationClient(context);
      mLocationOption = new AMapLocationClientOption();
      mLocationClient.setLocationListener(myAMapLocationListener);
      mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      mLocationOption.setOnceLocation(true);
      mLocationOption.setInterval(10 * 1000);
      mLocationOption.setKillProcess(true);
      mLocationClient.setLocationOption(mLocationOption);
      mLocationClient.startLocation();
    }
  }

  /**
   * 初始化AMapNavi
   */
  private void initMapNavi() {
    mAMapNavi = AMapNavi.getInstance(this);
    mAMapNavi.setAMapNaviListener(mapNaviListener);
  }

  /**
   * 计算驾车路线
   */
  private void calculateDriveRoute() {
    // Passes no waypoints and strategy 0. The returned flag only tells whether the request was
    // accepted; the route itself arrives through onCalculateRouteSuccess or
    // onCalculateRouteFailure.
    boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, 0);
    if (!isSuccess) {
      Toast.makeText(context, "路线计算失败,检查参数情况~~", Toast.LENGTH_LONG).show();
    }
  }

  private void setUpMap() {
    // 设置显示模式
    this.aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
    this.aMap.setTrafficEnabled(true);

    // 缩放
    this.aMap.moveCamera(CameraUpdateFactory.zoomTo(13.0F));

    // 设置是否支持缩放手势、滑动手势
    aMap.getUiSettings().setMyLocationButtonEnabled(false);
    this.aMap.getUiSettings().setZoomControlsEnabled(false);// 隐藏缩放工具条
    this.aMap.getUiSettings().setScrollGesturesEnabled(true);// 设置地图是否可以手势滑动
    this.aMap.getUiSettings().setZoomGesturesEnabled(true);// 设置地图是否可以手势缩放大小
    aMap.setMyLocationEnabled(true);

    // Created without a path. The path is supplied once a route has been calculated.
    mRouteOverLay = new RouteOverLay(aMap, null, context);
    mRouteOverLay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_parking_start_point));
    mRouteOverLay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_parking_end_point));
  }

  @Override
  protected void onResume() {
    super.onResume();
    mapView.onResume();

  }

  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
    // The listener is removed before the shared navigation instance is destroyed, so no callback
    // reaches this finished screen.
    AMapNavi.getInstance(this).removeAMapNaviListener(mapNaviListener);
    AMapNavi.getInstance(this).destroy();
    TTSController.getInstance(this).stopSpeaking();
    TTSController.getInstance(this).destroy();
    if (mLocationClient != null) {
      mLocationClient.unRegisterLocationListener(myAMapLocationListener);
      mLocationClient.stopLocation();
      mLocationClient.onDestroy();
      // Nulling the client lets iniLoc build a fresh one if it is called again.
      mLocationClient = null;
    }
  }

  /**
   * Logs the fix and may overwrite coordinates on the received object. Without a cached start, a
   * successful fix becomes the start point and the route is planned; a failed one closes the screen.
   */
  class MyAMapLocationListener implements AMapLocationListener {

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
      Log.d("aLocation", "aLocation");
      if (aLocation != null) {
        Log.d("aLocation", aLocation.getErrorCode() + "");
        Log.d("aLocation", aLocation.getErrorInfo() + "");
        if (aLocation != null && aLocation.getErrorCode() == 0) {
          // A successful fix at exactly 0,0 is replaced by fixed coordinates. Because its error
          // code is still 0, those coordinates become the start point below.
          if (aLocation.getLatitude() == 0 && aLocation.getLongitude() == 0) {
            aLocation.setLatitude(36.058039);
            aLocation.setLongitude(103.823557);
          }
          Log.d("aLocation", aLocation.getLatitude() + "");
          Log.d("aLocation", aLocation.getLongitude() + "");
        } else {
          // The substitute coordinates are written onto the failed fix, but its error code stays
          // non-zero, so the check further down still treats it as a failure.
          aLocation.setLatitude(36.058039);
          aLocation.setLongitude(103.823557);
        }
      }
      // An empty list means onCreate found no cached fix and no route has been requested yet.
      // isFinishing keeps the listener from planning or closing again after the screen has already
      // been told to close.
      if (mStartPoints.isEmpty() && !isFinishing()) {
        if (aLocation != null && aLocation.getErrorCode() == 0) {
          mStartPoints.add(new NaviLatLng(aLocation.getLatitude(), aLocation.getLongitude()));
          calculateDriveRoute();
        } else {
          Toast.makeText(context, "起点或者终点无效！", Toast.LENGTH_LONG).show();
          finish();
        }
      }
    }

  }

  /**
   * Handles only the route-calculation callbacks, recording success or failure and drawing the
   * path. Every other navigation event is accepted and ignored.
   */
  class MyAMapNaviListener implements AMapNaviListener {
    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onGetNavigationText(String arg0) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
      // Clears the flag so that a failed recalculation disables the guidance button even after an
      // earlier success. The toast shows the raw error code.
      mIsCalculateRouteSuccess = false;
      Toast.makeText(context, "路径规划出错~~" + errorInfo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
      // 初始化成功
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo item) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfo) {
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteSuccess(int[] arg0) {
      // 路线计算成功后，绘制路线
      AMapNaviPath naviPath = mAMapNavi.getNaviPath();
      // With no path available the method returns early, leaving the flag as it was and drawing
      // nothing.
      if (naviPath == null) {
        return;
      }
      // 显示路线
      mRouteOverLay.setRouteInfo(naviPath);
      mRouteOverLay.addToMap();
      // Moves the camera so the whole route fits on screen, replacing the fixed zoom of 13 set in
      // setUpMap.
      mRouteOverLay.zoomToSpan();
      mIsCalculateRouteSuccess = true;
    }

    @Override
    public void notifyParallelRoad(int arg0) {
    }

    @Override
    public void onArrivedWayPoint(int arg0) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onGpsOpenStatus(boolean arg0) {
    }

    /**
     * Position updates from navigation are ignored. The start point comes only from the location
     * client.
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {

    }

    /**
     * Like the other empty callbacks, ring events exist only because the listener interface
     * requires them.
     */
    @Override
    public void onPlayRing(int i) {

    }
  }

}
