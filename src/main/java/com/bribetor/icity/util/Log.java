/*
 * Wraps android.util.Log behind one static switch, which is on from class load until
 * setDEBUG(false) is called.
 */
package com.bribetor.icity.util;

/**
 * The app's log: android.util.Log, written only while DEBUG is on (the application turns it off).
 */
public class Log {

	private static boolean DEBUG = true;

	public static void setDEBUG(boolean debug) {
		DEBUG = debug;
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null msg into the text null, so android.util.Log is never
			// handed a null message.
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}
}
