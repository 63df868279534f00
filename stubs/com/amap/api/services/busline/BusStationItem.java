// Stand-in for AMap's BusStationItem: a bus station of the stand-in's data file and the lines through it.
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusStationItem implements Serializable {

	private String busStationName;
	private LatLonPoint latLonPoint;
	private List<BusLineItem> busLineItems = new ArrayList<BusLineItem>();

	public BusStationItem(String busStationName, LatLonPoint latLonPoint) {
		this.busStationName = busStationName;
		this.latLonPoint = latLonPoint;
	}

	public String getBusStationName() {
		return busStationName;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public List<BusLineItem> getBusLineItems() {
		return busLineItems;
	}
}
