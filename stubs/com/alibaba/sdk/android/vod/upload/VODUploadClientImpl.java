// Plain stand-in for Aliyun VOD upload (a video-cloud service). start() runs the queue on a
// worker thread: each file gets onUploadStarted, where the app attaches its upload auth and
// address; a file without both fails with "MissingAuth". Otherwise the file is copied into the
// folder named by the setting "vod.upload.dir" (a system property; default <cache dir>/vod-upload),
// with progress after each block, and reported as uploaded.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VODUploadClientImpl implements VODUploadClient {

	private final Context context;
	private VODUploadCallback callback;
	private final List<UploadFileInfo> queue = new ArrayList<UploadFileInfo>();
	private final Map<UploadFileInfo, String[]> auths = new HashMap<UploadFileInfo, String[]>();

	public VODUploadClientImpl(Context context) {
		this.context = context;
	}

	@Override
	public void init(VODUploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public synchronized void addFile(String filePath, VodInfo vodInfo) {
		queue.add(new UploadFileInfo(filePath, vodInfo));
	}

	@Override
	public synchronized void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
		auths.put(info, new String[] { uploadAuth, uploadAddress });
	}

	@Override
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					UploadFileInfo info;
					synchronized (VODUploadClientImpl.this) {
						if (queue.isEmpty()) {
							return;
						}
						info = queue.remove(0);
					}
					upload(info);
				}
			}
		}).start();
	}

	private void upload(UploadFileInfo info) {
		callback.onUploadStarted(info);
		String[] auth;
		synchronized (this) {
			auth = auths.remove(info);
		}
		if (auth == null || isBlank(auth[0]) || isBlank(auth[1])) {
			callback.onUploadFailed(info, "MissingAuth", "no upload auth or address for " + info.getFilePath());
			return;
		}
		File source = new File(info.getFilePath());
		if (!source.isFile()) {
			callback.onUploadFailed(info, "FileNotExist", info.getFilePath() + " does not exist");
			return;
		}
		String dirSetting = System.getProperty("vod.upload.dir");
		File dir = dirSetting != null ? new File(dirSetting) : new File(context.getCacheDir(), "vod-upload");
		dir.mkdirs();
		long total = source.length();
		long done = 0;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(new File(dir, source.getName()));
			byte[] block = new byte[64 * 1024];
			int n;
			while ((n = in.read(block)) > 0) {
				out.write(block, 0, n);
				done += n;
				callback.onUploadProgress(info, done, total);
			}
		} catch (IOException e) {
			callback.onUploadFailed(info, "UploadFailed", e.toString());
			return;
		} finally {
			close(in);
			close(out);
		}
		callback.onUploadSucceed(info);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
