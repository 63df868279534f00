// Stand-in for AMap's Circle: a circle (centre and radius) on the plain map.
package com.amap.api.maps.model;

public class Circle {

	final LatLng center;
	final double radius;

	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
	}
}
