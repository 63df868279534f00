// Stand-in for AMap's RailwayStationItem: a station of a railway ride.
package com.amap.api.services.route;

import java.io.Serializable;

public class RailwayStationItem implements Serializable {

	private String name;

	public RailwayStationItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
