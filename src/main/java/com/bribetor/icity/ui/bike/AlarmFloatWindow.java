/*
 * Shows a floating alarm view whose constructor does all the work. It inflates the tip layout,
 * stores the dialog's layout width and height in static fields, sets the message text, and
 * immediately starts a repeating vibration and a looping default alarm sound. Tapping the confirm
 * button cancels the vibration, stops and releases the player, and asks AlarmWindowManager to
 * remove the window, so building the view is enough to start alerting.
 */
package com.bribetor.icity.ui.bike;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.icity.R;

public class AlarmFloatWindow extends LinearLayout {

	private Vibrator vibrator;
	MediaPlayer player;

	public AlarmFloatWindow(Context context) {
		super(context);
		System.out.println("进入AlarmFloatWindow了===================");
		LayoutInflater.from(context).inflate(R.layout.window_time_tip, this);
		View view = findViewById(R.id.dialog_layout);
		// These are static, so they are shared by every instance and hold the values from the most
		// recently constructed window.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		TextView confirm = (TextView) findViewById(R.id.confirmBt);
		TextView dialog = (TextView) findViewById(R.id.dialogContent);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		player = new MediaPlayer();
		dialog.setText("该去还车啦！");
		// Read as off 100 ms, on 400 ms, off 100 ms, on 400 ms; repeat index 0 restarts the
		// pattern from its start until vibrator.cancel() is called.
		long[] patter = { 100, 400, 100, 400 };
		vibrator.vibrate(patter, 0);
		ring(context);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.cancel();
				player.stop();
				// After release() the player cannot be used again, so each window plays its sound
				// only once.
				player.release();
				AlarmWindowManager.removeBigWindow(context);
			}
		});
	}

	private void ring(Context context) {
		// A freshly created player is neither playing nor looping, so the first call from the
		// constructor always gets past this check.
		if (!player.isPlaying() && !player.isLooping()) {
			try {
				Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				player.setDataSource(context, alert);
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// The alarm ringtone plays on the notification stream; if that stream's volume is
				// 0, the data source is set but the player is never prepared or started.
				if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
					player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					player.setLooping(true);
					player.prepare();
					player.start();
				}
			} catch (Exception e) {
				// Any failure in setting the source, preparing or starting ends up here.
				player.stop();
			}
		}
	}
	/**
	 * 悬浮窗View的宽度
	 */
	public static int viewWidth;

	/**
	 * 悬浮窗View的高度
	 */
	public static int viewHeight;
}
