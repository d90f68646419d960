/*
 * Opens the SQLite file ak_download.db through one lazily created, shared helper built on the
 * application context. On first creation it makes the downloadTask table, whose task_id is
 * assigned automatically and whose other columns hold each download's URL, file, timing, status
 * and extra fields.
 */
package com.ak.android.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ak.android.base.app.AppContext;

/**
 * The download database: one table, downloadTask, with the columns TaskDao reads and writes.
 */
public final class DbHelper extends SQLiteOpenHelper {
	/**
	 * Created on the first getInstance call; synchronized, so concurrent first callers share a
	 * single helper.
	 */
	private static DbHelper instance;

	private DbHelper(Context context) {
		// Version 1; SQLite compares this number with the one stored in the file to decide between
		// onCreate and onUpgrade.
		super(context, "ak_download.db", null, 1);
	}

	public static synchronized DbHelper getInstance() {
		if (instance == null) {
			instance = new DbHelper(AppContext.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, so changing this statement does not
		// alter tables already on devices.
		db.execSQL("CREATE TABLE downloadTask (task_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
				+ " mime_type TEXT, file_name TEXT, file_path TEXT, start_time INTEGER, finish_time INTEGER,"
				+ " file_size INTEGER, status INTEGER, need_restart INTEGER, extra TEXT, mark_id TEXT,"
				+ " package_name TEXT, tag TEXT, extra_2 TEXT, extra_3 TEXT, extra_4 TEXT, extra_5 TEXT,"
				+ " key TEXT)");
	}

	/**
	 * Called only when the version passed at construction rises above the stored one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// one version so far
	}
}
