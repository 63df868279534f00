// Stand-in for AMap search's PoiItem: one place of the stand-in's data file.
package com.amap.api.services.core;

import java.io.Serializable;

public class PoiItem implements Serializable {

	private String title;
	private String snippet;
	private String typeCode;
	private String cityName;
	private String adName;
	private String township;
	private LatLonPoint latLonPoint;
	private int distance = -1;

	/**
	 * AMap's PoiItem is built from an id, point, title and snippet; this stub has no id.
	 */
	public PoiItem(String title, String snippet, String typeCode, String cityName, String adName, String township,
			LatLonPoint latLonPoint) {
		this.title = title;
		this.snippet = snippet;
		this.typeCode = typeCode;
		this.cityName = cityName;
		this.adName = adName;
		this.township = township;
		this.latLonPoint = latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public String getTownship() {
		return township;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	/** Metres from the search centre, -1 without one. */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
