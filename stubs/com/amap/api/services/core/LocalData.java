// Stand-in helper, no AMap class: reads the small data file (class path data/amap/amap.json) that the AMap stand-ins answer from, and posts their answers on the main looper.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalData {

	private static Map<String, Object> data;
	private static List<BusLineItem> lines;
	private static List<BusStationItem> stations;
	private static Handler handler;

	@SuppressWarnings("unchecked")
	public static synchronized Map<String, Object> get() {
		if (data == null) {
			InputStream in = LocalData.class.getClassLoader().getResourceAsStream("data/amap/amap.json");
			try {
				data = new ObjectMapper().readValue(in, Map.class);
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("data/amap/amap.json: " + e);
			}
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(String key) {
		return (Map<String, Object>) get().get(key);
	}

	@SuppressWarnings("unchecked")
	public static List<Object> list(String key) {
		return (List<Object>) get().get(key);
	}

	public static double num(Object o) {
		return ((Number) o).doubleValue();
	}

	public static String str(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o == null ? "" : String.valueOf(o);
	}

	/** Answers on the main looper, as the services call back there. */
	public static void post(Runnable r) {
		handler().post(r);
	}

	public static void cancel(Runnable r) {
		handler().removeCallbacks(r);
	}

	private static synchronized Handler handler() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static float distance(LatLonPoint a, LatLonPoint b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
				new LatLng(b.getLatitude(), b.getLongitude()));
	}

	/** A blank city matches; otherwise the data's city by name (with or without 市), city code or adcode, or the city the location settings put the device in. */
	public static boolean cityMatches(String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		Map<String, Object> c = map("city");
		String name = str(c, "name");
		String shortName = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
		return city.equals(name) || city.equals(shortName) || city.equals(str(c, "code"))
				|| city.equals(str(c, "adcode")) || ("0" + city).equals(str(c, "code")) || System.getProperty("icity.location.city", name).startsWith(city);
	}

	/** Each line of the data file in both directions, named like "1路(A--B)". */
	@SuppressWarnings("unchecked")
	public static synchronized List<BusLineItem> lines() {
		if (lines == null) {
			lines = new ArrayList<BusLineItem>();
			Map<String, BusStationItem> byName = new LinkedHashMap<String, BusStationItem>();
			String cityCode = str(map("city"), "code");
			for (Object o : list("lines")) {
				Map<String, Object> m = (Map<String, Object>) o;
				List<BusStationItem> forward = new ArrayList<BusStationItem>();
				for (Object s : (List<Object>) m.get("stations")) {
					List<Object> st = (List<Object>) s;
					String name = (String) st.get(0);
					BusStationItem item = byName.get(name);
					if (item == null) {
						item = new BusStationItem(name, new LatLonPoint(num(st.get(1)), num(st.get(2))));
						byName.put(name, item);
					}
					forward.add(item);
				}
				List<BusStationItem> backward = new ArrayList<BusStationItem>(forward);
				Collections.reverse(backward);
				List<Object> ids = (List<Object>) m.get("ids");
				Date first = time(str(m, "first"));
				Date last = time(str(m, "last"));
				float price = (float) num(m.get("price"));
				lines.add(new BusLineItem((String) ids.get(0), str(m, "name"), cityCode, forward, first, last, price));
				lines.add(new BusLineItem((String) ids.get(1), str(m, "name"), cityCode, backward, first, last, price));
			}
			for (BusLineItem line : lines) {
				for (BusStationItem s : line.getBusStations()) {
					s.getBusLineItems().add(line);
				}
			}
			stations = new ArrayList<BusStationItem>(byName.values());
		}
		return lines;
	}

	public static synchronized List<BusStationItem> stations() {
		lines();
		return stations;
	}

	/** The data file's places, then each bus station (type 150702, snippet the lines through it); fresh items for each search. */
	@SuppressWarnings("unchecked")
	public static List<PoiItem> pois() {
		List<PoiItem> pois = new ArrayList<PoiItem>();
		String city = str(map("city"), "name");
		for (Object o : list("pois")) {
			Map<String, Object> m = (Map<String, Object>) o;
			pois.add(new PoiItem(str(m, "title"), str(m, "address"), str(m, "type"), city, str(m, "adName"),
					str(m, "township"), new LatLonPoint(num(m.get("lat")), num(m.get("lng")))));
		}
		for (BusStationItem s : stations()) {
			StringBuilder names = new StringBuilder();
			for (BusLineItem line : s.getBusLineItems()) {
				String name = line.getBusLineName();
				name = name.substring(0, name.indexOf("("));
				if (names.indexOf(name + ";") < 0) {
					names.append(name).append(";");
				}
			}
			PoiItem near = nearest(pois, s.getLatLonPoint());
			pois.add(new PoiItem(s.getBusStationName() + "(公交站)", names.substring(0, names.length() - 1), "150702",
					city, near.getAdName(), near.getTownship(), s.getLatLonPoint()));
		}
		return pois;
	}

	/** The place of the list closest to the point. */
	public static PoiItem nearest(List<PoiItem> pois, LatLonPoint point) {
		PoiItem best = null;
		float min = Float.MAX_VALUE;
		for (PoiItem p : pois) {
			float d = distance(p.getLatLonPoint(), point);
			if (d < min) {
				min = d;
				best = p;
			}
		}
		return best;
	}

	private static Date time(String hhmm) {
		try {
			return new SimpleDateFormat("HH:mm").parse(hhmm);
		} catch (ParseException e) {
			return null;
		}
	}
}
