/*
 * SQLite helper for a database file named by the caller, at schema version 1. onCreate creates the
 * download_info table of per-thread download segments.
 */
package com.bribetor.icity.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用的本地数据库，name 为数据库文件名；其中 download_info 表记录应用下载各线程的进度
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * onUpgrade is empty, so raising this number leaves an existing table's schema unchanged.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column names, including compelete_size and app_pakg, are spelled the same way in
		// DownloadDao's SQL.
		db.execSQL("create table download_info(_id integer primary key autoincrement, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer, url text, app_id text, "
				+ "app_img text, app_name text, app_pakg text, file_size integer, state integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
