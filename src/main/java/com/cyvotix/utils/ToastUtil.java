/*
 * Shows a toast with the text given to setText, then cancels it on the main thread after the given
 * number of milliseconds. setText has to be called before showToast.
 */
package com.cyvotix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a given number of milliseconds.
 */
public class ToastUtil {

	private Context context;
	private String text;

	public ToastUtil(Context context) {
		this.context = context;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void showToast(long duration) {
		// Above 2000 ms it picks the long length so the toast is still up when the cancel runs.
		// For example, 3000 ms chooses LENGTH_LONG and cancels at 3 s.
		final Toast toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
