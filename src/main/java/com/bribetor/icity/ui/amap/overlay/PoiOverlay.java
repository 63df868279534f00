/*
 * Shows the places of a search result on the map. addToMap puts one marker per place that has a
 * position into the inherited markers list, so removeFromMap can take them off. getSpanPoints
 * returns the same positions so zoomToSpan can frame them; places without a position are skipped
 * in both.
 */
package com.bribetor.icity.ui.amap.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣点图层: a marker (title and address) for each place of a search result.
 */
public class PoiOverlay extends RouteOverlay {

	private List<PoiItem> mPois;

	public PoiOverlay(AMap amap, List<PoiItem> pois) {
		super(amap);
		this.mPois = pois;
	}

	public void addToMap() {
		if (mAMap == null || mPois == null) {
			return;
		}
		for (PoiItem poi : mPois) {
			LatLonPoint p = poi.getLatLonPoint();
			if (p == null) {
				continue;
			}
			markers.add(mAMap.addMarker(new MarkerOptions().position(new LatLng(p.getLatitude(), p.getLongitude()))
					.title(poi.getTitle()).snippet(poi.getSnippet())));
		}
	}

	@Override
	protected List<LatLng> getSpanPoints() {
		// This list is empty when there are no places, and an empty list makes zoomToSpan leave
		// the camera where it is.
		List<LatLng> points = new ArrayList<LatLng>();
		if (mPois != null) {
			for (PoiItem poi : mPois) {
				if (poi.getLatLonPoint() != null) {
					points.add(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
				}
			}
		}
		return points;
	}
}
