package com.ak.android.engine.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.Md5Utils;
import com.ak.android.download.events.DownloadEventHandler;
import com.ak.android.download.events.TaskCache;
import com.ak.android.download.model.DownloadTask;
import com.ak.android.downloader.DownloadStatus;
import com.ak.android.downloader.DownloadTaskManager;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.click.ClickHandler;
import com.ak.android.engine.config.StoragePaths;
import com.ak.android.engine.installer.ApkInstaller;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads and installs the apps of download ads. Each task's key is its ad's id, under which
 * TaskCache keeps the ad for DownloadEventHandler.
 */
public final class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    // the packages whose PackageAddedReceiver waits
    private final Set<String> installQueue = Collections.synchronizedSet(new HashSet<String>());

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Downloads url into the APK folder for the ad. The task is stored and found under cacheKey,
     * the ad's URL before its macros were filled in, and its file is named from it.
     */
    public void startDownload(AdInfo adInfo, String url, String appName, String appPackage, String cacheKey) {
        // Saved before the download starts, so the events it sends can find the ad under its id.
        TaskCache.save(adInfo);
        DownloadTask task = new DownloadTask();
        task.setUrl(cacheKey);
        task.setFilePath(StoragePaths.getApkDir());
        // Named from the hash of cacheKey, so downloading the same ad again reuses and overwrites
        // the same file.
        task.setFileName(Md5Utils.md5(cacheKey) + ".apk");
        task.setPackageName(appPackage);
        task.setKey(adInfo.getId());
        DownloadTaskManager.getInstance().start(task, url);
    }

    /** Installs the ad's app when its APK is downloaded, else downloads it. */
    public void installOrDownload(AdInfo adInfo) {
        // target.path is the cache key launchDownload passes on, so this finds the task
        // startDownload stored.
        DownloadTask task = DownloadTaskManager.getInstance().getTask(adInfo.target.path);
        // Installs only a finished download whose file still exists; otherwise, including a failed
        // or paused task, the download starts again.
        if (task != null && task.getStatus() == DownloadStatus.DOWNLOADED
                && ApkInstaller.installApk(new File(task.getFilePath() + task.getFileName()))) {
            addToInstallQueue(task.getPackageName(), adInfo);
        } else {
            ClickHandler.launchDownload(adInfo, adInfo.target.path, adInfo.target.appName, adInfo.target.appPackage, adInfo.target.path);
        }
    }

    public void pauseDownload(AdInfo adInfo) {
        DownloadTaskManager.getInstance().pause(adInfo.target.path);
    }

    public void cancelDownload(AdInfo adInfo) {
        DownloadTaskManager.getInstance().cancel(adInfo.target.path);
    }

    /** When the package is added: event 5, the app is launched, event 6. One wait per package. */
    public void addToInstallQueue(String packageName, AdInfo adInfo) {
        // Set.add returns false when the package already waits, so each package gets only one
        // receiver.
        if (!installQueue.add(packageName)) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI and reach the receiver only when the
        // filter names that scheme.
        filter.addDataScheme("package");
        AppContext.getContext().registerReceiver(new PackageAddedReceiver(packageName, adInfo), filter);
    }

    /** Waits for one package, then unregisters itself. */
    static final class PackageAddedReceiver extends BroadcastReceiver {
        private final String packageName;
        private final AdInfo adInfo;

        PackageAddedReceiver(String packageName, AdInfo adInfo) {
            this.packageName = packageName;
            this.adInfo = adInfo;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every added package arrives here; only the awaited one goes on.
            if (!intent.getData().getSchemeSpecificPart().equals(packageName)) {
                return;
            }
            // Unregistered and removed from the queue before the events, so a later install of the
            // same package can wait again.
            context.unregisterReceiver(this);
            instance.installQueue.remove(packageName);
            DownloadTask task = DownloadTaskManager.getInstance().getTask(adInfo.target.path);
            // 0 when the task's row is gone.
            int taskId = task != null ? task.getTaskId() : 0;
            DownloadEventHandler.dispatch(5, taskId, adInfo.getId());
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
                // Event 6 only when the app has a launchable activity.
                DownloadEventHandler.dispatch(6, taskId, adInfo.getId());
            }
        }
    }
}
