/*
 * Plain mutable holder for one download task: each field has an unchecked getter and setter, so
 * nulls and any numbers are stored as given. DownloadTaskManager fills it, writes it through
 * TaskDao and polls its status while the download runs, while DownloadManager and DownloadStatus
 * read it back from stored rows.
 */
package com.ak.android.download.model;

/**
 * One row of the downloadTask table. The file is getFilePath() (the folder) + getFileName().
 */
public final class DownloadTask {
	/**
	 * Set by DownloadTaskManager.start from the stored row after the insert or update, and sent
	 * with every download event; it stays 0 until then.
	 */
	private int taskId;
	private String markId;
	/**
	 * The lookup key: getTask queries rows by it and the running map is keyed by it, so a second
	 * start for a url already running does nothing.
	 */
	private String url;
	private String mimeType;
	private String fileName;
	/**
	 * Joined to fileName with no separator added, so it must end with one or the file lands beside
	 * the folder instead of in it.
	 */
	private String filePath;
	/**
	 * Bytes written by the last download that ended without an I/O error, a paused or cancelled
	 * one's partial count included.
	 */
	private long fileSize;
	private long startTime;
	/**
	 * Milliseconds, set only when a download ends while its status is still downloading.
	 */
	private long finishTime;
	// a DownloadStatus code; volatile because pause and cancel set it while the download runs
	private volatile int status;
	private int needRestart;
	private String extra;
	private String packageName;
	private String tag;
	private String extra2;
	private String extra3;
	private String extra4;
	private String extra5;
	/**
	 * Sent with each download event; DownloadManager sets it to the ad's id.
	 */
	private String key;

	public int getTaskId() { return taskId; }
	public void setTaskId(int taskId) { this.taskId = taskId; }
	public String getMarkId() { return markId; }
	public void setMarkId(String markId) { this.markId = markId; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getMimeType() { return mimeType; }
	public void setMimeType(String mimeType) { this.mimeType = mimeType; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public long getFileSize() { return fileSize; }
	public void setFileSize(long fileSize) { this.fileSize = fileSize; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getFinishTime() { return finishTime; }
	public void setFinishTime(long finishTime) { this.finishTime = finishTime; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getNeedRestart() { return needRestart; }
	public void setNeedRestart(int needRestart) { this.needRestart = needRestart; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public String getExtra2() { return extra2; }
	public void setExtra2(String extra2) { this.extra2 = extra2; }
	public String getExtra3() { return extra3; }
	public void setExtra3(String extra3) { this.extra3 = extra3; }
	public String getExtra4() { return extra4; }
	public void setExtra4(String extra4) { this.extra4 = extra4; }
	public String getExtra5() { return extra5; }
	public void setExtra5(String extra5) { this.extra5 = extra5; }
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
}
