// Stand-in for AMap's reverse geocoding (a server): answers on the main looper with the district and township of the data file's nearest place and the places within the query's radius, nearest first.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LocalData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		LocalData.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Always reports success, unlike AMap's service, which passes an error code
					// when the request fails; the address comes from the local data file instead
					// of a server.
					listener.onRegeocodeSearched(new RegeocodeResult(query, search(query)),
							AMapException.CODE_AMAP_SUCCESS);
				}
			}
		});
	}

	static RegeocodeAddress search(RegeocodeQuery query) {
		List<PoiItem> all = LocalData.pois();
		PoiItem near = LocalData.nearest(all, query.getPoint());
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (PoiItem p : all) {
			int d = Math.round(LocalData.distance(query.getPoint(), p.getLatLonPoint()));
			if (d <= query.radius) {
				p.setDistance(d);
				pois.add(p);
			}
		}
		Collections.sort(pois, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				return a.getDistance() - b.getDistance();
			}
		});
		Map<String, Object> city = LocalData.map("city");
		String format = LocalData.str(city, "province") + LocalData.str(city, "name") + near.getAdName()
				+ near.getTownship();
		return new RegeocodeAddress(format, near.getTownship(), pois);
	}

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
