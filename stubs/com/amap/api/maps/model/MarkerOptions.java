// Stand-in for AMap's MarkerOptions: what a new marker holds; its look (icon, anchor, flat, drag) is taken and dropped, as the plain map draws nothing.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		return this;
	}

	public MarkerOptions period(int period) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		return this;
	}
}
