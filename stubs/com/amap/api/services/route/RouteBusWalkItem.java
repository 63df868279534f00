// Stand-in for AMap's RouteBusWalkItem: a walk of a bus route.
package com.amap.api.services.route;

import java.io.Serializable;

public class RouteBusWalkItem implements Serializable {

	private float distance;
	private long duration;

	RouteBusWalkItem(float distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	public float getDistance() {
		return distance;
	}

	/** Seconds. */
	public long getDuration() {
		return duration;
	}
}
