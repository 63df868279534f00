/*
 * Loads one bitmap in the background for a path string, trying the memory cache, then the file
 * cache, then the network. For the network step, the last path segment picks the source. Names
 * containing "MSG_" or "CMT_" go through IcityDataApi and are Base64 decoded. Every other name is
 * fetched over HTTP, and "head_" names are first prefixed with the image server's upload folder.
 * onPostExecute runs on the UI thread, stores any non-null result in both caches under urlPath,
 * and then hands the result, null included, and the target ImageView to the listener.
 */
package com.bribetor.icity.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.util.Base64Coder;
import com.bribetor.icity.util.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageAsyncLoader extends AsyncTask<String, Void, Bitmap> {
	private ImageMemoryCache memoryCache;
	private ImageLocalCache localCache;
	private OnBitmapFinished listener;
	private ImageView imageView;
	private String urlPath;

	public ImageAsyncLoader(OnBitmapFinished listener, ImageView ImageView,
			ImageMemoryCache memoryCache, ImageLocalCache localCache) {
		this.listener = listener;
		this.imageView = ImageView;
		this.memoryCache = memoryCache;
		this.localCache = localCache;

	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument is used; it is kept in a field because onPostExecute needs it as
		// the cache key.
		urlPath = params[0];

		InputStream inputStream = null;
		Bitmap bitmap = memoryCache.getImageFromCache(urlPath);
		if (bitmap == null) {
			bitmap = localCache.getImageFromFile(urlPath); // 查看本地缓存
		}
		if (bitmap == null) {
			// Takes the text after the last '/', e.g. "a/b/MSG_12.jpg" gives "MSG_12.jpg";
			// contains() below matches a marker anywhere in that name, not only at its start.
			String[] strings = urlPath.split("/");
			String fileName = strings[strings.length - 1];
			if (fileName.contains("MSG_")) {
				IcityDataApi api = new IcityDataApi();
				try {
					// The second argument is "1" for MSG_ names and "2" for CMT_ names; any
					// exception leaves bitmap null.
					String imageStr = api.getMediaRecords(urlPath, "1");
					bitmap = baseDecoding(imageStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (fileName.contains("CMT_")) {
				IcityDataApi api = new IcityDataApi();
				try {
					String imageStr = api.getMediaRecords(urlPath, "2");
					bitmap = baseDecoding(imageStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				HttpURLConnection httpConnection = null;
				try {
					// 下载用户对应的头像
					if (fileName.contains("head_")) {
						IcityDataApi api = new IcityDataApi();
						try {
							urlPath = Configuration.getImageServer()
									+ "upload/publishMessage/" + urlPath;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					URL imgUrl = new URL(urlPath);
					httpConnection = (HttpURLConnection) imgUrl
							.openConnection();
					// The connect timeout is 500 ms and the read timeout 1200 ms; a timeout or any
					// response code other than 200 leaves bitmap null.
					httpConnection.setConnectTimeout(500);
					httpConnection.setReadTimeout(1200);
					httpConnection.connect();
					int responseCode = httpConnection.getResponseCode();
					if (responseCode == 200) {
						inputStream = httpConnection.getInputStream();
						bitmap = BitmapFactory.decodeStream(inputStream);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream and the connection are released whether the download succeeded or
					// threw.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			memoryCache.addImageToCache(urlPath, result); // 添加到Cache
			localCache.saveBitmap(urlPath, result); // 添加到本地缓存
		}
		if (listener != null) { // 通知调用者
			listener.doInAfterDownLoad(result, imageView);
		}
	}

	public interface OnBitmapFinished {
		public void doInAfterDownLoad(Bitmap bitmap, ImageView imageView);
	}

	/**
	 * @method:将base64图片解码
	 * @param imgStr
	 * @return
	 */
	private Bitmap baseDecoding(String imgStr) {
		// Returns null for a null string or when decoding runs out of memory;
		// BitmapFactory.decodeByteArray also returns null for bytes it cannot decode.
		Bitmap bitmap = null;
		if (imgStr != null) {
			try {
				// Base64解码
				byte[] b = Base64Coder.decodeLines(imgStr);
				for (int i = 0; i < b.length; ++i) {
					if (b[i] < 0) {
						// 调整异常数据
						b[i] += 256;
					}
				}
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return bitmap;

	}
}
