package com.ak.android.downloader;

import com.ak.android.base.async.TaskExecutor;
import com.ak.android.base.util.CloseUtil;
import com.ak.android.base.util.Logger;
import com.ak.android.download.db.TaskDao;
import com.ak.android.download.events.DownloadEventHandler;
import com.ak.android.download.model.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads tasks over HTTP on TaskExecutor, keeps their rows up to date through TaskDao and
 * sends their events to DownloadEventHandler: 1 started, 2 progress, 3 completed, 4 error.
 */
public final class DownloadTaskManager {
	private static final DownloadTaskManager instance = new DownloadTaskManager();
	private final TaskDao dao = new TaskDao();
	// running tasks by url; start, pause, cancel and the end of a download lock the manager
	private final HashMap<String, DownloadTask> running = new HashMap<String, DownloadTask>();

	public static DownloadTaskManager getInstance() {
		return instance;
	}

	/** The first task stored for the url, or null. */
	public DownloadTask getTask(String url) {
		// Only the first match counts when several rows share the url.
		ArrayList tasks = dao.queryTasks("url=?", new String[] { url });
		return tasks.isEmpty() ? null : (DownloadTask) tasks.get(0);
	}

	/**
	 * Stores the task (a new row, or the row of its url and path) and downloads it from the start,
	 * taking the bytes from downloadUrl.
	 */
	public synchronized void start(final DownloadTask task, final String downloadUrl) {
		// A url already downloading is left alone, so a second start never opens a second stream
		// on the same file.
		if (running.containsKey(task.getUrl())) {
			return;
		}
		// Set before storing so the row reads 1 while the download runs.
		task.setStatus(DownloadStatus.DOWNLOADING);
		task.setStartTime(System.currentTimeMillis());
		// When the insert does not add a row, the existing row is overwritten with this task.
		if (!dao.insertTask(task)) {
			dao.updateTask(task);
		}
		// The id comes from the stored row because a new task has none until the database assigns
		// it.
		task.setTaskId(getTask(task.getUrl()).getTaskId());
		// Registered before the download is queued, so a pause or cancel that comes right after
		// start still finds it.
		running.put(task.getUrl(), task);
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(task, downloadUrl);
			}
		});
	}

	/** Stops a running download; the file keeps what it got. */
	public synchronized void pause(String url) {
		DownloadTask task = running.get(url);
		if (task != null) {
			task.setStatus(DownloadStatus.PAUSED);
		}
	}

	/** Stops the download if it runs and deletes its file. */
	public synchronized void cancel(String url) {
		DownloadTask task = running.get(url);
		if (task != null) {
			task.setStatus(DownloadStatus.CANCELLED);
			return;
		}
		task = getTask(url);
		if (task != null) {
			new File(task.getFilePath() + task.getFileName()).delete();
			task.setStatus(DownloadStatus.CANCELLED);
			dao.updateTask(task);
		}
	}

	private void download(DownloadTask task, String downloadUrl) {
		int id = task.getTaskId();
		String key = task.getKey();
		File file = new File(task.getFilePath() + task.getFileName());
		DownloadEventHandler.dispatch(1, id, key);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// error code: the HTTP status when the server refuses, else 1 (I/O failure)
		int errorCode = 1;
		String error = null;
		try {
			// A new FileOutputStream truncates the file, so every download restarts from byte 0,
			// even after a pause.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorCode = conn.getResponseCode();
				throw new IOException("HTTP " + errorCode);
			}
			// -1 when the server sends no length; progress events are then skipped.
			long size = conn.getContentLengthLong();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int progress = 0;
			int n;
			// Status is read before every buffer, so a pause or cancel stops the loop within one
			// more 8192-byte read.
			while (task.getStatus() == DownloadStatus.DOWNLOADING && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// Events fire only when the whole percentage changes: of 20000 bytes, 8192 gives
				// 40 and 16384 gives 81. The long product does not overflow for large files.
				if (size > 0 && done * 100 / size != progress) {
					progress = (int) (done * 100 / size);
					DownloadEventHandler.dispatch(2, id, key, progress);
				}
			}
			task.setFileSize(done);
		} catch (IOException e) {
			Logger.warn("download failed: " + e);
			error = e.toString();
		} finally {
			CloseUtil.close(out);
			CloseUtil.close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Under the manager's lock, so no pause or cancel can change the status between leaving
		// the running map and storing the outcome; a later cancel goes through the stored row.
		synchronized (this) {
			running.remove(task.getUrl());
			if (error != null) {
				task.setStatus(DownloadStatus.FAILED);
			} else if (task.getStatus() == DownloadStatus.DOWNLOADING) {
				task.setStatus(DownloadStatus.DOWNLOADED);
				task.setFinishTime(System.currentTimeMillis());
			} else if (task.getStatus() == DownloadStatus.CANCELLED) {
				// A paused download keeps its partial file and is stored with status 2.
				file.delete();
			}
			dao.updateTask(task);
		}
		// Events go out after the lock is released; paused and cancelled downloads send none.
		if (error != null) {
			DownloadEventHandler.dispatch(4, id, key, errorCode, error);
		} else if (task.getStatus() == DownloadStatus.DOWNLOADED) {
			DownloadEventHandler.dispatch(3, id, key);
		}
	}
}
