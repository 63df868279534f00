// Stand-in for AMap's PolylineOptions: the points of a new line; its look is taken and dropped, as the plain map draws nothing.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			this.points.add(p);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}
}
