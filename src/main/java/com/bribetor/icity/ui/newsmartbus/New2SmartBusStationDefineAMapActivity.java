/*
 * Shows a map centred on one bus station and places markers for the stations the server reports
 * near it. onCreate takes the station coordinates from the intent extras, or fixed ones if either
 * is blank, then builds the map, circle and distance label in setUpMap. Next it converts the
 * centre with DistanceUtil.gaode2Baidu and requests nearby stations. The success callback stores
 * the list in listInfo and adds one titled marker per station, and a marker click looks its title
 * up there to open a popup. The map's LocationSource calls activate, and each location fix moves a
 * separate marker to the user's position.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyTrafficStyle;
import com.baidu.mapapi.model.LatLng;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.smartbus.SmartBusIcityClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsmartbus.custom.New2MenuPopuToastWindow;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.StringHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class New2SmartBusStationDefineAMapActivity extends BaseActivity implements LocationSource,AMapLocationListener,AMap.OnCameraChangeListener {

	/**
	 * The same object as this, kept so anonymous listeners and callbacks can pass it as a context.
	 */
	private BaseActivity context;
	private MapView mMapView;
	private AMap aMap;
	private TextView topTitle;
	private TextView shareBtn; // 顶部分享
	private ImageView myPointImg; // 我的定位
	private ImageView smallImg; // 缩小比例尺
	private ImageView bigImg; // 放大比例尺
	private int screenWidth;
	private int screenHeight;
	private LayoutInflater mInflater;

	/**
	 * The four strings below are intent extras; centerLng and centerLat are read as "stationLng"
	 * and "stationLat".
	 */
	private String stationName;
	private String stationInfo;
	private String centerLng;
	private String centerLat;

	/**
	 * Must be set before initView, because setUpMap reads it to centre the camera, circle and
	 * label.
	 */
	private com.amap.api.maps.model.LatLng stationLL;
	private String CITY_NAME = "兰州市";
	/**
	 * Filled only by a successful network response; the marker click handler loops over it.
	 */
	private List<Map<String, Object>> listInfo;
	/**
	 * Handed in by the map through activate; onPause keeps it across deactivate so a later
	 * activate call can reuse it.
	 */
	private LocationSource.OnLocationChangedListener mListener;//定位监听器
	/**
	 * At most one popup is open; contralItemData dismisses any previous one before building a new
	 * one.
	 */
	private New2MenuPopuToastWindow win;

	private List<Map<String, Object>> markList = new ArrayList<Map<String, Object>>();
	/**
	 * The station centre after DistanceUtil.gaode2Baidu; it is both the request origin and the
	 * origin passed to the popup.
	 */
	private LatLng latL;
	private ArrayList<String> list;
	/**
	 * The distance label above the circle; onCameraChange shows or hides it by zoom level.
	 */
	private Marker titleMark;
	
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Created without a position in setUpMap and moved on each successful fix.
	 */
	private Marker mymarker;
	/**
	 * Last known user position, or the fallback set when a fix fails; stays null until the first
	 * callback.
	 */
	private com.amap.api.maps.model.LatLng myLatLng;

	private MarkInfoWindowAdapter markInfoWindowAdapter;

	private View.OnClickListener myLocationBtnClick = new View.OnClickListener() {// 定位

		@Override
		public void onClick(View v) {
			// The fix arrives asynchronously, so this click moves the camera to the position from
			// the previous fix, and the new one only updates state later.
			activate(mListener);
			if (null != myLatLng) {
				mymarker.setPosition(myLatLng);
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15));
			}
		}
	};

	private View.OnClickListener bigBtnClick = new View.OnClickListener() {// 放大

		@Override
		public void onClick(View v) {
			aMap.animateCamera(CameraUpdateFactory.zoomIn());
		}
	};

	private View.OnClickListener smallClick = new View.OnClickListener() {// 缩小

		@Override
		public void onClick(View v) {
			aMap.animateCamera(CameraUpdateFactory.zoomOut());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_define_amap);
		context = this;
		mInflater = getLayoutInflater();
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState);// 地图必须调用此方法
		if (StringHelper.isEmpty(Cache.CITY_NAME))
			CITY_NAME = "兰州市";
		else
			CITY_NAME = Cache.CITY_NAME;
		
		stationInfo = getIntent().getStringExtra("stationInfo");
		stationName = getIntent().getStringExtra("stationName");
		centerLng = getIntent().getStringExtra("stationLng");
		centerLat = getIntent().getStringExtra("stationLat");
		if(StringHelper.isNotBlank(centerLat) && StringHelper.isNotBlank(centerLng)) {
			// StringHelper.convertToDouble turns the extras into numbers; the AMap LatLng
			// constructor takes latitude first.
			stationLL = new com.amap.api.maps.model.LatLng(StringHelper.convertToDouble(centerLat), StringHelper.convertToDouble(centerLng));
		}else {
			// Used when either intent coordinate is blank. The circle and distance label in
			// setUpMap are placed from stationLL as well.
			stationLL = new com.amap.api.maps.model.LatLng(36.055468186023404, 103.88241683543592);
		} 
		initView();
		// Runs after initView, so the map is already drawn when the request starts.
		latL = DistanceUtil.gaode2Baidu(stationLL.latitude, stationLL.longitude);
		getDataFromNetwork();
	}

	private void getDataFromNetwork() {
		// The request sends latL as strings; the response coordinates are converted back in
		// addMarkersToMap.
		SmartBusIcityClient.getInstance().getSmartBusNearLineList(StringHelper.convertToString(latL.latitude), StringHelper.convertToString(latL.longitude), new MapResponseCallBack() {
			
			@Override
			public void onStart() {
				startLoadingDialog(context, "正在获取站点信息......");
				super.onStart();
			}

			@Override
			public void onError(Throwable ex) {
				stopLoadingDialog();
				super.onError(ex);
			}

			@Override
			public void onSuccess(Map map) {
				stopLoadingDialog();
				// A null or empty response only closes the dialog and adds no markers. Otherwise
				// "body" must hold a "bus_near_stations" list of per-station maps.
				if (map != null && !map.isEmpty()) {
					Map<String, Object> body = (Map<String, Object>) map.get("body");
					listInfo = (List<Map<String, Object>>) body.get("bus_near_stations");
					addMarkersToMap();
				}
			}

			@Override
			public void onFail(String errMsg) {
				stopLoadingDialog();
				super.onFail(errMsg);
			}
		});
	}

	private void initView() {
		// Builds the map only once, so setUpMap never stacks a second set of overlays.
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

		topTitle.setText("附近站点");
		getScreenWidthHeight();

		shareBtn.setVisibility(View.GONE); // 隐藏顶部分享按钮
		bigImg.setOnClickListener(bigBtnClick);
		smallImg.setOnClickListener(smallClick);
		myPointImg.setOnClickListener(myLocationBtnClick);
	}

	/**
	 * 设置添加覆盖物
	 */
	private void setUpMap() {
		// The marker has no position until the first location callback or a my-location click sets
		// one.
		mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.define_map_center_pic)).period(50));
		MyTrafficStyle msy = new MyTrafficStyle();//路况样式
		msy.setCongestedColor(0xff34b000);
		msy.setSeriousCongestedColor(0xff34b000);
		msy.setSlowColor(0xff34b000);
		msy.setSmoothColor(0xff34b000);
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);//普通地图
		aMap.setTrafficEnabled(true);// 显示实时路况图层，aMap是地图控制器对象。
		// Zoom 15 lies inside the 14 to 16 range where onCameraChange shows titleMark, so the
		// label starts out visible.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stationLL, 15));
		aMap.setOnCameraChangeListener(this);//监听地图的移动状态(放大/缩小)
		// Together with setMyLocationEnabled below, this makes the map call activate and
		// deactivate on this activity.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false); 
		aMap.getUiSettings().setScrollGesturesEnabled(true); // 允许手势滚动
		aMap.getUiSettings().setZoomGesturesEnabled(true); // 允许手势缩放
		aMap.getUiSettings().setScaleControlsEnabled(true); // 显示比例尺
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerClickListener(markClick);
		markInfoWindowAdapter = new MarkInfoWindowAdapter();
		aMap.setInfoWindowAdapter(markInfoWindowAdapter);
		
		final com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(stationLL.latitude, 
				stationLL.longitude);
		// The circle is centred on the station with a radius of 1000 and drawn on the map's
		// traffic layer.
		aMap.addCircle(new CircleOptions().center(latLng).radius(1000)
				.fillColor(Color.argb(185, 240, 240, 240))
				.strokeColor(Color.rgb(254, 142, 110)).strokeWidth(3));
		//设置本站限距离
		com.amap.api.maps.model.LatLng latl = new com.amap.api.maps.model.LatLng(stationLL.latitude+0.00851, 
				stationLL.longitude);
		View view = View.inflate(context,R.layout.define_map_station_distance_down,null);
		// Placed a fixed latitude offset north of the station, with no longitude change. Because
		// it has no title, clicking it passes no station to the popup.
		titleMark = addMarkersToMap(latl, view);
		
	}
	private Marker addMarkersToMap(com.amap.api.maps.model.LatLng ll,View view) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(ll);
		markerOption.draggable(false);
		// The view is turned into a bitmap, so the marker shows the layout's look but not its live
		// views.
		markerOption.icon(BitmapDescriptorFactory.fromView(view));
		markerOption.setFlat(true);
		return aMap.addMarker(markerOption);
	}
	
	private AMap.OnMarkerClickListener markClick = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (aMap != null) {
				// Logs a click event even for markers without a title, such as mymarker and
				// titleMark.
				context.viewClick(context,"Event3_ZHGJ_Site_map_find_Click");
				
				// The click handler takes over from the info window. Returning true below marks
				// the click as handled, so the adapter's window is not shown by this path.
				marker.hideInfoWindow();
				final String ID = marker.getTitle();
				if (StringUtils.isNotBlank(ID)) {
					// Matches on station name. If two stations share a name, each match rebuilds
					// the popup and the last one stays open.
					for (Map<String, Object> map : listInfo) {
						if (ID.equals(map.get("STATION_NAME"))) {
							contralItemData(map);
						}
					}
				}
			}
			return true;
		}
	};

	private void contralItemData(Map<String, Object> map) {
		// Station fields are read as strings, with the distance as a Double, and are passed
		// unchanged to the popup next to the converted centre latL.
		String stationId = StringHelper.convertToString(map.get("STATION_ID"));
		String stationLat = StringHelper.convertToString(map.get("STATION_LAT"));
		String stationLng = StringHelper.convertToString(map.get("STATION_LNG"));
		Double distance = StringHelper.convertToDouble(map.get("DISTANCE"));
		if (win != null) {
			win.dismiss();
			win = null;
		}
		
		win = new New2MenuPopuToastWindow(context, topTitle, screenWidth,
				screenHeight, stationId, StringHelper.convertToString(map.get("STATION_NAME")), 
				StringHelper.convertToString(Double.valueOf(latL.latitude)), 
				StringHelper.convertToString(Double.valueOf(latL.longitude)), stationLat, stationLng, distance);
		win.setOnBackKeyListener(new View.OnKeyListener() { // 监听返回键
							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {
								// Going back or clicking outside resets the title bar to this
								// station's name before closing the popup.
								topTitle.setText(StringHelper.convertToString(
										map.get("STATION_NAME")));
								if (win != null)
									win.dismiss();
								return true;
							}
						});

		win.setOutSideClickListener(new View.OnClickListener() { // 监听点击窗口外的区域
			@Override
			public void onClick(View v) {
				topTitle.setText(StringHelper.convertToString(
						map.get("STATION_NAME")));
				if (win != null)
					win.dismiss();
			}
		});
	}

	
	// 定位

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// A repeated call, such as from the my-location button, keeps the existing client and only
		// starts it again.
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
			// With once-location set, each startLocation call yields a single fix, not a stream at
			// the interval.
			mLocationOption.setKillProcess(true);
			mLocationOption.setOnceLocation(true);
			//设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
		}
		mLocationClient.startLocation();
		
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			// The client is destroyed as well as stopped and then set to null, so the next
			// activate builds a fresh one.
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			// An error code of 0 means the fix succeeded. A fix of exactly 0,0 is replaced with
			// fixed coordinates before it is used.
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				if(aLocation.getLatitude() == 0 && aLocation.getLongitude() == 0){
					aLocation.setLatitude(36.058039);
					aLocation.setLongitude(103.823557);
				}
				// onCreate always assigns stationLL, so in this activity the position is shown
				// through mymarker rather than passed to the map listener.
				if(stationLL == null){
					mListener.onLocationChanged(aLocation);// 显示系统小蓝点
				}
				myLatLng = new com.amap.api.maps.model.LatLng(aLocation.getLatitude(),aLocation.getLongitude());
				mymarker.setPosition(new com.amap.api.maps.model.LatLng(aLocation.getLatitude(),aLocation.getLongitude()));
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);
			} else {
				// On failure only myLatLng is set from the fallback. mymarker stays where it was,
				// and a later my-location click moves it there.
				aLocation.setLatitude(36.058039);// 兰州纬度坐标
				aLocation.setLongitude(103.823557);// 兰州经度坐标
				myLatLng = new com.amap.api.maps.model.LatLng(aLocation.getLatitude(),aLocation.getLongitude());
			}
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition arg0) {
		// Closed range checked on every camera change: zoom 14 or 16 shows the label, while 13.9
		// or 16.1 hides it.
		if(14<=arg0.zoom&&arg0.zoom<=16){
			titleMark.setVisible(true);
		}else{
			titleMark.setVisible(false);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each MapView lifecycle method is passed on from the matching activity method.
		if (mMapView != null) {
			mMapView.onResume();// 地图必须调用此方法
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();// 地图必须调用此方法
		}
		// Stops and destroys the client and clears it, so the next activate builds a new one, with
		// the map's listener kept.
		LocationSource.OnLocationChangedListener listener = mListener;
		deactivate();
		mListener = listener;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);// 地图必须调用此方法
		}
	}

	/**
	 * 获得屏幕宽度和高度
	 */
	private void getScreenWidthHeight() {

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

	}

	/**
	 * 自定义的InfoWindow适配器，显示标注的标题
	 */
	private class MarkInfoWindowAdapter implements AMap.InfoWindowAdapter {

		/**
		 * Returning null here leaves the content to getInfoWindow, which supplies the whole
		 * window.
		 */
		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			View infoWindow = getLayoutInflater().inflate(R.layout.traffic_speed_window, null);
			render(marker, infoWindow);
			return infoWindow;
		}

		// 自定义样式
		public void render(Marker marker, View view) {
			String title  = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			// A marker without a title gets an empty label, not a stale one.
			if (title != null) {
				titleUi.setText(title);
			} else {
				titleUi.setText("");
			}
		}

	}
	private void addMarkersToMap() {
		for (final Map<String, Object> map : listInfo) {
			// Coordinates arrive as strings. A value that is not numeric makes Double.parseDouble
			// throw, which stops the loop before the remaining stations.
			double lat = Double.parseDouble(StringHelper.convertToString(map.get("STATION_LAT")));
			double lng = Double.parseDouble(StringHelper.convertToString(map.get("STATION_LNG")));
			// Turns the server's coordinates back into AMap coordinates before placing the marker.
			com.amap.api.maps.model.LatLng markerLat = DistanceUtil.baidu2Gaode(context, lat, lng);
			View view = View.inflate(context,R.layout.define_map_station_title_down,null);
			TextView titleDown = (TextView) view.findViewById(R.id.tv_title_down);
			ImageView img = (ImageView) view.findViewById(R.id.img_station_pic);
			
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(markerLat);
			// The title is the key the click handler uses to find this station in listInfo again.
			markerOption.title(StringHelper.convertToString(map.get("STATION_NAME")));
			markerOption.draggable(false);
			titleDown.setText(StringHelper.convertToString(map.get("STATION_NAME")));
			titleDown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					contralItemData(map);
				}
			});
			img.setImageResource(R.drawable.change_map_station_icon);
			markerOption.icon(BitmapDescriptorFactory.fromView(view));
			markerOption.setFlat(true);
			aMap.addMarker(markerOption);
		}
	}

	
	/**
	 * 以中心点和半径，从起始方位角到结束方位角按十等分取点，首尾加上中心点
	 * @param point 中心点
	 * @param radius 算法半径
	 * @param sDegree 起始方位角
	 * @param eDegree 结束方位角
	 * @return
	 */
	public List<com.amap.api.maps.model.LatLng> getLatLng(com.amap.api.maps.model.LatLng point, int radius, int sDegree, int eDegree) {
		List<com.amap.api.maps.model.LatLng> latLngList = new ArrayList<com.amap.api.maps.model.LatLng>();
		
		// Integer step of one tenth of the span. For example, 0 to 90 gives h = 9, so the loop
		// visits 0, 9, …, 90, which is 11 points and 13 with the centre at both ends.
		int h = (eDegree - sDegree) / 10;
		latLngList.add(point);
		// The +0.001 lets the end bearing itself be included when the step lands on it exactly.
		for (int i = sDegree; i < (eDegree + 0.001); i += h) {
			latLngList.add(getLatLng(point, radius, i));
		}
		latLngList.add(point);
		
		return latLngList;
	}
	/**
	 * 用指定中心点和半径和角度算出点
	 * @param point
	 * @param dist
	 * @param bearing
	 * @return
	 */
	public com.amap.api.maps.model.LatLng getLatLng(com.amap.api.maps.model.LatLng point ,int dist,int bearing){
		// Bearing 0 points along y, which is latitude, and 90 along x, which is longitude.
		double x = dist * Math.sin(bearing * Math.PI/180);
		double y  = dist * Math.cos(bearing * Math.PI/180);
		// Example: dist 1000 and bearing 90 give x = 1000 and y ≈ 0, so the longitude grows by
		// 1000 × 0.001132 / 100 = 0.01132 and the latitude is unchanged.
		double lng = x *0.001132/100; 
		double lat = y * 0.0009/100;
		Double newLng = (point.longitude + lng);
		Double newLat = (point.latitude + lat);  
		// Formatting and parsing again rounds both coordinates to six decimal places.
		DecimalFormat df = new DecimalFormat("0.000000");  

		String lngText=df.format(newLng);
		String latText=df.format(newLat);

		return new com.amap.api.maps.model.LatLng(Double.parseDouble(latText), Double.parseDouble(lngText));  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		// This is usually already null after onPause, so it only matters if the activity is
		// destroyed without pausing first.
		if (null != mLocationClient) {
			mLocationClient.onDestroy();
		}
	}


}
