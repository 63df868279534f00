// Stand-in for AMap's POI search (a server): answers on the main looper from the stand-in's data file, filtered by keyword, type, city and bound.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		LocalData.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Always passes the success code, unlike AMap's server search, which reports
					// an error code when a request fails.
					listener.onPoiSearched(search(q, b), AMapException.CODE_AMAP_SUCCESS);
				}
			}
		});
	}

	static PoiResult search(Query q, SearchBound b) {
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem p : LocalData.pois()) {
			if (!LocalData.cityMatches(q.city) || !matches(q.keyword, p) || !typeMatches(q.type, p.getTypeCode())) {
				continue;
			}
			if (b != null) {
				int d = Math.round(LocalData.distance(b.center, p.getLatLonPoint()));
				if (d > b.radius) {
					continue;
				}
				p.setDistance(d);
			}
			found.add(p);
		}
		if (b != null && b.distanceSort) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem c) {
					return a.getDistance() - c.getDistance();
				}
			});
		}
		int from = Math.min(found.size(), q.pageNum * q.pageSize);
		int to = Math.min(found.size(), from + q.pageSize);
		return new PoiResult(q, new ArrayList<PoiItem>(found.subList(from, to)));
	}

	/**
	 * A keyword matches by a plain substring test on the title or snippet, whereas AMap's server
	 * runs its own search on the keyword.
	 */
	private static boolean matches(String keyword, PoiItem p) {
		return keyword == null || keyword.length() == 0 || p.getTitle().contains(keyword)
				|| p.getSnippet().contains(keyword);
	}

	/** Types are "|"-separated codes; a code matches the place's code and the codes under it. */
	private static boolean typeMatches(String types, String code) {
		if (types == null || types.length() == 0) {
			return true;
		}
		for (String t : types.split("\\|")) {
			String prefix = t.replaceAll("0+$", "");
			if (code.equals(t) || code.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public static class Query {

		String keyword;
		String type;
		String city;
		int pageSize = 20;
		int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {

		LatLonPoint center;
		int radius;
		boolean distanceSort;

		public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
			this.center = center;
			this.radius = radius;
			this.distanceSort = distanceSort;
		}
	}

	public interface OnPoiSearchListener {

		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}
}
