/*
 * Stores per-thread download progress in download.db, keyed by app id and thread id. Callers check
 * for existing rows, save one row per thread when a download starts, update completed bytes and
 * state while it runs, and delete the rows at the end. All methods are synchronized on this
 * instance, so its reads and writes do not interleave.
 */
package com.bribetor.icity.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribetor.icity.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用下载进度的读写（download_info 表），按应用 id 存取各下载线程的区段和已完成字节数
 */
public class DownloadDao {

	private static final String DB_NAME = "download.db";

	private DBOpenHelper dbHelper;

	public DownloadDao(Context context) {
		dbHelper = new DBOpenHelper(context, DB_NAME);
	}

	/**
	 * 是否已有该应用的下载记录
	 */
	public synchronized boolean isHasInfors(String appId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from download_info where app_id=?", new String[] { appId });
		try {
			// Returns false when the count row is missing or zero; the cursor is closed on every
			// path.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存新开始下载的各线程区段
	 */
	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (DownloadInfo info : infos) {
			// Each row is a separate insert with no unique key, so saving the same app twice
			// doubles its rows.
			db.execSQL("insert into download_info(thread_id,start_pos,end_pos,compelete_size,url,app_id,app_img,app_name,app_pakg,file_size,state)"
					+ " values (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getUrl(),
							info.getAppId(), info.getAppImg(), info.getAppName(), info.getAppPakg(), info.getFileSize(), info.getState() });
		}
	}

	/**
	 * 该应用的下载记录，按线程号排列；没有时为空列表
	 */
	public synchronized List<DownloadInfo> getInfos(String appId) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The selected column order matches the DownloadInfo constructor's argument order;
		// changing one means changing the other.
		Cursor cursor = db.rawQuery("select thread_id,start_pos,end_pos,compelete_size,url,app_id,app_img,app_name,app_pakg,file_size,state"
				+ " from download_info where app_id=? order by thread_id", new String[] { appId });
		try {
			while (cursor.moveToNext()) {
				list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getInt(10)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 更新一个下载线程已完成的字节数
	 */
	public synchronized void updataInfos(int threadId, int compeleteSize, String appId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Matches both thread and app id, so other apps' rows with the same thread number are
		// untouched.
		db.execSQL("update download_info set compelete_size=? where thread_id=? and app_id=?",
				new Object[] { compeleteSize, threadId, appId });
	}

	/**
	 * 更新该应用的下载状态：0 下载中，3 已暂停
	 */
	public synchronized void updataInfosState(int state, String appId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Sets the state on every thread row of the app at once.
		db.execSQL("update download_info set state=? where app_id=?", new Object[] { state, appId });
	}

	/**
	 * 删除该应用的下载记录
	 */
	public synchronized void delete(String appId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from download_info where app_id=?", new Object[] { appId });
	}
}
