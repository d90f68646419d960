package com.ak.android.engine.installer;

import android.content.Intent;
import android.net.Uri;

import com.ak.android.base.app.AppContext;

import java.io.File;

/**
 * Hands a downloaded APK to the system package installer.
 */
public final class ApkInstaller {

    /** False when the file is missing, else starts the installer for it. */
    public static boolean installApk(File apk) {
        // A missing or non-file path returns false and starts nothing.
        if (apk == null || !apk.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK because the application context is not an activity; the read grant lets the
        // installer open the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppContext.getContext().startActivity(intent);
        // True means the installer was started, not that the app got installed; DownloadManager
        // waits for the package broadcast for that.
        return true;
    }
}
