package com.cyvotix.utils;

import android.content.Context;

/**
 * Guards buttons against repeated taps.
 */
public class ButtonUtils {

	private static final long MIN_INTERVAL = 1000;
	private static long lastClickTime = 0;

	/**
	 * True when this tap follows the last one within a second (and should be ignored).
	 */
	public static synchronized boolean isFastClick(Context context) {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < MIN_INTERVAL;
		lastClickTime = now;
		return fast;
	}
}
