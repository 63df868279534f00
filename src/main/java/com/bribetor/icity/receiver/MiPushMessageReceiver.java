/*
 * Hands Xiaomi push events to the JPush handling. A clicked notification or a pass-through message
 * becomes an Intent with the matching JPush action and the message content as the JPush extra.
 * That Intent then goes to a new JPushReceiver.
 */
package com.bribetor.icity.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.icity.util.Log;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送接收器, 点击的通知和透传消息按极光推送的处理
 */
public class MiPushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "MiPushMessageReceiver";

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.d(TAG, "用户点击打开了小米通知");
		handOn(context, JPushInterface.ACTION_NOTIFICATION_OPENED, message);
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.d(TAG, "接收到小米透传消息");
		handOn(context, JPushInterface.ACTION_MESSAGE_RECEIVED, message);
	}

	// 消息内容即极光推送的附加字段(JSON)
	private void handOn(Context context, String action, MiPushMessage message) {
		Intent intent = new Intent(action);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, message.getContent());
		// onReceive is called directly instead of broadcast, so only this new receiver instance
		// gets the intent.
		new JPushReceiver().onReceive(context, intent);
	}
}
