/*
 * Displays one destination from the launching intent on an AMap view and starts driving navigation
 * to it. onCreate reads the place's name, address and coordinates from the extras, builds the
 * current position from the cached location and formats the straight-line distance before any view
 * is set up. A tap on the navigation area asks for location permission and, once it is granted,
 * submits a drive-route request with one start and one end to the shared AMapNavi instance. The
 * outcome comes back later through the inner listener, which either shows a toast with the error
 * code or opens the navigation screen.
 */
package com.bribetor.icity.ui.amap;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;
import com.bribetor.icity.util.Cache;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows a place passed in the intent extras on a map, with its straight-line distance from the
 * cached location. Tapping the navigation area calculates a driving route from that location, and
 * a successful route opens IcParkingSimpleNaviActivity.
 */
public class AddressAMapViewActivity extends BaseActivity {
	private MapView mapView;
	private AMap aMap;
	/**
	 * placeLatLng comes from the intent extras; myLatLng is built once in onCreate from the cached
	 * location and is not refreshed afterwards.
	 */
	private LatLng placeLatLng,myLatLng;
	private String placeName,address,placeLat,placeLng;

	private TextView addressNameTv,addressTv,distanceTv,centerTitle,searchBtn;
	private RelativeLayout naviLayout;
	
	private LayoutInflater mInflater;
	private BaseActivity context;
	private AMapNavi mAMapNavi;
	private AMapNaviListener mapNaviListener = new MyAMapNaviListener();
	/**
	 * Reused for each route request and cleared before each one, so a request always carries
	 * exactly one start and one end point.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private boolean mIsCalculateRouteSuccess = false;
	/**
	 * Kilometres with two decimals, filled in onCreate before initView puts it in the distance
	 * label.
	 */
	private String distance;
	private NaviLatLng toNavi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_amap_view_layout);
		mInflater = getLayoutInflater();
		// Writes a default city into the shared Cache when none is set, so other screens that read
		// Cache.CITY_NAME see a value too.
		if(TextUtils.isEmpty(Cache.CITY_NAME)){
			Cache.CITY_NAME = "兰州";
		}
		context = this;
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		
		//带过来的参数
		Bundle bundle = this.getIntent().getExtras();
		// The extras must be present, and placeLat and placeLng must be decimal strings, because
		// they are parsed below and Double.parseDouble throws on null or non-numeric text.
		placeName = bundle.getString("placeName");
		address = bundle.getString("placeAddress");
		placeLng = bundle.getString("placeLng");
		placeLat = bundle.getString("placeLat");
		
		myLatLng = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		placeLatLng = new LatLng(Double.parseDouble(placeLat), Double.parseDouble(placeLng));
		// calculateLineDistance gives metres, so dividing by 1000 gives kilometres. For example,
		// 1534 m becomes 1.534, which the "##0.00" pattern formats as "1.53". A distance of 0.5 km
		// becomes "0.50" because the pattern keeps at least one integer digit and always two
		// decimals.
		float dis = AMapUtils.calculateLineDistance(myLatLng, placeLatLng)/1000;
		DecimalFormat df=new DecimalFormat("##0.00");
		distance = df.format(dis); 
	
		// Must run after placeLatLng and distance are set, since setUpMap centres the camera on
		// placeLatLng and the labels show distance.
		initView();
		
		// The speech controller is registered as a navigation listener first, and initMapNavi then
		// registers this screen's own listener on the same AMapNavi instance.
		TTSController ttsManager = TTSController.getInstance(this);// 初始化语音模块
		ttsManager.init();
		AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
		
		
		initMapNavi();
	}
	private void initView() {
		// The null check makes sure the map is fetched and configured only once, even if initView
		// were called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		searchBtn = (TextView) findViewById(R.id.searchButton);
		naviLayout = (RelativeLayout) findViewById(R.id.navi_layout);
		addressNameTv = (TextView) findViewById(R.id.address_name_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		distanceTv = (TextView) findViewById(R.id.distance_tv);
		
		centerTitle.setText("地图");
		searchBtn.setVisibility(View.GONE);
		addressNameTv.setText(placeName);
		addressTv.setText(address);
		distanceTv.setText(distance+"公里");
		// The marker icon is drawn from a freshly inflated layout, so the marker shows that custom
		// view instead of the default pin.
		addMarkersToMap(placeLatLng,getBikeMeView(),placeName);
		
		naviLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Route calculation runs only inside the permission-granted callback, so no
				// request is sent until location permission is available.
				getLocationPermission(new PermissionSuccessListener() {
					@Override
					public void getPermissionSuccess() {
						calculateDriveRoute(); // 计算驾车路线
					}
				});
			}
		});
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 设置底图模式
		aMap.setTrafficEnabled(false);// 关闭实时路况图层

		// Zoom level 15 centres the map closely on the destination; the user's position is not
		// shown because the location layer is disabled below.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				placeLatLng, 15));// 设置地图可视缩放大小
		
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		//地图自带的缩放控件
		aMap.getUiSettings().setZoomControlsEnabled(false); 
		//地图手势功能
		aMap.getUiSettings().setScrollGesturesEnabled(true);//滚屏手势
		aMap.getUiSettings().setZoomGesturesEnabled(true);//缩放手势
		//控制地图默认定位到当前位置
		aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}
	
	/**
	 * 添加marker
	 * @return marker
	 */
	private Marker addMarkersToMap(LatLng ll,View view,String titleName) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(ll);
		markerOption.title(titleName);
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromView(view));
		markerOption.setFlat(true);//设置marker平贴地图效果
		return aMap.addMarker(markerOption);
	}
	
	/**
	 * 获取修改后的自定义me的view
	 */
	private View getBikeMeView() {
		return mInflater.inflate(R.layout.parking_bike_me_marker_layout, null);
	}
	
	private void initMapNavi(){
		// AMapNavi is a process-wide singleton, which is why onDestroy destroys it through
		// getInstance rather than through this field.
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(mapNaviListener);
	}
	
	/**
	 * 从当前位置到目的地计算驾车路线
	 */
	private void calculateDriveRoute() {
		toNavi = new NaviLatLng(placeLatLng.latitude, placeLatLng.longitude);
		NaviLatLng fromNavi = new NaviLatLng(myLatLng.latitude, myLatLng.longitude);
		if(fromNavi == null || toNavi == null){
			Toast.makeText(context, "无法获取当前位置信息~~", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Clearing both lists stops repeated taps from piling up extra start or end points from
		// earlier requests.
		if(mStartPoints.size() > 0){
			mStartPoints.clear();
		}
		if(mEndPoints .size() > 0){
			mEndPoints.clear();
		}
		mStartPoints.add(fromNavi);
		mEndPoints.add(toNavi);
		// Passes no waypoints and uses the default driving strategy. The boolean only reports
		// whether the request was accepted; the route itself arrives later in
		// onCalculateRouteSuccess or onCalculateRouteFailure.
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints,
				null, AMapNavi.DrivingDefault);
		if (!isSuccess) {
			Toast.makeText(context, "路线计算失败,检查参数情况~~", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Most callbacks are empty; only the two route-calculation results change state or the UI.
	 */
	class MyAMapNaviListener implements AMapNaviListener {

		@Override
		public void onTrafficStatusUpdate() {
		}

		@Override
		public void onStartNavi(int type) {

		}

		@Override
		public void onReCalculateRouteForYaw() {
		}

		@Override
		public void onReCalculateRouteForTrafficJam() {
		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
		}

		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
		}

		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfo) {

		}

		@Override
		public void onNaviInfoUpdate(NaviInfo naviinfo) {
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo facilityInfo) {
		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo facilityInfo) {
		}

		@Override
		public void showCross(AMapNaviCross cross) {
		}

		@Override
		public void hideCross() {
		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
		}

		@Override
		public void hideLaneInfo() {
		}

		@Override
		public void onCalculateRouteFailure(int errorInfo) {
			// errorInfo is the SDK's error code, shown raw in the toast.
			mIsCalculateRouteSuccess = false;
			//errorInfo错误码
			Toast.makeText(context, "路径规划出错~~"+errorInfo, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCalculateRouteSuccess(int[] ids) {
			// The route is read back from the shared AMapNavi instance; if no path is available
			// the screen stays as it is and nothing is opened.
			AMapNaviPath naviPath = mAMapNavi.getNaviPath();
			if (naviPath == null) {
				return;
			}
				
			mIsCalculateRouteSuccess = true;
			Intent intent = new Intent(context, IcParkingSimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			// The "isemulator" flag is sent as false so the navigation screen is opened for real
			// rather than simulated guidance.
			bundle.putBoolean("isemulator", false);
			intent.putExtras(bundle);
			// Brings an IcParkingSimpleNaviActivity already in this task to the front instead of stacking
			// a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			startActivity(intent);
		}

		@Override
		public void notifyParallelRoad(int parallelRoadType) {
		}

		@Override
		public void OnUpdateTrafficFacility(
				AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

		}

		@Override
		public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
		}

		@Override
		public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

		}

		@Override
		public void onPlayRing(int ringType) {

		}

		@Override
		public void onLocationChange(AMapNaviLocation location) {

		}

		@Override
		public void onInitNaviSuccess() {

		}

		@Override
		public void onInitNaviFailure() {

		}

		@Override
		public void onGpsOpenStatus(boolean enabled) {

		}

		@Override
		public void onGetNavigationText(int type, String text) {

		}

		@Override
		public void onGetNavigationText(String text) {

		}

		@Override
		public void onEndEmulatorNavi() {

		}

		@Override
		public void onArrivedWayPoint(int wayPointIndex) {

		}

		@Override
		public void onArriveDestination() {

		}
	}
	

	
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle event forwarded to it, so these overrides call the
		// matching mapView method after the superclass.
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
		// Lets the map store its own state in the same bundle, which onCreate hands back to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Destroys the shared navigation singleton and then stops and releases the speech
		// controller started in onCreate.
		AMapNavi.getInstance(this).destroy();
		TTSController.getInstance(this).stopSpeaking();
		TTSController.getInstance(this).destroy();
	}
	
}
