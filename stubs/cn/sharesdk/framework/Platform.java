// Plain stand-in for ShareSDK's Platform (a share and third-party sign-in service). Nothing is
// sent anywhere; answers come from settings (system properties) on the main thread:
//  - showUser: when "sharesdk.<NAME>.userId" is set, the user is that of the settings
//    "sharesdk.<NAME>.userId", ".userName", ".userGender", and onComplete(ACTION_USER_INFOR) gets
//    every "sharesdk.<NAME>.<key>" setting as <key> in its map (e.g. headimgurl, unionid);
//    otherwise the sign-in is cancelled (onCancel).
//  - share: "sharesdk.share" = "complete" or "error" answers so; otherwise the share is cancelled.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_FOLLOWING_USER = 3;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 4;
	public static final int ACTION_TIMELINE = 5;
	public static final int ACTION_USER_INFOR = 6;
	public static final int ACTION_SHARE = 7;

	/** What a share carries, as OnekeyShare sets it. */
	public static class ShareParams {
		private final Map<String, Object> values = new HashMap<String, Object>();

		public void set(String key, Object value) {
			values.put(key, value);
		}
	}

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean valid;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** True while a user got from showUser is kept. */
	public boolean isValid() {
		return valid;
	}

	public void removeAccount(boolean removeCookie) {
		valid = false;
		db.userId = null;
		db.userName = null;
		db.userGender = null;
	}

	/** Signs in and reads the user. account is not used. */
	public void showUser(String account) {
		String prefix = "sharesdk." + name + ".";
		String userId = System.getProperty(prefix + "userId");
		if (userId == null || userId.length() == 0) {
			answer(ACTION_USER_INFOR, null, null);
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				res.put(key.substring(prefix.length()), System.getProperty(key));
			}
		}
		db.userId = userId;
		db.userName = System.getProperty(prefix + "userName", "");
		db.userGender = System.getProperty(prefix + "userGender", "");
		valid = true;
		answer(ACTION_USER_INFOR, res, null);
	}

	/** Shares the params; the outcome is the "sharesdk.share" setting. */
	public void share(ShareParams params) {
		String outcome = System.getProperty("sharesdk.share", "");
		if ("complete".equals(outcome)) {
			answer(ACTION_SHARE, new HashMap<String, Object>(), null);
		} else if ("error".equals(outcome)) {
			answer(ACTION_SHARE, null, new IllegalStateException(name + " share failed"));
		} else {
			answer(ACTION_SHARE, null, null);
		}
	}

	/** res set: onComplete; error set: onError; neither: onCancel. */
	private void answer(final int action, final HashMap<String, Object> res, final Throwable error) {
		final PlatformActionListener target = listener;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (res != null) {
					target.onComplete(Platform.this, action, res);
				} else if (error != null) {
					target.onError(Platform.this, action, error);
				} else {
					target.onCancel(Platform.this, action);
				}
			}
		});
	}
}
