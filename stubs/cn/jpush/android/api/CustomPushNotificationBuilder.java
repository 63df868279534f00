// Plain stand-in for JPush's CustomPushNotificationBuilder: holds the notification layout the app gives.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	private final int layout;
	private final int iconViewId;
	private final int titleViewId;
	private final int textViewId;
	public int layoutIconDrawable;
	public String developerArg0;

	public CustomPushNotificationBuilder(Context context, int layout, int iconViewId, int titleViewId, int textViewId) {
		this.layout = layout;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.textViewId = textViewId;
	}
}
