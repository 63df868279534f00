// Stand-in for AMap's CameraUpdate: a change of the camera (target, zoom, tilt, bearing, or a step in zoom).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

	static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

	/** null or NaN keeps the camera's own value. */
	private final LatLng target;
	private final float zoom, tilt, bearing, zoomBy;

	CameraUpdate(LatLng target, float zoom, float tilt, float bearing, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
		this.zoomBy = zoomBy;
	}

	CameraPosition applyTo(CameraPosition p) {
		float z = Float.isNaN(zoom) ? p.zoom + zoomBy : zoom;
		return new CameraPosition(target != null ? target : p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z)),
				Float.isNaN(tilt) ? p.tilt : tilt, Float.isNaN(bearing) ? p.bearing : bearing);
	}
}
