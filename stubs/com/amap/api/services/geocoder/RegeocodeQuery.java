// Stand-in for AMap's RegeocodeQuery: a point, a radius in metres and the point's coordinate type.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private LatLonPoint point;
	float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
