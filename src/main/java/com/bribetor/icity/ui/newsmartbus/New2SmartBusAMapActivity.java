/*
 * Shows one bus line on an AMap map: the line name and direction hints arrive as intent extras, an
 * asynchronous line-name search in the current city fills lineItems, and one of the returned items
 * is drawn as an overlay. The "换向" button flips isUpDown, swaps the two station hints and redraws
 * from the cached lineItems without searching again. The activity is also the map's location
 * source, so the map drives activate and deactivate, and one-shot fixes update myLatLng for the
 * locate button. Every lifecycle callback is forwarded to the MapView.
 */
package com.bribetor.icity.ui.newsmartbus;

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

public class New2SmartBusAMapActivity extends BaseActivity implements LocationSource, AMapLocationListener {
	private AMapLocationClient mLocationClient;
	private OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;

	private AMap aMap;
	private ImageView smallImg, bigImg, myPointImg;
	private MapView mMapView = null;
	private TextView topTitle;
	private TextView shareBtn;
	private String lineNo, lineName;
	private Context context;

	private MarkInfoWindowAdapter markInfoWindowAdapter;
	private LatLng myLatLng;
	private Marker mymarker;
	/**
	 * Default city for the search, used when Cache.CITY_NAME is empty.
	 */
	private String CITY_NAME="兰州市";
	private BusLineQuery busLineQuery;// 公交查询条件
	private BusLineSearch busLineSearch;// 公交的查询入口
	private BusLineResult busLineResult;
	private List<BusLineItem> lineItems = null;
	private String isUpDown;
	private String firstStation;
	private String lastStation;
	/**
	 * Handles the result of searchBusLineAsyn started in initData; it runs once per search and
	 * caches the returned items for the direction button.
	 */
	BusLineSearch.OnBusLineSearchListener resultListener = new BusLineSearch.OnBusLineSearchListener() {
		@Override
		public void onBusLineSearched(BusLineResult result, int rCode) {
			// 1000 is the success branch; any other code shows a network error toast with the code
			// appended.
			if (rCode == 1000) {
				// Results whose query is not equal to the current busLineQuery go to the "not
				// found" toast, so an answer to an older query never replaces the line on screen.
				if (result != null && result.getQuery() != null && result.getQuery().equals(busLineQuery)) {
					// Results of any other search category fall through silently, with no toast
					// and no redraw.
					if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {
						if (result.getPageCount() > 0 && result.getBusLines() != null
								&& result.getBusLines().size() > 0) {
							busLineResult = result;
							lineItems = result.getBusLines();
							// Clears every overlay and marker on the map before the chosen line is
							// drawn.
							aMap.clear();
							BusLineOverlay busLineOverlay = null;
							// Picks one direction. The first item wins if firstStation contains
							// its start or lastStation contains its end. The second item wins if
							// either hint exactly equals its start or end. Otherwise isUpDown "0"
							// picks the first item and any other value, null included, picks the
							// second. With a single item that item is always used. This choice
							// must stay identical to the one in the direction button's handler.
							if(lineItems.size()>1){
								// When either station hint is blank, only isUpDown decides between
								// the first two items.
								if(!StringHelper.isBlank(firstStation)&&!StringHelper.isBlank(lastStation)){
									if(firstStation.contains(lineItems.get(0).getOriginatingStation())||lastStation.contains(lineItems.get(0).getTerminalStation())){
										busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
									}else if(firstStation.equals(lineItems.get(1).getOriginatingStation())||lastStation.equals(lineItems.get(1).getTerminalStation())){
										busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
									}else{
										if ("0".equals(isUpDown)) {
											busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
										} else {
											busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
										}
									}
								}else{
									if ("0".equals(isUpDown)) {
										busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
									} else {
										busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
									}
								}
							}else{
								busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
							}
							if (busLineOverlay != null) {
								busLineOverlay.removeFromMap();
								busLineOverlay.addToMap();
								busLineOverlay.zoomToSpan();
							} else {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_amap);
		context = this;
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState);
		// The city must be known before initData builds the query.
		if (StringHelper.isEmpty(Cache.CITY_NAME)) {
			CITY_NAME = "兰州市";
		} else {
			CITY_NAME = Cache.CITY_NAME;
		}
		// lineName must be present; initView shows it and initData calls startsWith on it.
		lineNo = getIntent().getStringExtra("lineNo");
		lineName = getIntent().getStringExtra("lineName");
		isUpDown = getIntent().getStringExtra("isUpDown");
		firstStation=getIntent().getStringExtra("firstStation");
		lastStation=getIntent().getStringExtra("lastStation");
		// initView runs first so aMap exists before the search result tries to draw on it.
		initView();
		initData();
	}

	private void initView() {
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
		topTitle.setText(lineName);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setText("换向");
		bigImg.setOnClickListener(bigBtnClick);
		smallImg.setOnClickListener(smallClick);
		myPointImg.setOnClickListener(myLocationBtnClick);
		// Reuses the cached lineItems to show the other direction; no new search is sent.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 线路尚未查询到时无法换向
				if (lineItems == null) {
					return;
				}
				// "0" becomes "1", and any other value, null included, becomes "0".
				if("0".equals(isUpDown)){
					isUpDown="1";
				}else{
					isUpDown="0";
				}
				// Swapping the hints makes the station test below pick the item whose ends match
				// the reversed direction.
				String temp=firstStation;
				firstStation=lastStation;
				lastStation=temp;
				aMap.clear();
				BusLineOverlay busLineOverlay = null;
				// Same selection as the search listener, now applied to the flipped isUpDown and
				// swapped stations.
				if(lineItems.size()>1){
					if(!StringHelper.isBlank(firstStation)&&!StringHelper.isBlank(lastStation)){
						if(firstStation.contains(lineItems.get(0).getOriginatingStation())||lastStation.contains(lineItems.get(0).getTerminalStation())){
							busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
						}else if(firstStation.equals(lineItems.get(1).getOriginatingStation())||lastStation.equals(lineItems.get(1).getTerminalStation())){
							busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
						}else{
							if ("0".equals(isUpDown)) {
								busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
							} else {
								busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
							}
						}
					}else{
						if ("0".equals(isUpDown)) {
							busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
						} else {
							busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(1));
						}
					}
				}else{
					busLineOverlay = new BusLineOverlay(context, aMap, lineItems.get(0));
				}
				if (busLineOverlay != null) {
					busLineOverlay.removeFromMap();
					busLineOverlay.addToMap();
					busLineOverlay.zoomToSpan();
				} else {
					Toast.makeText(context, "抱歉,未找到该线路信息", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * 公交路线的 初始化
	 */
	private void initData() {
		// replace changes every "X" in the name, not only the first, so "X1X" becomes "新区1新区".
		if(lineName.startsWith("X")){
			lineName=lineName.replace("X", "新区");
		}
		// The query is kept in a field so the listener can compare returned results against it.
		busLineQuery = new BusLineQuery(lineName, BusLineQuery.SearchType.BY_LINE_NAME, CITY_NAME);
		// Asks for the first page of up to 10 matching lines.
		busLineQuery.setPageSize(10);
		busLineQuery.setPageNumber(0);
		busLineSearch = new BusLineSearch(this, busLineQuery);
		busLineSearch.setOnBusLineSearchListener(resultListener);
		busLineSearch.searchBusLineAsyn();

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		// Animated marker that cycles the six point images every 50 ms; the locate button moves it
		// to myLatLng.
		mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细

		MyTrafficStyle msy = new MyTrafficStyle();
		// All four traffic levels get the same colour, so traffic lines look the same whatever the
		// congestion.
		msy.setCongestedColor(0xff34b000);
		msy.setSeriousCongestedColor(0xff34b000);
		msy.setSlowColor(0xff34b000);
		msy.setSmoothColor(0xff34b000);
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		aMap.setTrafficEnabled(true);
		aMap.setMyTrafficStyle(msy);
		// Starts the camera at zoom level 12.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
		// 设置定位的监听
		aMap.setLocationSource(this);
		// 是否显示默认的定位按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 设置手势
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// 是否可触发定位并显示定位层
		aMap.setMyLocationEnabled(true);
		// Marker taps go to markClick, which opens the custom info window.
		aMap.setOnMarkerClickListener(markClick);
		// 设置marker弹窗的adapter
		markInfoWindowAdapter = new MarkInfoWindowAdapter();
		aMap.setInfoWindowAdapter(markInfoWindowAdapter);
	}

	private android.view.View.OnClickListener myLocationBtnClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts a new one-shot fix, but the camera below uses the previous myLatLng because
			// the new fix arrives later; the first press before any fix only starts locating.
			activate(mListener);
			if (myLatLng != null) {
				mymarker.setPosition(myLatLng);
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);
				// Centres on the last fix at zoom 12 with zero tilt and zero bearing.
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng, 12, 0, 0)), null);
			}
		}
	};
	private android.view.View.OnClickListener bigBtnClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			aMap.animateCamera(CameraUpdateFactory.zoomIn());
		}
	};
	private android.view.View.OnClickListener smallClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			aMap.animateCamera(CameraUpdateFactory.zoomOut());
		}
	};

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The map's listener is stored here; onLocationChanged ignores fixes while it is null.
		mListener = onLocationChangedListener;
		// The client is built once and reused until deactivate destroys it; every call then starts
		// a new fix.
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(context);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mLocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setInterval(10 * 1000);
			mLocationOption.setKillProcess(true);
			// 只定位一次
			mLocationOption.setOnceLocation(true);
			// 设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
		}
		mLocationClient.startLocation();
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		// Nulling the client makes the next activate build a new one with the same options.
		mLocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are dropped while no map listener is set, for example after deactivate.
		if (mListener != null && aLocation != null) {
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				// A fix at 0,0 is replaced with fixed fallback coordinates before being passed on.
				if (aLocation.getLatitude() == 0 && aLocation.getLongitude() == 0) {
					aLocation.setLatitude(36.058039);
					aLocation.setLongitude(103.823557);
				}
				myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				mListener.onLocationChanged(aLocation);
			} else {
				aLocation.setLatitude(36.058039);
				aLocation.setLongitude(103.823557);
				myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			}
		}
	}

	private AMap.OnMarkerClickListener markClick = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (aMap != null) {
				marker.showInfoWindow();
			}
			// Returning true consumes the tap, so the map's default marker handling is skipped and
			// only the info window opens.
			return true;
		}
	};

	/**
	 * Builds info windows from the traffic_speed_window layout, showing only the marker title.
	 */
	private class MarkInfoWindowAdapter implements AMap.InfoWindowAdapter {
		@Override
		public View getInfoWindow(Marker marker) {
			// A new view is inflated on every call; because it is non-null, getInfoContents is
			// never consulted.
			View view = getLayoutInflater().inflate(R.layout.traffic_speed_window, null);
			render(marker, view);
			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		/**
		 * 自定义infowinfow窗口
		 */
		public void render(Marker marker, View view) {
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			// A marker without a title gets an empty label.
			if (title != null) {
				titleUi.setText(title);
			} else {
				titleUi.setText("");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			// The MapView must get each lifecycle callback to manage its rendering and resources.
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
		// Location stops on every pause; onResume does not start it again, only activate does,
		// with the map's listener kept.
		OnLocationChangedListener listener = mListener;
		deactivate();
		mListener = listener;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (null != mLocationClient) {
			// The location client holds native resources and is released here as well as in
			// deactivate.
			mLocationClient.onDestroy();
		}
	}

}
