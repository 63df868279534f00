// Stand-in for AMap's BusLineItem: one direction of a bus line of the stand-in's data file.
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusLineItem implements Serializable {

	private String busLineId;
	private String busLineName;
	private String cityCode;
	private List<BusStationItem> busStations;
	private Date firstBusTime;
	private Date lastBusTime;
	private float basicPrice;

	/** The name gets the direction, as in "1路(A--B)". */
	public BusLineItem(String busLineId, String name, String cityCode, List<BusStationItem> busStations,
			Date firstBusTime, Date lastBusTime, float basicPrice) {
		this.busLineId = busLineId;
		this.busLineName = name + "(" + busStations.get(0).getBusStationName() + "--"
				+ busStations.get(busStations.size() - 1).getBusStationName() + ")";
		this.cityCode = cityCode;
		this.busStations = busStations;
		this.firstBusTime = firstBusTime;
		this.lastBusTime = lastBusTime;
		this.basicPrice = basicPrice;
	}

	protected BusLineItem(BusLineItem line) {
		this(line.busLineId, "", line.cityCode, line.busStations, line.firstBusTime, line.lastBusTime, line.basicPrice);
		this.busLineName = line.busLineName;
	}

	public String getBusLineId() {
		return busLineId;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public List<BusStationItem> getBusStations() {
		return busStations;
	}

	/** The line's course: the stations' points in order. */
	public List<LatLonPoint> getDirectionsCoordinates() {
		// Only the stations' own points, so the course runs straight between stops; AMap's real
		// item gives the road's shape.
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		for (BusStationItem s : busStations) {
			points.add(s.getLatLonPoint());
		}
		return points;
	}

	public Date getFirstBusTime() {
		return firstBusTime;
	}

	public Date getLastBusTime() {
		return lastBusTime;
	}

	public float getBasicPrice() {
		return basicPrice;
	}

	public String getOriginatingStation() {
		return busStations.get(0).getBusStationName();
	}

	public String getTerminalStation() {
		return busStations.get(busStations.size() - 1).getBusStationName();
	}
}
