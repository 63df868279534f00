// Stand-in for AMap search's LatLonPoint: a plain coordinate pair.
package com.amap.api.services.core;

import java.io.Serializable;

public class LatLonPoint implements Serializable {

	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
