// Stand-in for Baidu map's CoordinateConverter: turns common (GCJ-02) coordinates into Baidu's (BD-09) by the published formula.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		COMMON
	}

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private LatLng point;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng point) {
		this.point = point;
		return this;
	}

	public LatLng convert() {
		double x = point.longitude, y = point.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
