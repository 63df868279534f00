// Stand-in for AMap's Marker: a point on the plain map with a title, snippet and the caller's object; its info window is the adapter's view, shown inside the MapView.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

	private final AMap map;
	private LatLng position;
	private String title;
	private String snippet;
	private Object object;
	private boolean visible = true;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** The plain map draws no images and keeps no drawing order. */
	public void setIcon(BitmapDescriptor icon) {
	}

	public void setToTop() {
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			map.showInfoWindow(null);
		}
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void remove() {
		map.remove(this);
	}

	public void destroy() {
		remove();
	}
}
