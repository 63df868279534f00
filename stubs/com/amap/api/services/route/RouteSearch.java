// Stand-in for AMap's route planning (a server): a bus route is worked out on the main looper from the data file's lines, with walks to, between and from them; drive, walk and ride routes are not asked for.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouteSearch {

	/** Longest walk to the first or from the last stop, and between two stops to change lines, in metres. */
	static final float MAX_WALK = 2000, MAX_CHANGE_WALK = 500;
	static final float WALK_SPEED = 1.2f, BUS_SPEED = 5.5f;
	/** Seconds a bus stands at each stop it passes. */
	static final int STOP_TIME = 30;
	static final int MAX_PATHS = 5;

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		LocalData.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Always reports success, unlike AMap's route service, which passes an error
					// code on failure; finding nothing here gives an empty path list instead.
					listener.onBusRouteSearched(search(query), AMapException.CODE_AMAP_SUCCESS);
				}
			}
		});
	}

	/** Rides on one line, or on two with a change, best first by the query's mode; the best for each sequence of lines. */
	static BusRouteResult search(BusRouteQuery q) {
		LatLonPoint from = q.fromAndTo.from, to = q.fromAndTo.to;
		Map<String, BusPath> best = new LinkedHashMap<String, BusPath>();
		Comparator<BusPath> order = order(q.mode);
		List<BusLineItem> lines = LocalData.cityMatches(q.city) ? LocalData.lines() : new ArrayList<BusLineItem>();
		// Routes use at most two bus lines and never a railway ride, unlike AMap's planner, whose
		// steps can include railway rides.
		for (BusLineItem a : lines) {
			List<BusStationItem> sa = a.getBusStations();
			for (int i = 0; i < sa.size(); i++) {
				if (LocalData.distance(from, sa.get(i).getLatLonPoint()) > MAX_WALK) {
					continue;
				}
				for (int j = i + 1; j < sa.size(); j++) {
					RouteBusLineItem first = ride(a, i, j);
					if (LocalData.distance(sa.get(j).getLatLonPoint(), to) <= MAX_WALK) {
						keep(best, order, path(from, to, first));
					}
					for (BusLineItem b : lines) {
						if (name(b).equals(name(a))) {
							continue;
						}
						List<BusStationItem> sb = b.getBusStations();
						for (int k = 0; k < sb.size(); k++) {
							if (LocalData.distance(sa.get(j).getLatLonPoint(), sb.get(k).getLatLonPoint()) > MAX_CHANGE_WALK) {
								continue;
							}
							for (int l = k + 1; l < sb.size(); l++) {
								if (LocalData.distance(sb.get(l).getLatLonPoint(), to) <= MAX_WALK) {
									keep(best, order, path(from, to, first, ride(b, k, l)));
								}
							}
						}
					}
				}
			}
		}
		List<BusPath> paths = new ArrayList<BusPath>(best.values());
		Collections.sort(paths, order);
		return new BusRouteResult(new ArrayList<BusPath>(paths.subList(0, Math.min(MAX_PATHS, paths.size()))));
	}

	private static String name(BusLineItem line) {
		return line.getBusLineName().substring(0, line.getBusLineName().indexOf("("));
	}

	private static void keep(Map<String, BusPath> best, Comparator<BusPath> order, BusPath path) {
		StringBuilder key = new StringBuilder();
		for (BusStep s : path.getSteps()) {
			if (s.getBusLine() != null) {
				key.append(s.getBusLine().getBusLineId()).append(',');
			}
		}
		BusPath old = best.get(key.toString());
		if (old == null || order.compare(path, old) < 0) {
			best.put(key.toString(), path);
		}
	}

	/** Mode 1 cheapest, 2 fewest changes, 3 least walking, otherwise fastest. */
	private static Comparator<BusPath> order(final int mode) {
		return new Comparator<BusPath>() {
			@Override
			public int compare(BusPath a, BusPath b) {
				int c = 0;
				if (mode == 1) {
					c = Float.compare(a.getCost(), b.getCost());
				} else if (mode == 2) {
					c = a.getSteps().size() - b.getSteps().size();
				} else if (mode == 3) {
					c = Float.compare(a.getWalkDistance(), b.getWalkDistance());
				}
				return c != 0 ? c : Long.compare(a.getDuration(), b.getDuration());
			}
		};
	}

	private static RouteBusLineItem ride(BusLineItem line, int from, int to) {
		List<BusStationItem> stations = line.getBusStations();
		float distance = 0;
		for (int i = from; i < to; i++) {
			distance += LocalData.distance(stations.get(i).getLatLonPoint(), stations.get(i + 1).getLatLonPoint());
		}
		float duration = distance / BUS_SPEED + STOP_TIME * (to - from - 1);
		return new RouteBusLineItem(line, stations.get(from), stations.get(to),
				new ArrayList<BusStationItem>(stations.subList(from + 1, to)), distance, duration);
	}

	private static RouteBusWalkItem walk(LatLonPoint from, LatLonPoint to) {
		float distance = LocalData.distance(from, to);
		return distance < 1 ? null : new RouteBusWalkItem(distance, (long) (distance / WALK_SPEED));
	}

	/** A walk to each ride, the ride, and a last walk to the end. */
	private static BusPath path(LatLonPoint from, LatLonPoint to, RouteBusLineItem... rides) {
		List<BusStep> steps = new ArrayList<BusStep>();
		LatLonPoint at = from;
		for (RouteBusLineItem r : rides) {
			steps.add(new BusStep(walk(at, r.getDepartureBusStation().getLatLonPoint()), r));
			at = r.getArrivalBusStation().getLatLonPoint();
		}
		steps.add(new BusStep(walk(at, to), null));
		return new BusPath(steps);
	}

	public static class FromAndTo {

		LatLonPoint from;
		LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {

		FromAndTo fromAndTo;
		int mode;
		String city;

		/**
		 * nightFlag is ignored, whereas AMap uses it to decide whether night buses are considered.
		 */
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.city = city;
		}
	}

	public interface OnRouteSearchListener {

		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}
}
