// Stand-in for AMap's LocationSource: the caller's own location provider, started when the map's own-location layer is enabled.
package com.amap.api.maps;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {

		void onLocationChanged(android.location.Location location);
	}
}
