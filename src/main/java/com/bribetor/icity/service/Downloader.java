/*
 * Downloads an install package in byte ranges, one per thread, and resumes each range from its
 * saved progress. getDownloaderInfors has to run first. On the first call for an appId it fetches
 * the length on a helper thread, presizes the local file and stores one DownloadInfo per thread
 * through DownloadDao; on later calls it rebuilds the total and completed sizes from the stored
 * rows. download then starts one DownloadThread per row, and each thread writes at its own offset
 * in the same local file. The volatile state field is the only switch the threads share.
 */
package com.bribetor.icity.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bribetor.icity.dao.DownloadDao;
import com.bribetor.icity.model.DownloadInfo;
import com.bribetor.icity.model.LoadInfo;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装包的分段下载器。文件按线程数分成区段，各线程用 Range 请求续传自己的区段，
 * 进度存入 download_info 表；每写入一块向 mHandler 发送 what=1、obj=appId、arg1=本块字节数。
 */
public class Downloader {

	private static final String TAG = "Downloader";

	/**
	 * download refuses to start only while state is DOWNLOADING, so INIT and PAUSE both allow a
	 * new start.
	 */
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private String appId;
	private String appName;
	private String appPakg;
	private String appImg;
	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private DownloadDao dao;
	/**
	 * Total length in bytes, taken from Content-Length by init or summed from the saved ranges; 0
	 * or negative means no usable length.
	 */
	private int fileSize;
	/**
	 * Stays null until getDownloaderInfors finds a usable length, and download does nothing while
	 * it is null.
	 */
	private List<DownloadInfo> infos;
	/**
	 * Volatile so worker threads see a pause() made on another thread without any locking.
	 */
	private volatile int state = INIT;

	public Downloader(String appId, String appName, String appPakg, String appImg, String urlstr, String localfile,
			int threadcount, Context context, Handler mHandler) {
		this.appId = appId;
		this.appName = appName;
		this.appPakg = appPakg;
		this.appImg = appImg;
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		dao = new DownloadDao(context);
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 第一次下载时取得文件长度、建好本地文件并保存各线程区段；之后读回已保存的进度
	 */
	public LoadInfo getDownloaderInfors() {
		if (!dao.isHasInfors(appId)) {
			init();
			// Content-Length is -1 when unknown, and a failed request leaves 0; nothing is saved
			// in that case, so the next call tries init again.
			if (fileSize <= 0) {
				infos = null;
				return new LoadInfo(0, 0);
			}
			// Example: fileSize 1000 and threadcount 3 give range 333 and the spans 0–332, 333–665
			// and 666–999, with the last span taking the remainder; a threadcount of 0 adds no
			// rows.
			int range = threadcount > 0 ? fileSize / threadcount : fileSize;
			infos = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadcount; i++) {
				int endPos = (i == threadcount - 1) ? fileSize - 1 : (i + 1) * range - 1;
				infos.add(new DownloadInfo(i, i * range, endPos, 0, urlstr, appId, appImg, appName, appPakg, fileSize, 0));
			}
			// Rows are saved with completed size 0, so the next call for this appId takes the
			// resume branch below.
			dao.saveInfos(infos);
			return new LoadInfo(fileSize, 0);
		}
		// The ranges are contiguous, so adding up their lengths gives back the file length.
		// Example: 0–332 with 100 done and 333–665 with 333 done gives a completed size of 433.
		infos = dao.getInfos(appId);
		int size = 0;
		int compeleteSize = 0;
		for (DownloadInfo info : infos) {
			compeleteSize += info.getCompeleteSize();
			size += info.getEndPos() - info.getStartPos() + 1;
		}
		fileSize = size;
		return new LoadInfo(size, compeleteSize);
	}

	/**
	 * 取得文件长度，并在本地建立同样长度的文件
	 */
	private void init() {
		try {
			// 取长度是网络请求，在主线程上会被拒绝：放到线程里做并等它完成
			Thread lengthThread = new Thread() {
				@Override
				public void run() {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(urlstr).openConnection();
						connection.setConnectTimeout(Configuration.getTimeout());
						connection.setRequestMethod("GET");
						// getContentLength returns -1 when the header is missing.
						fileSize = connection.getContentLength();
						connection.disconnect();
					} catch (Exception e) {
						Log.e(TAG, "init: " + e);
					}
				}
			};
			lengthThread.start();
			// Besides waiting, join makes the helper thread's write to fileSize visible to this
			// thread before it is read below.
			lengthThread.join();
			File file = new File(localfile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// setLength presizes the file so each thread can seek straight to its own offset;
			// "rwd" writes content to storage synchronously.
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			// When the length is unknown, the file is left empty.
			if (fileSize > 0) {
				accessFile.setLength(fileSize);
			}
			accessFile.close();
		} catch (Exception e) {
			Log.e(TAG, "init: " + e);
		}
	}

	/**
	 * 各线程从上次完成的位置继续下载；正在下载时不重复开始
	 */
	public void download() {
		if (infos == null || state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		// Rows are reloaded so each thread resumes from the last saved completed size, not from
		// values held in memory before a pause.
		infos = dao.getInfos(appId);
		for (DownloadInfo info : infos) {
			new DownloadThread(info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize()).start();
		}
	}

	/**
	 * No thread is interrupted: each one notices the pause only after its current read returns and
	 * that chunk has been written and reported.
	 */
	public void pause() {
		state = PAUSE;
	}

	public void reset() {
		state = INIT;
	}

	/**
	 * Removes only the saved progress rows for the given appId; the local file is not touched
	 * here.
	 */
	public void delete(String appId) {
		dao.delete(appId);
	}

	/**
	 * Downloads one range; compeleteSize counts the bytes already written from startPos onward.
	 */
	private class DownloadThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;

		DownloadThread(int threadId, int startPos, int endPos, int compeleteSize) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
		}

		@Override
		public void run() {
			// A finished range makes no request. Example: start 0, end 332, completed 333 gives
			// 333 > 332.
			if (startPos + compeleteSize > endPos) {
				return;
			}
			HttpURLConnection connection = null;
			RandomAccessFile accessFile = null;
			InputStream is = null;
			try {
				connection = (HttpURLConnection) new URL(urlstr).openConnection();
				connection.setConnectTimeout(Configuration.getTimeout());
				connection.setRequestMethod("GET");
				// Example: start 333 with 100 done requests bytes=433-665.
				connection.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
				accessFile = new RandomAccessFile(localfile, "rwd");
				// Seeking to the same offset the Range asks for puts each server byte at its
				// position in the file.
				accessFile.seek(startPos + compeleteSize);
				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) != -1) {
					accessFile.write(buffer, 0, length);
					compeleteSize += length;
					// Progress is saved after every chunk of up to 4096 bytes and always after the
					// write, so the saved count never exceeds the bytes written.
					dao.updataInfos(threadId, compeleteSize, appId);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = appId;
					// arg1 is the size of this chunk, not a running total, so the receiver has to
					// add chunks up per appId.
					message.arg1 = length;
					mHandler.sendMessage(message);
					// Checked after the message is sent, so the last chunk is both saved and
					// reported before the thread stops.
					if (state == PAUSE) {
						return;
					}
				}
			} catch (Exception e) {
				// A failure ends only this thread; its saved progress stays, and the next download
				// resumes from there.
				Log.e(TAG, "download: " + e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (accessFile != null) {
						accessFile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
