package com.bribetor.icity.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏: the activity's window as a PNG file.
 */
public class ScreenShot {

	/**
	 * Draws the activity's window into a bitmap and saves it under external storage
	 * icity/screenshot/; returns the file's path, or null when it could not be saved.
	 */
	public String shoot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(Environment.getExternalStorageDirectory(), "icity/screenshot");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "screenshot_" + TimeHelper.getCurrentCompactTimeToMillisecond() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
