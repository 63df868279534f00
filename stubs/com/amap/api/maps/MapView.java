// Stand-in for AMap's MapView (a native renderer): a plain FrameLayout holding an AMap; it shows a marker's info window view and draws nothing else.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Stops the own-location layer, which deactivates the caller's location source. */
	public void onDestroy() {
		if (map != null) {
			map.setMyLocationEnabled(false);
			map.clear();
		}
	}
}
