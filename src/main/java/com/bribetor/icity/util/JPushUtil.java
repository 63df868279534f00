package com.bribetor.icity.util;

import android.content.Context;

/**
 * Helpers of the push setup.
 */
public class JPushUtil {

	public static boolean isConnected(Context context) {
		return NetworkHelper.isConnected(context);
	}
}
