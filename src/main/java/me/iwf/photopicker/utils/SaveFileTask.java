/*
 * Saves one picture by copying it on a background thread into an icityImage folder on external
 * storage, then reports the result with a toast on the main thread. Only the application context
 * is kept, so a running task holds no reference to the Activity that started it. doInBackground
 * returns the saved path or null, and onPostExecute chooses the message from that.
 */
package me.iwf.photopicker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把一张图片（网址或本地路径）保存到 SD 卡的 icityImage 目录，并通知系统图库扫描。
 * 结果以 Toast 提示。
 */
public class SaveFileTask extends AsyncTask<String, Void, String> {

	private Context context;

	public SaveFileTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... params) {
		// execute needs at least one argument; only the first is used.
		String url = params[0];
		InputStream in = null;
		OutputStream out = null;
		try {
			File source;
			// Only http and https go through Glide; any other string is treated as a local file
			// path.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				// 经 Glide 下载（已看过的图片直接取缓存）
				source = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
			} else {
				source = new File(url);
			}
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/icityImage/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String lower = url.toLowerCase();
			// The suffix comes from the end of the URL, ignoring case: "a/B.PNG" gives ".png", and
			// a name such as "x.webp" or one followed by a query string gets ".jpg".
			String suffix = lower.endsWith(".png") ? ".png" : lower.endsWith(".gif") ? ".gif" : ".jpg";
			File target = new File(dir, System.currentTimeMillis() + suffix);
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			// Asks the media scanner to index the new file so gallery apps list it.
			MediaScannerConnection.scanFile(context, new String[] { target.getAbsolutePath() }, null, null);
			return target.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether the copy succeeded or not.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null) {
			Toast.makeText(context, "图片已保存至" + path, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
