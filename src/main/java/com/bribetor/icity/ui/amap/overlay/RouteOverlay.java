package com.bribetor.icity.ui.amap.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * What the overlays share: the markers and lines they put on the map, their removal, and a camera
 * that takes in all their points.
 */
abstract class RouteOverlay {

	protected AMap mAMap;
	protected List<Marker> markers = new ArrayList<Marker>();
	protected List<Polyline> polylines = new ArrayList<Polyline>();

	RouteOverlay(AMap aMap) {
		this.mAMap = aMap;
	}

	/** The points the camera must show. */
	protected abstract List<LatLng> getSpanPoints();

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		for (Polyline line : polylines) {
			line.remove();
		}
		polylines.clear();
	}

	/** Moves the camera to the middle of the points, zoomed so that all of them are in view. */
	public void zoomToSpan() {
		List<LatLng> points = getSpanPoints();
		if (mAMap == null || points.isEmpty()) {
			return;
		}
		double north = -90, south = 90, east = -180, west = 180;
		for (LatLng p : points) {
			north = Math.max(north, p.latitude);
			south = Math.min(south, p.latitude);
			east = Math.max(east, p.longitude);
			west = Math.min(west, p.longitude);
		}
		LatLng center = new LatLng((north + south) / 2, (east + west) / 2);
		// at zoom z the screen spans about 360 / 2^z degrees
		double span = Math.max(north - south, east - west);
		float zoom = span <= 0 ? 15f : (float) Math.floor(Math.log(360 / span) / Math.log(2));
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, Math.max(3f, Math.min(17f, zoom))));
	}
}
