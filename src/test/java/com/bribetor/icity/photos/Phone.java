package com.bribetor.icity.photos;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bribetor.icity.PhoneProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The phone's pictures as its media store lists them: JPEG files, newest first, by album. */
public class Phone extends PhoneProvider {

	private static final List<String[]> IMAGES = new ArrayList<String[]>();
	/** the app (one a test) whose phone this is */
	private static Object app;

	/** Puts pictures (small JPEGs) into an album of the phone; returns their paths. */
	static List<String> pictures(String album, String... names) throws Exception {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			IMAGES.clear();
			Robolectric.buildContentProvider(Phone.class).create("media");
		}
		List<String> paths = new ArrayList<String>();
		for (String name : names) {
			paths.add(picture(name, 40, 30).getPath());
			IMAGES.add(new String[] { paths.get(paths.size() - 1), "b-" + album, album });
		}
		return paths;
	}

	/** A JPEG of that size in the app's cache folder. */
	static File picture(String name, int width, int height) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		if (!uri.getPath().contains("/images/media")) {
			return c;
		}
		for (int i = 0; i < IMAGES.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				String col = projection[k];
				row[k] = "_id".equals(col) ? (Object) (i + 1L)
						: "_data".equals(col) ? IMAGES.get(i)[0]
						: "bucket_id".equals(col) ? IMAGES.get(i)[1]
						: "bucket_display_name".equals(col) ? IMAGES.get(i)[2]
						: "date_modified".equals(col) ? (Object) (1000L - i)
						: "mime_type".equals(col) ? "image/jpeg" : null;
			}
			c.addRow(row);
		}
		return c;
	}
}
