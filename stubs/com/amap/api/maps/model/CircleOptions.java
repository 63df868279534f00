// Stand-in for AMap's CircleOptions: centre and radius of a new circle; its look is taken and dropped, as the plain map draws nothing.
package com.amap.api.maps.model;

public class CircleOptions {

	LatLng center;
	double radius;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}
}
