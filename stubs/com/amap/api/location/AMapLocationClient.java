// Stand-in for AMap's location client (a device): each startLocation reports, on the main looper, one fix that the settings give: system properties icity.location.lat, .lng, .country, .province, .city, .citycode, .adcode, .district, .street, .streetnum, .address, .errorcode, .errorinfo, defaulting to the data file's city and location.
package com.amap.api.location;

import android.content.Context;

import com.amap.api.services.core.LocalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AMapLocationClient {

	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			AMapLocation fix = getLastKnownLocation();
			for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
				l.onLocationChanged(fix);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The option is ignored in this stub: each startLocation posts exactly one report, whereas
	 * AMap's client follows the option's interval and once-location settings.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		LocalData.post(report);
	}

	public void stopLocation() {
		LocalData.cancel(report);
	}

	public void onDestroy() {
		stopLocation();
		listeners.clear();
	}

	/** The fix the settings give now. */
	public AMapLocation getLastKnownLocation() {
		// The fix is built afresh from the settings on every call, unlike AMap's client, which
		// returns its last cached fix.
		Map<String, Object> city = LocalData.map("city");
		Map<String, Object> loc = LocalData.map("location");
		AMapLocation fix = new AMapLocation();
		fix.setLatitude(Double.parseDouble(setting("lat", LocalData.str(loc, "lat"))));
		fix.setLongitude(Double.parseDouble(setting("lng", LocalData.str(loc, "lng"))));
		fix.country = setting("country", LocalData.str(city, "country"));
		fix.province = setting("province", LocalData.str(city, "province"));
		fix.city = setting("city", LocalData.str(city, "name"));
		fix.cityCode = setting("citycode", LocalData.str(city, "code"));
		fix.adCode = setting("adcode", LocalData.str(loc, "adcode"));
		fix.district = setting("district", LocalData.str(loc, "district"));
		fix.street = setting("street", LocalData.str(loc, "street"));
		fix.streetNum = setting("streetnum", LocalData.str(loc, "streetNum"));
		fix.address = setting("address", LocalData.str(loc, "address"));
		fix.errorCode = Integer.parseInt(setting("errorcode", "0"));
		fix.errorInfo = setting("errorinfo", fix.errorCode == 0 ? "success" : "location failed");
		return fix;
	}

	private static String setting(String name, String def) {
		return System.getProperty("icity.location." + name, def);
	}
}
