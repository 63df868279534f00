// Stand-in for AMap's RouteBusLineItem: a ride on one line of a bus route, from one stop to another.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.List;

public class RouteBusLineItem extends BusLineItem {

	private BusStationItem departureBusStation;
	private BusStationItem arrivalBusStation;
	private List<BusStationItem> passStations;
	private float distance;
	private float duration;

	RouteBusLineItem(BusLineItem line, BusStationItem departureBusStation, BusStationItem arrivalBusStation,
			List<BusStationItem> passStations, float distance, float duration) {
		super(line);
		this.departureBusStation = departureBusStation;
		this.arrivalBusStation = arrivalBusStation;
		this.passStations = passStations;
		this.distance = distance;
		this.duration = duration;
	}

	public BusStationItem getDepartureBusStation() {
		return departureBusStation;
	}

	public BusStationItem getArrivalBusStation() {
		return arrivalBusStation;
	}

	/** The stops between departure and arrival. */
	public List<BusStationItem> getPassStations() {
		return passStations;
	}

	public int getPassStationNum() {
		return passStations.size();
	}

	public float getDistance() {
		return distance;
	}

	/** Seconds. */
	public float getDuration() {
		return duration;
	}
}
