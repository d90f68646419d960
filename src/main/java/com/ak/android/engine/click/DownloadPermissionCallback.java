package com.ak.android.engine.click;

import com.ak.android.engine.ad.AdInfo;

/**
 * Run once the app may write the download folder: asks the user to confirm the download.
 */
final class DownloadPermissionCallback implements Runnable {
    final ClickHandler handler;
    final AdInfo action;
    final String downloadUrl;
    final String appName;
    final String appPackage;

    DownloadPermissionCallback(ClickHandler handler, AdInfo action, String downloadUrl, String appName, String appPackage) {
        this.handler = handler;
        this.action = action;
        this.downloadUrl = downloadUrl;
        this.appName = appName;
        this.appPackage = appPackage;
    }

    @Override
    public final void run() {
        // Passes the stored arguments unchanged, once the write permission has been granted.
        this.handler.showDownloadAlert(this.action, this.downloadUrl, this.appName, this.appPackage);
    }
}
