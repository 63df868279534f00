// Plain stand-in for JPush's JPushInterface (a push service, old API). It keeps the alias, tags,
// stopped state and notification builders the app sets, and answers setAliasAndTags with success
// on the main thread. Broadcasts use JPush's documented action and extra names, so a receiver
// declared for them (JPushReceiver) gets what a host would send.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean stopped;
	private static String alias;
	private static Set<String> tags = new LinkedHashSet<String>();
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static synchronized void init(Context context) {
		stopped = false;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static synchronized void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	/**
	 * A null alias or null tags leave the kept value as it is. The callback gets code 0 with the
	 * values now kept.
	 */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, final TagAliasCallback callback) {
		final String keptAlias;
		final Set<String> keptTags;
		synchronized (JPushInterface.class) {
			if (newAlias != null) {
				alias = newAlias;
			}
			if (newTags != null) {
				tags = new LinkedHashSet<String>(newTags);
			}
			keptAlias = alias;
			keptTags = new LinkedHashSet<String>(tags);
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, keptAlias, keptTags);
				}
			});
		}
	}
}
