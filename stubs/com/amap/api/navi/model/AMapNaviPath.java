// Stand-in for AMap navigation's AMapNaviPath: a planned drive, its points.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {

	private List<NaviLatLng> coordList;
	public AMapNaviPath(List<NaviLatLng> coordList) {
		this.coordList = coordList;
	}

	public List<NaviLatLng> getCoordList() {
		return coordList;
	}
}
