// Stand-in for AMap's BusStep: one step of a bus route, a walk and then a ride (the last step walks only).
package com.amap.api.services.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusStep implements Serializable {

	private RouteBusWalkItem walk;
	private List<RouteBusLineItem> busLines = new ArrayList<RouteBusLineItem>();
	private RouteRailwayItem railway;

	public BusStep() {
	}

	BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
		this.walk = walk;
		if (busLine != null) {
			busLines.add(busLine);
		}
	}

	public RouteBusWalkItem getWalk() {
		return walk;
	}

	public void setWalk(RouteBusWalkItem walk) {
		this.walk = walk;
	}

	/** The first of the step's lines, null on a walk-only step. */
	public RouteBusLineItem getBusLine() {
		return busLines.isEmpty() ? null : busLines.get(0);
	}

	public List<RouteBusLineItem> getBusLines() {
		return busLines;
	}

	public void setBusLines(List<RouteBusLineItem> busLines) {
		this.busLines = busLines;
	}

	public RouteRailwayItem getRailway() {
		return railway;
	}

	public void setRailway(RouteRailwayItem railway) {
		this.railway = railway;
	}
}
