// Stand-in for AMap's bus line search (a server): answers on the main looper from the stand-in's data file, by line id or by a name that contains the query, in the query's city.
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LocalData;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {

	private BusLineQuery query;
	private OnBusLineSearchListener listener;

	public BusLineSearch(Context context, BusLineQuery query) {
		this.query = query;
	}

	public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
		this.listener = listener;
	}

	public void searchBusLineAsyn() {
		final BusLineQuery q = query;
		LocalData.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBusLineSearched(search(q), AMapException.CODE_AMAP_SUCCESS);
				}
			}
		});
	}

	static BusLineResult search(BusLineQuery q) {
		List<BusLineItem> found = new ArrayList<BusLineItem>();
		String key = q.queryString == null ? "" : q.queryString.trim();
		for (BusLineItem line : LocalData.lines()) {
			if (!LocalData.cityMatches(q.city)) {
				break;
			}
			if (q.category == BusLineQuery.SearchType.BY_LINE_ID ? line.getBusLineId().equals(key)
					: key.length() > 0 && line.getBusLineName().contains(key)) {
				found.add(line);
			}
		}
		int from = Math.min(found.size(), q.pageNumber * q.pageSize);
		int to = Math.min(found.size(), from + q.pageSize);
		int pages = (found.size() + q.pageSize - 1) / q.pageSize;
		return new BusLineResult(q, new ArrayList<BusLineItem>(found.subList(from, to)), pages);
	}

	public interface OnBusLineSearchListener {

		void onBusLineSearched(BusLineResult result, int rCode);
	}
}
