/*
 * Every method that takes a BusPath returns an empty string, or empty values, when it is null.
 * Titles name only the riding steps, and the two description formats share the same time and
 * distance formatting.
 */
package com.bribetor.icity.ui.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteRailwayItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 高德公交换乘方案的显示文字与坐标转换。
 */
public class AMapUtil {

	/**
	 * point must not be null; it is used without a check.
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/** 方案标题：依次乘坐的线路，如“5路 > 12路” */
	public static String getBusPathTitle(BusPath busPath) {
		if (busPath == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Example: walk, "5路(A站--B站)", walk, railway "G1" gives "5路 > G1". Walk-only steps add
		// nothing, and a path with no rides gives "步行".
		for (BusStep step : busPath.getSteps()) {
			String name = null;
			RouteBusLineItem line = step.getBusLine();
			RouteRailwayItem railway = step.getRailway();
			if (line != null) {
				name = getSimpleLineName(line.getBusLineName());
			} else if (railway != null) {
				name = railway.getName();
			}
			if (name != null) {
				if (sb.length() > 0) {
					sb.append(" > ");
				}
				sb.append(name);
			}
		}
		return sb.length() > 0 ? sb.toString() : "步行";
	}

	/** 方案说明：用时 | 全程距离 | 步行距离 */
	public static String getBusPathDes(BusPath busPath) {
		if (busPath == null) {
			return "";
		}
		return getFriendlyTime(busPath.getDuration()) + " | " + getFriendlyLength(busPath.getDistance())
				+ " | 步行" + getFriendlyLength(busPath.getWalkDistance());
	}

	/** 列表中的方案说明：用时 · 乘车站数 · 步行距离 */
	public static String getBusPathDes2(BusPath busPath) {
		if (busPath == null) {
			return "";
		}
		int stations = 0;
		for (BusStep step : busPath.getSteps()) {
			RouteBusLineItem line = step.getBusLine();
			if (line != null) {
				// Adds the pass-station count plus one for each bus leg: legs with 3 and 5 give
				// 10. Railway legs add nothing.
				stations += line.getPassStationNum() + 1;
			}
		}
		return getFriendlyTime(busPath.getDuration()) + " · " + stations + "站 · 步行"
				+ getFriendlyLength(busPath.getWalkDistance());
	}

	/**
	 * 第一段公交：line 为线路全名（如“5路(A站--B站)”），latLonPoint 为上车站坐标。
	 * 没有公交段时两项为空串和 null。
	 */
	public static Map<String, Object> getFirstBus2(BusPath busPath) {
		Map<String, Object> map = new HashMap<String, Object>();
		RouteBusLineItem line = getFirstBusLine(busPath);
		map.put("line", line != null ? line.getBusLineName() : "");
		// Stays null when there is no bus leg or the leg has no departure station.
		map.put("latLonPoint", line != null && line.getDepartureBusStation() != null
				? line.getDepartureBusStation().getLatLonPoint() : null);
		return map;
	}

	/** 第一段公交的上车站名 */
	public static String getFirstBusStation(BusPath busPath) {
		RouteBusLineItem line = getFirstBusLine(busPath);
		if (line == null || line.getDepartureBusStation() == null) {
			return "";
		}
		return line.getDepartureBusStation().getBusStationName();
	}

	private static RouteBusLineItem getFirstBusLine(BusPath busPath) {
		if (busPath != null) {
			for (BusStep step : busPath.getSteps()) {
				if (step.getBusLine() != null) {
					return step.getBusLine();
				}
			}
		}
		return null;
	}

	/** “5路(A站--B站)” -> “5路” */
	private static String getSimpleLineName(String lineName) {
		if (lineName == null) {
			return "";
		}
		int index = lineName.indexOf("(");
		// index > 0 keeps a name that begins with "(" whole instead of cutting it to an empty
		// string.
		return index > 0 ? lineName.substring(0, index) : lineName;
	}

	/** 秒 -> “1小时5分钟”/“12分钟” */
	private static String getFriendlyTime(long second) {
		// Rounds up to whole minutes: 61 s gives 2, 3900 s gives "1小时5分钟" and 0 gives "0分钟".
		long minute = (second + 59) / 60;
		if (minute >= 60) {
			return (minute / 60) + "小时" + (minute % 60) + "分钟";
		}
		return minute + "分钟";
	}

	/** 米 -> “2.5公里”/“300米” */
	private static String getFriendlyLength(float meter) {
		if (meter >= 1000) {
			// Example: 2500 gives "2.5公里", while 999.9 is cut to "999米".
			return String.format("%.1f公里", meter / 1000);
		}
		return (int) meter + "米";
	}
}
