// Stand-in for AMap navigation's RouteOverLay: puts a planned drive on the plain map as a line with start and end markers, and centres the camera on it.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {

	private final AMap map;
	private AMapNaviPath path;
	private Polyline line;
	private Marker start, end;

	public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
		this.map = map;
		this.path = path;
	}

	/** The plain map draws no images. */
	public void setStartPointBitmap(Bitmap bitmap) {
	}

	public void setEndPointBitmap(Bitmap bitmap) {
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		if (line != null) {
			line.remove();
			start.remove();
			end.remove();
		}
		List<LatLng> points = points();
		line = map.addPolyline(new PolylineOptions().addAll(points));
		start = map.addMarker(new MarkerOptions().position(points.get(0)));
		end = map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)));
	}

	/** Centres on the route's bounds, at the largest zoom that shows them on a screen about 1000 px wide. */
	public void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : points()) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
		float zoom = (float) Math.floor(Math.log(360.0 * 1000 / 256 / span) / Math.log(2));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
	}

	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (NaviLatLng p : path.getCoordList()) {
			points.add(new LatLng(p.getLatitude(), p.getLongitude()));
		}
		return points;
	}
}
