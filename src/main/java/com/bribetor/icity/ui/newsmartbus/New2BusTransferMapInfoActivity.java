/*
 * Draws one bus transfer plan on an AMap map. onCreate takes the plan from the "bus_path" extra,
 * or else from the first path in "bus_result", and closes with a toast if neither exists.
 * drawBusPath then draws each bus leg as a line from the boarding stop through the passed stops to
 * the alighting stop, with markers at both ends. It adds a dashed line for the walk between two
 * legs, then centres the camera over all drawn points. The lifecycle overrides forward to mapView.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘地图：在地图上画出一条换乘方案（extra "bus_path"，没有时取 "bus_result" 的第一条）。
 * 每段公交从上车站经途经站到下车站画线，两段公交之间的步行画虚线。
 */
public class New2BusTransferMapInfoActivity extends BaseActivity {
	private MapView mapView;
	private AMap aMap;
	private TextView topTitle, busLineTitle, busLineInfo;
	private BusPath mBuspath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_bus_transfer_map_info);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity's lifecycle. onCreate is forwarded here, and onResume,
		// onPause, onSaveInstanceState and onDestroy are forwarded below.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		topTitle = (TextView) findViewById(R.id.centerTitle);
		busLineTitle = (TextView) findViewById(R.id.bus_line_title);
		busLineInfo = (TextView) findViewById(R.id.bus_line_info);
		topTitle.setText("换乘地图");

		mBuspath = getIntent().getParcelableExtra("bus_path");
		BusRouteResult busRouteResult = getIntent().getParcelableExtra("bus_result");
		// An explicit path wins. The first path of a route result is only the fallback.
		if (mBuspath == null && busRouteResult != null && busRouteResult.getPaths() != null
				&& busRouteResult.getPaths().size() > 0) {
			mBuspath = busRouteResult.getPaths().get(0);
		}
		if (mBuspath == null) {
			Toast.makeText(this, "未找到换乘方案", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		busLineTitle.setText(AMapUtil.getBusPathTitle(mBuspath));
		busLineInfo.setText(AMapUtil.getBusPathDes(mBuspath));
		drawBusPath();
	}

	/**
	 * 画出换乘方案并把镜头移到能看到全程的位置
	 */
	private void drawBusPath() {
		List<LatLng> all = new ArrayList<LatLng>();
		// lastArrival is the previous leg's alighting stop. walkBefore records a walk seen on this
		// step, or on skipped steps, since that leg.
		LatLng lastArrival = null;
		boolean walkBefore = false;
		for (BusStep step : mBuspath.getSteps()) {
			if (step.getWalk() != null) {
				walkBefore = true;
			}
			RouteBusLineItem line = step.getBusLine();
			// A step without a bus line adds nothing to the drawing, but it keeps any walk flag it
			// set.
			if (line == null) {
				continue;
			}
			List<LatLng> points = new ArrayList<LatLng>();
			points.add(AMapUtil.convertToLatLng(line.getDepartureBusStation().getLatLonPoint()));
			if (line.getPassStations() != null) {
				for (BusStationItem station : line.getPassStations()) {
					points.add(AMapUtil.convertToLatLng(station.getLatLonPoint()));
				}
			}
			points.add(AMapUtil.convertToLatLng(line.getArrivalBusStation().getLatLonPoint()));
			// 换乘步行：上一段的下车站到这一段的上车站
			if (walkBefore && lastArrival != null) {
				// The first bus leg has no lastArrival, so a walk from the origin to the first
				// stop is never drawn.
				aMap.addPolyline(new PolylineOptions().add(lastArrival).add(points.get(0))
						.color(Color.rgb(102, 102, 102)).width(8).setDottedLine(true));
			}
			aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.rgb(50, 133, 255)).width(12));
			aMap.addMarker(new MarkerOptions().position(points.get(0))
					.title("上车：" + line.getDepartureBusStation().getBusStationName()).snippet(line.getBusLineName()));
			aMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1))
					.title("下车：" + line.getArrivalBusStation().getBusStationName()).snippet(line.getBusLineName()));
			// Every drawn point feeds the bounds used for the camera.
			all.addAll(points);
			lastArrival = points.get(points.size() - 1);
			walkBefore = false;
		}
		if (all.isEmpty()) {
			return;
		}
		// The bounds start inverted so that the first point sets all four.
		double north = -90, south = 90, east = -180, west = 180;
		for (LatLng p : all) {
			north = Math.max(north, p.latitude);
			south = Math.min(south, p.latitude);
			east = Math.max(east, p.longitude);
			west = Math.min(west, p.longitude);
		}
		// 缩放级别 z 时屏幕约跨 360 / 2^z 度
		double span = Math.max(north - south, east - west);
		// Example: a span of 0.05 degrees gives log2(7200) ≈ 12.8, so the zoom is 12. A single
		// point (span 0) gets 16, and the result is clamped to 3..17.
		float zoom = span <= 0 ? 16f : (float) Math.floor(Math.log(360 / span) / Math.log(2));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((north + south) / 2, (east + west) / 2),
				Math.max(3f, Math.min(17f, zoom))));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the map view resumes and pauses with the page.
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
	}
}
