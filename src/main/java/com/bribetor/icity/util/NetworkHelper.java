package com.bribetor.icity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Network state and switches.
 */
public class NetworkHelper {

	/**
	 * True while the active network is connected.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void toggleWifi(Context context, boolean enabled) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			wm.setWifiEnabled(enabled);
		}
	}

	/**
	 * Mobile data through ConnectivityManager.setMobileDataEnabled, which only older systems let an
	 * app call; elsewhere the failure is logged.
	 */
	public static void toggle3G(Context context, boolean enabled) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			method.invoke(cm, enabled);
		} catch (Exception e) {
			Log.w("NetworkHelper", "toggle3G: " + e);
		}
	}
}
