// Stand-in for AMap's RouteRailwayItem: a railway ride of a bus route. The data file holds no railway, so the stand-in's routes have none.
package com.amap.api.services.route;

import java.io.Serializable;

public class RouteRailwayItem implements Serializable {

	private String name;
	private String time;
	private RailwayStationItem departurestop;
	private RailwayStationItem arrivalstop;

	public RouteRailwayItem(String name, String time, RailwayStationItem departurestop, RailwayStationItem arrivalstop) {
		this.name = name;
		this.time = time;
		this.departurestop = departurestop;
		this.arrivalstop = arrivalstop;
	}

	public String getName() {
		return name;
	}

	/** Seconds, as text. */
	public String getTime() {
		return time;
	}

	public RailwayStationItem getDeparturestop() {
		return departurestop;
	}

	public RailwayStationItem getArrivalstop() {
		return arrivalstop;
	}
}
