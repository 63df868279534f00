/*
 * Draws one bus line on an AMap map. addToMap turns the line's direction coordinates into a single
 * polyline and adds a titled marker for each station that has a position. Both go into the lists
 * inherited from RouteOverlay, so removeFromMap can take them off again. getSpanPoints gives
 * zoomToSpan the same course points, so the camera frames the route rather than the stations.
 * Nothing is drawn until addToMap is called, and a second call adds a second copy.
 */
package com.bribetor.icity.ui.amap.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路图层: the course of one bus line drawn as a line, with a marker on each of its stations
 * (start and end marked as such).
 */
public class BusLineOverlay extends RouteOverlay {

	private BusLineItem mBusLine;

	public BusLineOverlay(Context context, AMap amap, BusLineItem busLine) {
		super(amap);
		this.mBusLine = busLine;
	}

	public void addToMap() {
		if (mAMap == null || mBusLine == null) {
			return;
		}
		List<LatLng> course = toLatLngs(mBusLine.getDirectionsCoordinates());
		// A polyline needs at least two points; with one or none, only the station markers are
		// drawn.
		if (course.size() > 1) {
			polylines.add(mAMap.addPolyline(new PolylineOptions().addAll(course)
					.color(Color.rgb(50, 133, 255)).width(12)));
		}
		List<BusStationItem> stations = mBusLine.getBusStations();
		if (stations == null) {
			return;
		}
		for (int i = 0; i < stations.size(); i++) {
			BusStationItem station = stations.get(i);
			if (station.getLatLonPoint() == null) {
				continue;
			}
			String title = station.getBusStationName();
			// Index 0 gets the start prefix and the last index gets the end prefix; a line with a
			// single station gets only the start prefix because the first branch wins. Stations
			// without a position are skipped but still count for the index, so if the first
			// station has no point, no marker is titled as the start.
			if (i == 0) {
				title = "起点：" + title;
			} else if (i == stations.size() - 1) {
				title = "终点：" + title;
			}
			markers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(station.getLatLonPoint()))
					.title(title).snippet(mBusLine.getBusLineName())));
		}
	}

	@Override
	protected List<LatLng> getSpanPoints() {
		if (mBusLine == null) {
			return new ArrayList<LatLng>();
		}
		return toLatLngs(mBusLine.getDirectionsCoordinates());
	}

	/**
	 * A null list gives an empty list and null points are dropped, so callers never receive nulls.
	 */
	private static List<LatLng> toLatLngs(List<LatLonPoint> points) {
		List<LatLng> list = new ArrayList<LatLng>();
		if (points != null) {
			for (LatLonPoint p : points) {
				if (p != null) {
					list.add(toLatLng(p));
				}
			}
		}
		return list;
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
