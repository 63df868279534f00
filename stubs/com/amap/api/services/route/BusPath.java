// Stand-in for AMap's BusPath: one way by bus from start to end, its steps and totals; a Parcelable, as the callers hand it on in an Intent.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BusPath implements Parcelable {

	private ArrayList<BusStep> steps;
	private float walkDistance;
	private float busDistance;
	private long duration;
	private float cost;

	/**
	 * These totals are summed from the steps, whereas AMap's BusPath takes them from the server's
	 * answer; the parcel carries only the steps and recomputes them.
	 */
	BusPath(List<BusStep> steps) {
		this.steps = new ArrayList<BusStep>(steps);
		for (BusStep s : steps) {
			if (s.getWalk() != null) {
				walkDistance += s.getWalk().getDistance();
				duration += s.getWalk().getDuration();
			}
			if (s.getBusLine() != null) {
				busDistance += s.getBusLine().getDistance();
				duration += (long) s.getBusLine().getDuration();
				cost += s.getBusLine().getBasicPrice();
			}
		}
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	public float getWalkDistance() {
		return walkDistance;
	}

	public float getDistance() {
		return walkDistance + busDistance;
	}

	/** Seconds. */
	public long getDuration() {
		return duration;
	}

	/** Yuan. */
	public float getCost() {
		return cost;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(steps);
	}

	public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
		@Override
		@SuppressWarnings("unchecked")
		public BusPath createFromParcel(Parcel in) {
			return new BusPath((ArrayList<BusStep>) in.readSerializable());
		}

		@Override
		public BusPath[] newArray(int size) {
			return new BusPath[size];
		}
	};
}
