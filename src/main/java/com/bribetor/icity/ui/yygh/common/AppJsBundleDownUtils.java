/*
 * Runs as one thread that asks the server for the latest bundle version, downloads and unpacks a
 * newer zip if there is one, and then tells the running YyghReactActivity which version is in
 * place. Every failure is caught inside run, so the activity is still notified with the old
 * version and keeps its existing bundle. The download is held in memory, written to a temporary
 * zip beside the target folder, unpacked entry by entry, and then the zip is deleted.
 */
package com.bribetor.icity.ui.yygh.common;

import android.os.Handler;
import android.os.Message;

import com.bribetor.icity.ui.yygh.YyghReactActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 后台检查并更新 rn 应用的 js bundle。
 * 向 url（以 applicationVersion= 结尾）加上当前版本发起查询，应答
 * {"res_code":"0","data":{"applicationVersion":新版本,"downloadUrl":zip 地址}}；
 * 有新版本时下载 zip 解压到 outPut/applicationCode/（内含 index.android.bundle）。
 * 结束后（成功或失败）通知 YyghReactActivity：消息 2 建立 rn 界面，消息 1 记下版本并移除启动图。
 */
public class AppJsBundleDownUtils extends Thread {
	private static final String TAG = "AppJsBundleDownUtils";

	private String url;
	private String outPut;
	private String applicationCode;
	private String applicationVersion;

	public AppJsBundleDownUtils(String url, String outPut, String applicationCode, String applicationVersion) {
		this.url = url;
		this.outPut = outPut;
		this.applicationCode = applicationCode;
		// A null version becomes "", so the query url gets nothing appended and any non-blank
		// server version counts as new.
		this.applicationVersion = applicationVersion == null ? "" : applicationVersion;
	}

	@Override
	public void run() {
		String version = applicationVersion;
		try {
			Map<String, Object> result = JSONUtil.readJsonMapObject(
					new String(read(url + applicationVersion), "UTF-8"));
			if (result != null && "0".equals(StringHelper.convertToString(result.get("res_code")))
					&& result.get("data") instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) result.get("data");
				String newVersion = StringHelper.convertToString(data.get("applicationVersion"));
				String downloadUrl = StringHelper.convertToString(data.get("downloadUrl"));
				// Downloads only when the server gives a non-blank address and a non-blank version
				// that differs from the current one; an equal version keeps the current files.
				if (StringHelper.isNotBlank(newVersion) && !newVersion.equals(applicationVersion)
						&& StringHelper.isNotBlank(downloadUrl)) {
					unzip(read(downloadUrl), new File(outPut, applicationCode));
					// Set only after unzip returns, so a failed download or unpack reports the old
					// version.
					version = newVersion;
				}
			}
		} catch (Exception e) {
			// 沿用已有的 bundle
			Log.e(TAG, "js bundle update failed: " + e.getMessage());
		}
		YyghReactActivity activity = YyghReactActivity.instance;
		Handler handler = activity == null ? null : activity.mHandler;
		// With no activity instance or handler, nothing is sent. Message 2 goes first, then
		// message 1 carrying the version as its obj.
		if (handler != null) {
			handler.sendEmptyMessage(2);
			Message msg = handler.obtainMessage(1, version);
			handler.sendMessage(msg);
		}
	}

	private byte[] read(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(Configuration.getTimeout());
		connection.setReadTimeout(Configuration.getSockeout());
		// Reads the whole body into memory; the stream and connection are closed in finally even
		// when reading fails.
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
			connection.disconnect();
		}
	}

	/** 解压到 dir（先保存为 outPut/applicationCode.zip） */
	private void unzip(byte[] zip, File dir) throws Exception {
		File zipFile = new File(outPut, applicationCode + ".zip");
		OutputStream zipOut = new FileOutputStream(zipFile);
		try {
			zipOut.write(zip);
			zipOut.close();
		} catch (Exception e) {
			try {
				zipOut.close();
			} catch (Exception ignored) {
			}
			// On a failed write, the partial zip is closed and deleted before the error is
			// rethrown to run.
			zipFile.delete();
			throw e;
		}
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				String base = dir.getCanonicalPath();
				String path = file.getCanonicalPath();
				// Canonical paths reject entries that resolve outside dir. With dir /x/app, the
				// entry ../a resolves to /x/a and throws. The separator check also rejects
				// /x/app2, which shares the prefix.
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new Exception("zip entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
			zipFile.delete();
		}
	}
}
