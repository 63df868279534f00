package com.cyvotix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network a play log is sent with.
 */
public class GetNetworkState {

	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	/** 0 no network, 1 Wi-Fi, 2 mobile (or another network). */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}
}
