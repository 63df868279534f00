/*
 * Offers one shared entry point for loading images. A single eagerly built instance holds the file
 * cache, and the static memory cache is built from the Context passed to the first getInstance
 * call; Contexts passed later are ignored. Both load methods treat a null url as an empty string.
 */
package com.bribetor.icity.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoadUtil {

	private static ImageLoadUtil instance = new ImageLoadUtil();

	private static ImageMemoryCache memoryCache;
	private ImageLocalCache localCache;

	private ImageLoadUtil() {
		localCache = ImageLocalCache.getInstance();
	}

	public static ImageLoadUtil getInstance(Context context) {
		if (memoryCache == null) {
			synchronized (instance) {
				if (memoryCache == null) {
					memoryCache = new ImageMemoryCache(context);
				}
			}
		}
		return instance;
	}

	/** 获取缓存中的图片，不执行下载操作 **/
	public Bitmap loadCacheImage(String url) {
		if (url == null)
			url = "";
		Bitmap bitmap = memoryCache.getImageFromCache(url); // 查看内存缓存
		if (bitmap == null) {
			bitmap = localCache.getImageFromFile(url); // 查看本地缓存
		}
		return bitmap;
	}

	/** 加载图片 */
	public void loadImage(String url, ImageView imageView,
			ImageAsyncLoader.OnBitmapFinished listener) {
		if (url == null)
			url = "";

		ImageAsyncLoader loader = new ImageAsyncLoader(listener, imageView,
				memoryCache, localCache);
		// A new ImageAsyncLoader is made for each call because an AsyncTask instance can be
		// executed only once.
		loader.execute(url);
	}
}
