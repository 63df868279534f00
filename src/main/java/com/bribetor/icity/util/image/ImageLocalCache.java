package com.bribetor.icity.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps on external storage (icity/imagecache/), one PNG per image named after the last path
 * segment of its URL or path, so a head image saved after its upload is found again by its URL.
 */
public class ImageLocalCache {

	private static final String CACHE_DIR = "icity/imagecache";

	private static ImageLocalCache instance;

	private ImageLocalCache() {
	}

	public static synchronized ImageLocalCache getInstance() {
		if (instance == null) {
			instance = new ImageLocalCache();
		}
		return instance;
	}

	private File fileOf(String url) {
		String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			return null;
		}
		return new File(new File(Environment.getExternalStorageDirectory(), CACHE_DIR), name);
	}

	/** null when it is not cached. */
	public Bitmap getImageFromFile(String url) {
		File file = fileOf(url);
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void saveBitmap(String url, Bitmap bitmap) {
		File file = fileOf(url);
		if (file == null || bitmap == null) {
			return;
		}
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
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
