/*
 * Runs once as a thread: run downloads downUrl into fileName under the download folder, then opens
 * the result through the app's FileProvider. The constructor only stores its arguments.
 */
package com.bribetor.icity.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 后台下载: fetches a file (an app update or an attachment) into the download folder on a worker
 * thread, then opens it with the viewer of its type (the installer for an .apk). The handler
 * carries the notices to the UI thread.
 */
public class AppFileDownUtils extends Thread {

	private Context context;
	private Handler handler;
	private String downUrl;
	private String fileName;

	public AppFileDownUtils(Context context, Handler handler, String downUrl, String fileName) {
		this.context = context;
		this.handler = handler;
		this.downUrl = downUrl;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		// Posted before any network work, so it shows even when the download then fails.
		showToast("正在后台下载" + fileName + "...");
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), Configuration.getDownloadPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A file of the same name already there is overwritten.
			File file = new File(dir, fileName);
			URLConnection connection = new URL(downUrl).openConnection();
			// Both timeouts come from Configuration; a connect or read that stalls past them
			// throws into the catch below.
			connection.setConnectTimeout(Configuration.getTimeout());
			connection.setReadTimeout(Configuration.getSockeout());
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 only at end of stream; each pass writes just the len bytes read,
			// since the last chunk is usually shorter than 8192.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			// Reached only after the whole body is written; an exception from openFile also lands
			// in the catch and shows the failure toast.
			openFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(fileName + "下载失败");
		} finally {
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

	private void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context start the viewer; the grant lets the viewer read
		// the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match a FileProvider declared for this package, or getUriForFile
		// throws.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
				AndroidHelper.getMIMEType(file.getName()));
		context.startActivity(intent);
	}

	private void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
