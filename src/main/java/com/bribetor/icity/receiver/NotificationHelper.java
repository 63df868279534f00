/*
 * Builds a status-bar notification that cancels itself when tapped and launches WelcomeActivity in
 * a new task.
 */
package com.bribetor.icity.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.WelcomeActivity;

/**
 * 应用在后台时把推送的自定义消息显示为通知，点击打开应用
 */
public class NotificationHelper {

	/**
	 * 同一发送人(user_account)的消息只保留最新一条通知
	 */
	public static void showMessageNotification(Context context, NotificationManager notificationManager,
			String title, String message, String userAccount) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
		// PendingIntent, updated in place; FLAG_IMMUTABLE stops the sender from altering it.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_icity).setTicker(title)
				.setContentTitle(title).setContentText(message)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pi).build();
		// The notification is keyed by the tag and id pair, so a null userAccount leaves id 1
		// alone as the key, and all such messages share one slot.
		notificationManager.notify(userAccount, 1, n);
	}
}
