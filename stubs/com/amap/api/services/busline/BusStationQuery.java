// Stand-in for AMap's BusStationQuery: a station name and a city.
package com.amap.api.services.busline;

public class BusStationQuery {

	String queryString;
	String city;

	public BusStationQuery(String queryString, String city) {
		this.queryString = queryString;
		this.city = city;
	}
}
