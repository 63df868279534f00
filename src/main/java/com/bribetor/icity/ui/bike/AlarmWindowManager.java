/*
 * Keeps at most one AlarmFloatWindow attached to the window manager, held in a static field so
 * that create and remove can be called with any Context. Both calls use the application context.
 * Create does nothing while a window is shown, and remove does nothing when none is.
 */
package com.bribetor.icity.ui.bike;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 还车提醒悬浮窗的显示与移除（一次只显示一个）。
 */
public class AlarmWindowManager {

	private static AlarmFloatWindow bigWindow;

	/** 在屏幕中央显示提醒悬浮窗 */
	public static void createBigWindow(Context context) {
		if (bigWindow != null) {
			return;
		}
		WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		bigWindow = new AlarmFloatWindow(context.getApplicationContext());
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows; older releases
		// use TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.CENTER;
		params.width = AlarmFloatWindow.viewWidth;
		params.height = AlarmFloatWindow.viewHeight;
		windowManager.addView(bigWindow, params);
	}

	/** 移除提醒悬浮窗 */
	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(bigWindow);
			bigWindow = null;
		}
	}
}
