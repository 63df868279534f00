// Stand-in for AMap's Polyline: a line of points on the plain map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public class Polyline {

	private final AMap map;
	final List<LatLng> points;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		this.points = options.points;
	}

	/** The plain map draws no lines. */
	public void setWidth(float width) {
	}

	public void remove() {
		map.remove(this);
	}
}
