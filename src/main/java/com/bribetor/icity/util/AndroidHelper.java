package com.bribetor.icity.util;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Screen, storage and file-name helpers.
 */
public class AndroidHelper {

	public static int dp2px(Context context, float dp) {
		return DisplayUtil.dip2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static boolean hasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The extension after the last dot of the file name, lower case, without the dot; "" when
	 * there is none.
	 */
	public static String getSuffix(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * A new unique object name for an upload, keeping the file's extension.
	 */
	public static String getObjectName(String path) {
		return ImageCompressHelper.getOSSObjectName(path);
	}

	/**
	 * The MIME type an ACTION_VIEW intent needs for the file, by its extension.
	 */
	public static String getMIMEType(String fileName) {
		String end = getSuffix(fileName);
		if ("apk".equals(end)) {
			return "application/vnd.android.package-archive";
		} else if ("jpg".equals(end) || "jpeg".equals(end) || "png".equals(end) || "gif".equals(end) || "bmp".equals(end)) {
			return "image/*";
		} else if ("mp3".equals(end) || "wav".equals(end) || "amr".equals(end) || "m4a".equals(end) || "ogg".equals(end)) {
			return "audio/*";
		} else if ("mp4".equals(end) || "3gp".equals(end) || "avi".equals(end) || "rmvb".equals(end) || "mkv".equals(end)) {
			return "video/*";
		} else if ("txt".equals(end)) {
			return "text/plain";
		} else if ("htm".equals(end) || "html".equals(end)) {
			return "text/html";
		} else if ("pdf".equals(end)) {
			return "application/pdf";
		} else if ("doc".equals(end) || "docx".equals(end)) {
			return "application/msword";
		} else if ("xls".equals(end) || "xlsx".equals(end)) {
			return "application/vnd.ms-excel";
		} else if ("ppt".equals(end) || "pptx".equals(end)) {
			return "application/vnd.ms-powerpoint";
		} else if ("zip".equals(end)) {
			return "application/zip";
		}
		return "*/*";
	}
}
