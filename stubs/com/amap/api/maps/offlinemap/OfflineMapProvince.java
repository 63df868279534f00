// Stand-in for AMap's OfflineMapProvince: a province's cities.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {

	private ArrayList<OfflineMapCity> cityList;

	OfflineMapProvince(ArrayList<OfflineMapCity> cityList) {
		this.cityList = cityList;
	}

	public ArrayList<OfflineMapCity> getCityList() {
		return cityList;
	}
}
