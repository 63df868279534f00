/*
 * Lazily created singleton that checks the permission to draw over other apps and opens the system
 * settings page for this package so the user can grant it.
 */
package com.bribetor.icity.widget.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限：检查是否允许显示在其他应用上层，没有则打开系统设置去开启
 */
public class FloatWindowManager {

	private static FloatWindowManager instance;

	public static synchronized FloatWindowManager getInstance() {
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		return instance;
	}

	public boolean checkPermission(Context context) {
		// Below Android 6.0 (API 23) there is no runtime overlay check, so the permission is
		// reported as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return Settings.canDrawOverlays(context);
	}

	/**
	 * 打开本应用的悬浮窗权限设置页
	 */
	public void applyPermission(Context context) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		// Required because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
