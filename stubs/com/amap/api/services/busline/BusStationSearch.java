// Stand-in for AMap's bus station search (a server): answers on the main looper with the data file's stations whose name contains the query, in the query's city.
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LocalData;

import java.util.ArrayList;
import java.util.List;

public class BusStationSearch {

	private BusStationQuery query;
	private OnBusStationSearchListener listener;

	public BusStationSearch(Context context, BusStationQuery query) {
		this.query = query;
	}

	public void setOnBusStationSearchListener(OnBusStationSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(BusStationQuery query) {
		this.query = query;
	}

	public void searchBusStationAsyn() {
		final BusStationQuery q = query;
		LocalData.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBusStationSearched(search(q), AMapException.CODE_AMAP_SUCCESS);
				}
			}
		});
	}

	static BusStationResult search(BusStationQuery q) {
		List<BusStationItem> found = new ArrayList<BusStationItem>();
		String key = q.queryString == null ? "" : q.queryString.trim();
		if (key.length() > 0 && LocalData.cityMatches(q.city)) {
			for (BusStationItem s : LocalData.stations()) {
				if (s.getBusStationName().contains(key)) {
					// a station search names its stops as the SDK does, "name(公交站)"; the callers cut or match that
					BusStationItem item = new BusStationItem(s.getBusStationName() + "(公交站)", s.getLatLonPoint());
					item.getBusLineItems().addAll(s.getBusLineItems());
					found.add(item);
				}
			}
		}
		return new BusStationResult(found, found.isEmpty() ? 0 : 1);
	}

	public interface OnBusStationSearchListener {

		void onBusStationSearched(BusStationResult result, int rCode);
	}
}
