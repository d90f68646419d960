package com.ak.android.downloader;

import com.ak.android.base.util.SystemInstaller;
import com.ak.android.download.model.DownloadTask;

/**
 * The state of an app download: 0 no task, 1 downloading, 2 paused, 3 downloaded, 4 failed,
 * 5 cancelled, 6 installed. Tasks keep codes 1-5 in their status column.
 */
public final class DownloadStatus {
	public static final int NONE = 0;
	public static final int DOWNLOADING = 1;
	public static final int PAUSED = 2;
	public static final int DOWNLOADED = 3;
	public static final int FAILED = 4;
	public static final int CANCELLED = 5;
	public static final int INSTALLED = 6;

	/**
	 * 6 when the app, under appPackage or the task's package, is installed (blocked or not), else
	 * the status of the url's task, or 0 without one.
	 */
	public static int getStatus(String url, String appPackage) {
		// The installed check below wins over the stored status, so a downloaded task reports 6
		// once its app is on the device.
		DownloadTask task = DownloadTaskManager.getInstance().getTask(url);
		if (SystemInstaller.isAppInstalled(appPackage)
				|| (task != null && SystemInstaller.isAppInstalled(task.getPackageName()))) {
			return INSTALLED;
		}
		return task == null ? NONE : task.getStatus();
	}
}
