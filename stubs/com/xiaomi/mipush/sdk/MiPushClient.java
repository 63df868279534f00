// Plain stand-in for Xiaomi push's MiPushClient (a push service). It keeps what the app sets.
// shouldUseMIUIPush answers from the setting "mipush.miui" (a system property, default false):
// this host is no MIUI device.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {

	private static boolean registered;
	private static String userAccount;
	private static final Set<String> topics = new LinkedHashSet<String>();

	private MiPushClient() {
	}

	public static boolean shouldUseMIUIPush(Context context) {
		return Boolean.getBoolean("mipush.miui");
	}

	public static synchronized void registerPush(Context context, String appId, String appKey) {
		registered = true;
	}

	public static synchronized void unregisterPush(Context context) {
		registered = false;
		userAccount = null;
		topics.clear();
	}

	public static synchronized void subscribe(Context context, String topic, String category) {
		topics.add(topic);
	}

	public static synchronized void setUserAccount(Context context, String account, String category) {
		userAccount = account;
	}

	public static synchronized void unsetUserAccount(Context context, String account, String category) {
		if (account != null && account.equals(userAccount)) {
			userAccount = null;
		}
	}
}
