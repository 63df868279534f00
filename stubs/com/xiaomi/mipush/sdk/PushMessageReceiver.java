// Plain stand-in for Xiaomi push's PushMessageReceiver (a push service): the base of the app's
// message receiver, with the callbacks the app overrides. The push service's delivery is not
// rebuilt here, so a broadcast reaches nothing; the service calls the callbacks directly.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}
}
