/*
 * Persists download tasks in the downloadTask table through the DbHelper singleton, with rows
 * identified by the pair of url and file_path for insert and update and by key for delete. Each
 * method opens its database handles, runs one statement, and closes the handles and any cursor in
 * a finally block, so no connection is held between calls. All methods are synchronized on the
 * instance, so calls through one TaskDao run one at a time. Reads build new DownloadTask objects
 * column by column, and writes report a missed match or a skipped insert as false.
 */
package com.ak.android.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ak.android.base.util.CloseUtil;
import com.ak.android.download.model.DownloadTask;

import java.util.ArrayList;

public final class TaskDao {

	/**
	 * 插入下载任务，已存在相同url和文件路径的任务时不插入
	 */
	public final synchronized boolean insertTask(DownloadTask task) {
		DbHelper dbHelper = DbHelper.getInstance();
		SQLiteDatabase rd = dbHelper.getReadableDatabase();
		SQLiteDatabase wd = dbHelper.getWritableDatabase();
		boolean result = false;
		// If either handle is null, nothing is queried and false is returned.
		if (rd != null && wd != null) {
			// A row with the same url and file_path already present means no insert happens and
			// the method returns false, so this query makes the pair act as a unique key.
			Cursor cursor = rd.query("downloadTask", null, "url=? and file_path=?",
					new String[] { task.getUrl(), task.getFilePath() }, null, null, null);
			try {
				if (cursor.getCount() <= 0) {
					ContentValues cv = new ContentValues();
					cv.put("url", task.getUrl());// 下载地址
					cv.put("mime_type", task.getMimeType());
					cv.put("file_name", task.getFileName());
					cv.put("file_path", task.getFilePath());
					cv.put("start_time", task.getStartTime());
					cv.put("finish_time", task.getFinishTime());
					cv.put("file_size", task.getFileSize());// 文件大小
					cv.put("status", task.getStatus());
					cv.put("need_restart", task.getNeedRestart());// 是否需要重启下载
					cv.put("extra", task.getExtra());
					cv.put("mark_id", task.getMarkId());
					cv.put("package_name", task.getPackageName());
					cv.put("tag", task.getTag());
					cv.put("extra_2", task.getExtra2());
					cv.put("extra_3", task.getExtra3());
					cv.put("extra_4", task.getExtra4());
					cv.put("extra_5", task.getExtra5());
					cv.put("key", task.getKey());
					// SQLiteDatabase.insert returns -1 on failure, so true means one new row was
					// added; "url" is the null-column hack, used only if cv were empty, which it
					// never is here.
					result = wd.insert("downloadTask", "url", cv) != -1 ? true : false;
				}
			} finally {
				// The cursor and both handles are closed on every path, including when the query
				// or insert throws.
				CloseUtil.close(cursor);
				CloseUtil.close(wd);
				CloseUtil.close(rd);
			}
		}
		return result;
	}

	/**
	 * 通过key删除对应的下载任务
	 */
	public final synchronized boolean deleteByKey(String key) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		boolean result = false;
		if (db != null) {
			try {
				// Every row with this key is removed; true means at least one was, false means
				// none matched.
				result = db.delete("downloadTask", "key=?", new String[]{key}) > 0 ? true : false;
			} finally {
				CloseUtil.close(db);
			}
		}
		return result;
	}

	/**
	 * 根据url和文件路径更新对应的下载任务
	 */
	public final synchronized boolean updateTask(DownloadTask task) {
		SQLiteDatabase wd = DbHelper.getInstance().getWritableDatabase();
		boolean result = false;
		if (wd != null) {
			try {
				// The url is not written, and file_path is written back with the same value it is
				// matched on, so the update never changes which url and file_path pair identifies
				// the row.
				ContentValues cv = new ContentValues();
				cv.put("mime_type", task.getMimeType());
				cv.put("file_name", task.getFileName());
				cv.put("file_path", task.getFilePath());
				cv.put("start_time", task.getStartTime());
				cv.put("finish_time", task.getFinishTime());
				cv.put("file_size", task.getFileSize());// 文件大小
				cv.put("status", task.getStatus());
				cv.put("need_restart", task.getNeedRestart());// 是否需要重启下载
				cv.put("extra", task.getExtra());
				cv.put("mark_id", task.getMarkId());
				cv.put("package_name", task.getPackageName());
				cv.put("tag", task.getTag());
				cv.put("extra_2", task.getExtra2());
				cv.put("extra_3", task.getExtra3());
				cv.put("extra_4", task.getExtra4());
				cv.put("extra_5", task.getExtra5());
				cv.put("key", task.getKey());
				// True only if at least one row matched url and file_path; any Throwable from
				// building or running the update is swallowed below, leaving the result false.
				result = wd.update("downloadTask", cv, "url=? and file_path=?", new String[] { task.getUrl(),
						task.getFilePath() }) > 0 ? true : false;
			} catch (Throwable e) {

			} finally {
				CloseUtil.close(wd);
			}
		}
		return result;
	}

	/**
	 * 根据选择的条件查询相应的下载内容
	 */
	public final synchronized ArrayList queryTasks(String selection, String[] selectionArgs) {
		SQLiteDatabase rd = DbHelper.getInstance().getReadableDatabase();
		// Returned even when the handle is null, so callers get an empty list rather than null.
		ArrayList all = new ArrayList();
		if (rd != null) {
			// The selection is appended verbatim after WHERE, so it must be a non-empty SQL
			// condition whose ? placeholders line up with selectionArgs, e.g. "key=?" with a
			// one-element array holding the key.
			String sql = "SELECT * FROM downloadTask WHERE " + selection;
			Cursor cursor = rd.rawQuery(sql, selectionArgs);
			try {
				// Each row becomes one DownloadTask in cursor order; with no matches the loop
				// never runs and the list stays empty.
				while (cursor.moveToNext()) {
					DownloadTask task = new DownloadTask();
					// task_id is read here but never written by insert or update.
					task.setTaskId(cursor.getInt(cursor.getColumnIndex("task_id")));
					task.setMarkId(cursor.getString(cursor.getColumnIndex("mark_id")));
					task.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					task.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
					task.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
					task.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
					task.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
					task.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
					task.setFinishTime(cursor.getLong(cursor.getColumnIndex("finish_time")));
					task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					task.setNeedRestart(cursor.getInt(cursor.getColumnIndex("need_restart")));
					task.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
					task.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
					task.setTag(cursor.getString(cursor.getColumnIndex("tag")));
					task.setExtra2(cursor.getString(cursor.getColumnIndex("extra_2")));
					task.setExtra3(cursor.getString(cursor.getColumnIndex("extra_3")));
					task.setExtra4(cursor.getString(cursor.getColumnIndex("extra_4")));
					task.setExtra5(cursor.getString(cursor.getColumnIndex("extra_5")));
					task.setKey(cursor.getString(cursor.getColumnIndex("key")));
					all.add(task);
				}
			} finally {
				CloseUtil.close(cursor);
				CloseUtil.close(rd);
			}
		}
		return all;
	}



}
