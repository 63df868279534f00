/*
 * Does the blocking server call for completed tasks on its own HandlerThread, so bound clients
 * never wait for it on their own thread. The Messenger created in onCreate feeds that thread's
 * looper, which handles requests one at a time in arrival order. onStartCommand only handles the
 * alarm case.
 */
package com.bribetor.icity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.bike.AlarmWindowManager;
import com.bribetor.icity.util.Log;

import java.util.Map;

/**
 * 任务上报服务。页面绑定后经 Messenger 发来已完成的任务（what=1，obj 为任务编码，
 * data 中为 user_id 和 user_account）；服务在自己的工作线程中提交给服务端，
 * 再把服务端的回复（含 task_info）以 what=1 交回 msg.replyTo。
 * 以 extra "startAlarm" 启动时（还车提醒闹钟到时）弹出还车提醒窗口。
 */
public class OperationLogService extends Service {

	private static final String TAG = "OperationLogService";

	private HandlerThread workThread;
	private Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		// The worker thread has to be started before the Handler, because the Handler is built on
		// its looper.
		workThread = new HandlerThread(TAG);
		workThread.start();
		messenger = new Messenger(new Handler(workThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Bundle data = msg.getData();
					Map<String, Object> res = new IcityDataApi().complateTask(data.getString("user_id"),
							data.getString("user_account"), String.valueOf(msg.obj));
					// No reply is sent when the call returns null or the sender gave no replyTo.
					if (res != null && msg.replyTo != null) {
						try {
							msg.replyTo.send(Message.obtain(null, 1, res));
						} catch (RemoteException e) {
							Log.e(TAG, "reply: " + e);
						}
					}
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts this sticky service, so it is checked first.
		if (intent != null && "startAlarm".equals(intent.getStringExtra("extra"))) {
			AlarmWindowManager.createBigWindow(this);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// quit stops the looper, and any queued requests are dropped.
		workThread.quit();
		super.onDestroy();
	}
}
