// Plain stand-in for Umeng analytics' MobclickAgent (an analytics service): events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Events and pages are logged only in debug mode; Umeng reports them to its servers.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean debug;

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void onEvent(Context context, String eventId) {
		log("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		log("event " + eventId + " " + params);
	}

	public static void onPageStart(String page) {
		log("page start " + page);
	}

	public static void onPageEnd(String page) {
		log("page end " + page);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	private static void log(String text) {
		if (debug) {
			Log.d(TAG, text);
		}
	}
}
