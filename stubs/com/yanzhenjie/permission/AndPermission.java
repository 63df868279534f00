// Stands in for AndPermission 1.0's API: requests go to the platform and come back through the screen's onRequestPermissionsResult.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

	public static Request with(Activity activity) {
		return new Request(activity);
	}

	/**
	 * Sorts a platform result into granted and denied. An empty result is a request the user
	 * interrupted and counts as failed.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty() && !granted.isEmpty()) {
			listener.onSucceed(requestCode, granted);
		} else {
			listener.onFailed(requestCode, denied);
		}
	}

	/**
	 * True when one of the denied permissions no longer shows a rationale, that is, it was denied
	 * with "don't ask again" and only the settings screen can grant it.
	 */
	public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
		for (String permission : deniedPermissions) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}

	public static AlertDialog.Builder rationaleDialog(Context context, final Rationale rationale) {
		return new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle("权限申请")
				.setMessage("这项功能需要您之前拒绝的权限，请允许授权，否则功能无法正常使用。")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rationale.resume();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rationale.cancel();
					}
				});
	}

	public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
		return new SettingDialog(activity, requestCode);
	}

	public static class Request {

		private final Activity activity;
		private int requestCode;
		private String[] permissions = new String[0];
		private RationaleListener rationaleListener;

		Request(Activity activity) {
			this.activity = activity;
		}

		public Request requestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public Request permission(String... permissions) {
			this.permissions = permissions;
			return this;
		}

		public Request rationale(RationaleListener listener) {
			this.rationaleListener = listener;
			return this;
		}

		/**
		 * Asks the platform for the permissions not granted yet. When all are granted already the
		 * screen gets the granted result at once. When a rationale should be shown first, the
		 * rationale listener decides whether the request goes on.
		 */
		public void send() {
			List<String> missing = new ArrayList<String>();
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
			if (missing.isEmpty()) {
				deliver(permissions, PackageManager.PERMISSION_GRANTED);
				return;
			}
			final String[] asked = missing.toArray(new String[missing.size()]);
			if (rationaleListener != null) {
				for (String permission : asked) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
						rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
							@Override
							public void resume() {
								ActivityCompat.requestPermissions(activity, asked, requestCode);
							}

							@Override
							public void cancel() {
								deliver(asked, PackageManager.PERMISSION_DENIED);
							}
						});
						return;
					}
				}
			}
			ActivityCompat.requestPermissions(activity, asked, requestCode);
		}

		private void deliver(String[] names, int result) {
			int[] results = new int[names.length];
			Arrays.fill(results, result);
			activity.onRequestPermissionsResult(requestCode, names, results);
		}
	}

	/**
	 * Offers the app's settings screen, opened for result with the request code it was made with.
	 */
	public static class SettingDialog {

		private final AlertDialog.Builder builder;
		private final Activity activity;
		private final int requestCode;

		SettingDialog(Activity activity, int requestCode) {
			this.activity = activity;
			this.requestCode = requestCode;
			builder = new AlertDialog.Builder(activity)
					.setCancelable(false)
					.setTitle("权限申请失败")
					.setMessage("请到设置页面手动授权。")
					.setNegativeButton("取消", null);
			setPositiveButton("去设置");
		}

		public SettingDialog setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public SettingDialog setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public SettingDialog setPositiveButton(String text) {
			builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", activity.getPackageName(), null));
					activity.startActivityForResult(intent, requestCode);
				}
			});
			return this;
		}

		public void show() {
			builder.show();
		}
	}
}
