// Stand-in for AMap's BusRouteResult: the ways found from start to end, best first; a Parcelable, as the callers hand it on in an Intent.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BusRouteResult implements Parcelable {

	private List<BusPath> paths;

	BusRouteResult(List<BusPath> paths) {
		this.paths = paths;
	}

	public List<BusPath> getPaths() {
		return paths;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(paths);
	}

	public static final Creator<BusRouteResult> CREATOR = new Creator<BusRouteResult>() {
		@Override
		public BusRouteResult createFromParcel(Parcel in) {
			return new BusRouteResult(in.createTypedArrayList(BusPath.CREATOR));
		}

		@Override
		public BusRouteResult[] newArray(int size) {
			return new BusRouteResult[size];
		}
	};
}
