/*
 * Shows one bus station on an AMap map together with the user's position. onCreate parses the
 * station JSON, adds a marker with the station name and its LINES as the snippet, and centres on
 * it at zoom 16. It also makes the activity the map's location source, so the map calls activate,
 * which starts a one-shot high-accuracy AMapLocationClient. Each fix arrives in onLocationChanged,
 * which forwards it to the map, moves the user marker and centres on the user only when the
 * station had no coordinates. The MapView's lifecycle is driven from the activity's callbacks.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.os.Bundle;
import android.view.View;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

/**
 * 高德地图显示公交站点：extra "stationInfo" 为站点 JSON（STATION_NAME、LAT、LNG 为高德坐标，LINES 为经过的线路），
 * "stationName" 为站名。同时显示自己的位置。
 */
public class GDSmartBusStationAMapActivity extends BaseActivity implements LocationSource, AMapLocationListener {
	private MapView mMapView;
	private AMap aMap;
	private TextView topTitle, zoomOutBtn, zoomInBtn, myLocationBtn;
	private LatLng stationLL;
	private LatLng myLatLng;
	private Marker mymarker;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gd_smart_bus_station_amap);
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is used further down.
		mMapView.onCreate(savedInstanceState);
		String stationName = getIntent().getStringExtra("stationName");
		Map<String, Object> stationInfo = JSONUtil.readJsonMapObject(getIntent().getStringExtra("stationInfo"));

		topTitle = (TextView) findViewById(R.id.centerTitle);
		myLocationBtn = (TextView) findViewById(R.id.mypointImg);
		zoomOutBtn = (TextView) findViewById(R.id.smallImg);
		zoomInBtn = (TextView) findViewById(R.id.bigImg);
		topTitle.setText(stationName);
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
		myLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myLatLng != null) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));
				}
				// Before the first fix myLatLng is null, so the tap only asks for a fix. The
				// client stops after each single fix, so every tap restarts it.
				activate(mListener);
			}
		});

		aMap = mMapView.getMap();
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// Added with no position; the first good fix places it.
		mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).title("我的位置"));
		aMap.setLocationSource(this);
		// With this activity as the location source, enabling the layer makes the map call
		// activate with its own listener.
		aMap.setMyLocationEnabled(true);

		// Both LAT and LNG must be non-blank. Otherwise the toast shows and stationLL stays null,
		// which later makes onLocationChanged centre on the user.
		if (stationInfo != null && StringHelper.isNotBlank(StringHelper.convertToString(stationInfo.get("LAT")))
				&& StringHelper.isNotBlank(StringHelper.convertToString(stationInfo.get("LNG")))) {
			stationLL = new LatLng(StringHelper.convertToDouble(stationInfo.get("LAT")),
					StringHelper.convertToDouble(stationInfo.get("LNG")));
			aMap.addMarker(new MarkerOptions().position(stationLL).title(stationName)
					.snippet(StringHelper.convertToString(stationInfo.get("LINES"))));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stationLL, 16));
		} else {
			Toast.makeText(this, "站点经纬度信息不全", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 单次定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built once and reused until deactivate drops it; later calls only restart
		// it.
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(this);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// One fix is delivered and then the client stops.
			option.setOnceLocation(true);
			mLocationClient.setLocationListener(this);
			mLocationClient.setLocationOption(option);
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
		mLocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes with a non-zero error code, and any fix arriving after deactivate has cleared the
		// listener, are ignored without a message.
		if (mListener == null || aLocation == null || aLocation.getErrorCode() != 0) {
			return;
		}
		// Forwarding the fix lets the map draw its own location layer as well as the user marker.
		mListener.onLocationChanged(aLocation);
		myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		mymarker.setPosition(myLatLng);
		// 没有站点坐标时以自己的位置为中心
		if (stationLL == null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView has to receive each lifecycle event, here and in the following overrides, to
		// pause, resume, save and release its rendering.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭定位图层，随之 deactivate 释放定位
		mMapView.onDestroy();
	}
}
