/*
 * Routes positional event and action messages to ad reporting and download control. dispatch reads
 * an integer code from the first element and treats the remaining elements as arguments for that
 * code, starting with a task id and a key. Every handler logs and then looks the key up in
 * TaskCache to recover the AdInfo saved for it; when no AdInfo is found, it does nothing further.
 * Event codes send reports through EventUploader, while action codes forward the ad to the
 * DownloadManager singleton.
 */
package com.ak.android.download.events;

import android.text.TextUtils;

import com.ak.android.base.util.Logger;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.download.DownloadManager;
import com.ak.android.engine.report.EventUploader;

public final class DownloadEventHandler {

	/**
	 * Codes 1 to 6 are download and install events to report; codes 21 to 23 are requests to
	 * control a download.
	 */
	private static final int eventDownloadStarted = 1;
	private static final int eventDownloadProgress = 2;
	private static final int eventDownloadCompleted = 3;
	private static final int eventDownloadError = 4;
	private static final int eventApkInstalled = 5;
	private static final int eventApkActived = 6;
	private static final int actionStartDownload = 21;
	private static final int actionPauseDownload = 22;
	private static final int actionCancelDownload = 23;

	public static void dispatch(Object... input) {
		if (input != null) {
			// Null or empty input and unlisted codes are ignored. A listed code with too few
			// elements throws ArrayIndexOutOfBoundsException, and elements of the wrong type throw
			// ClassCastException.
			if (input.length > 0) {
				int code = (int) input[0];
				// The layout is [code, taskId, key] for every code, except progress, which adds an
				// int progress, and error, which adds an int error code and a String message.
				switch (code) {
					case eventDownloadStarted:
						onDownloadStarted((int) input[1], (String) input[2]);
						break;

					case eventDownloadProgress:
						onDownloadProgress((int) input[1], (String) input[2], (int) input[3]);
						break;

					case eventDownloadCompleted:
						onDownloadCompleted((int) input[1], (String) input[2]);
						break;

					case eventDownloadError:
						onDownloadError((int) input[1], (String) input[2], (int) input[3], (String) input[4]);
						break;

					case eventApkInstalled:
						onApkInstalled((int) input[1], (String) input[2]);
						break;

					case eventApkActived:
						onApkActived((int) input[1], (String) input[2]);
						break;

					case actionStartDownload:
						startDownload((int) input[1], (String) input[2]);
						break;

					case actionPauseDownload:
						pauseDownload((int) input[1], (String) input[2]);
						break;

					case actionCancelDownload:
						cancelDownload((int) input[1], (String) input[2]);
						break;

				}

			}
		}
	}


	private static void onDownloadStarted(int taskId, String key) {
		Logger.debug("onDownloadStarted: key" + key);

		AdInfo adInfo = TaskCache.get(key);
		if (adInfo != null) {
			// Two reports, 41 then 42, are sent with the same ad, task id and a fresh timestamp
			// when a download starts.
			EventUploader.newEventReport(41, System.currentTimeMillis())
					.withAd(adInfo)
					.withTaskId(taskId)
					.send();

			EventUploader.newEventReport(42, System.currentTimeMillis())
					.withAd(adInfo)
					.withTaskId(taskId)
					.send();
		}

	}

	private static void onDownloadProgress(int taskId, String key, int progress) {
		// Progress is only logged; no report is sent.
		Logger.debug("onDownloadProgress: progress:" + progress + " key:" + key);


	}

	private static void onDownloadCompleted(int taskId, String key) {
		Logger.debug("onDownloadCompleted: key" + key);

		AdInfo adInfo = TaskCache.get(key);
		if (adInfo != null) {
			EventUploader.newEventReport(43, System.currentTimeMillis())
					.withAd(adInfo)
					.withTaskId(taskId)
					.send();
		}
	}

	private static void onDownloadError(int taskId, String key, int errorCode, String errorMsg) {
		Logger.debug("onDownloadError: key" + key);

		AdInfo adInfo = TaskCache.get(key);

		if (adInfo != null) {
			// The error code is offset into its own range, e.g. errorCode 7 becomes 60007, and the
			// report carries the message but no task id.
			EventUploader.newErrorReport(60000 + errorCode, errorMsg)
					.withAd(adInfo)
					.send();
		}
	}

	private static void onApkInstalled(int taskId, String key) {
		Logger.debug("onApkInstalled: key" + key);

		AdInfo adInfo = TaskCache.get(key);

		if (adInfo != null) {
			EventUploader.newEventReport(51, System.currentTimeMillis())
					.withAd(adInfo)
					.withTaskId(taskId)
					.send();
		}
	}

	private static void onApkActived(int taskId, String key) {
		Logger.debug("onApkActived: key" + key);

		AdInfo adInfo = TaskCache.get(key);

		if (adInfo != null) {
			EventUploader.newEventReport(61, System.currentTimeMillis())
					.withAd(adInfo)
					.withTaskId(taskId)
					.send();
		}
	}

	private static void startDownload(int taskId, String key) {
		Logger.debug("startDownload: key" + key);

		// Actions run only for action type 1 ads with a non-empty target.path. Otherwise they are
		// dropped silently. AdInfo always sets target.
		AdInfo adInfo = TaskCache.get(key);
		if (adInfo != null
				&& adInfo.actionType == 1
				&& !TextUtils.isEmpty(adInfo.target.path)) {
			DownloadManager.getInstance().installOrDownload(adInfo);
		}
	}

	private static void pauseDownload(int taskId, String key) {
		Logger.debug("pauseDownload: key" + key);


		// This uses the same gate as startDownload: only a cached ad of action type 1 with a
		// non-empty target path is paused.
		AdInfo adInfo = TaskCache.get(key);
		if (adInfo != null
				&& adInfo.actionType == 1
				&& !TextUtils.isEmpty(adInfo.target.path)) {
			DownloadManager.getInstance().pauseDownload(adInfo);
		}

	}


	private static void cancelDownload(int taskId, String key) {
		Logger.debug("cancelDownload: key" + key);


		// This uses the same gate as startDownload before the download is cancelled.
		AdInfo adInfo = TaskCache.get(key);
		if (adInfo != null
				&& adInfo.actionType == 1
				&& !TextUtils.isEmpty(adInfo.target.path)) {

			DownloadManager.getInstance().cancelDownload(adInfo);
		}


	}

}
