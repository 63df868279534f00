// Plain stand-in for Vitamio's Log, on android.util.Log.
package io.vov.vitamio.utils;

public class Log {

	private Log() {
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
