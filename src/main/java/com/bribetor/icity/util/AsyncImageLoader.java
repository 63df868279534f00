package com.bribetor.icity.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bribetor.icity.http.HttpClient;

import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * Loads images as drawables off the UI thread, kept in Cache.imageCache by URL.
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private AsyncImageLoader() {
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * Returns the drawable at once when useCache is set and it is cached; otherwise returns null,
	 * fetches it and hands it (null when it failed) to callback on the UI thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final boolean useCache,
			final ImageCallback callback) {
		if (useCache) {
			SoftReference<Drawable> ref = Cache.imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the cache is only touched on the UI thread
						if (drawable != null && useCache) {
							Cache.imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						}
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		try {
			in = HttpClient.loadResource(url);
			return Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
