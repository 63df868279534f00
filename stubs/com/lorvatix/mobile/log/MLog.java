// Small replacement for the secure keyboard's logger MLog, on android.util.Log.
package com.lorvatix.mobile.log;

import android.util.Log;

public class MLog {

	private static final String TAG = "SipKeyboard";

	private MLog() {
	}

	public static void traceInfo(String message) {
		Log.i(TAG, message);
	}

	public static void traceError(String message) {
		Log.e(TAG, message);
	}
}
