// Stand-in for AMap's BusStationResult: the stations found by the stand-in's BusStationSearch.
package com.amap.api.services.busline;

import java.util.List;

public class BusStationResult {

	private List<BusStationItem> busStations;
	private int pageCount;

	BusStationResult(List<BusStationItem> busStations, int pageCount) {
		this.busStations = busStations;
		this.pageCount = pageCount;
	}

	public List<BusStationItem> getBusStations() {
		return busStations;
	}

	public int getPageCount() {
		return pageCount;
	}
}
