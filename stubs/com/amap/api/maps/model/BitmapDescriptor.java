// Stand-in for AMap's BitmapDescriptor: the image of a marker, a drawable resource or a view; the plain map draws none.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptor {

	final int resourceId;
	final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}
}
