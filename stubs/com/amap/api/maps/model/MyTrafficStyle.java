// Stand-in for AMap's MyTrafficStyle: the colours of the traffic layer, taken and dropped, as the plain map draws nothing.
package com.amap.api.maps.model;

public class MyTrafficStyle {

	public void setSmoothColor(int color) {
	}

	public void setSlowColor(int color) {
	}

	public void setCongestedColor(int color) {
	}

	public void setSeriousCongestedColor(int color) {
	}
}
