/*
 * Turns an ad click into an action: a deep link is tried first, and only if it does not open does
 * the ad's action type choose between the in-app browser, an external browser with in-app
 * fallback, or an APK download. Downloads go through processDownload, which checks the current
 * download status and then starts a download, installs, reports an installed app or shows a toast.
 * handleScheme handles URLs met later and reads the actionInfo and context stored by the last
 * handleAction or handleActionWithCallback call, so one of those must run first. The Click helper
 * is created lazily and released by destroy.
 */
package com.ak.android.engine.click;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.ak.android.download.model.DownloadTask;
import com.ak.android.downloader.DownloadStatus;
import com.ak.android.downloader.DownloadTaskManager;
import com.ak.android.base.app.AppContext;
import com.ak.android.base.device.DeviceInfo;
import com.ak.android.base.util.QHActionUtils;
import com.ak.android.base.util.SystemInstaller;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.ad.TrackItem;
import com.ak.android.engine.core.SchemeUtils;
import com.ak.android.engine.download.DownloadManager;
import com.ak.android.engine.installer.ApkInstaller;
import com.ak.android.engine.report.EventUploader;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为处理器
 * 统一处理广告的点击事件，根据不同类型执行相应操作（深度链接、下载、浏览器打开等）。
 */
public final class ClickHandler {
    /**
     * Action from the latest handleAction or handleActionWithCallback call. handleScheme,
     * handleApkUrl, startDownload and reportParseError read it, while dispatchAction leaves it
     * unchanged.
     */
    private AdInfo actionInfo;
    /**
     * Receives events forwarded from the Click helper and from the download alert listeners;
     * destroy clears it.
     */
    private EventListener listener;
    /**
     * Context of the latest handle call. getContext falls back to the application context when
     * this is null, and startDownload asks for permission only when it is an unfinished Activity.
     */
    private Context context;
    private Click clickSdk;

    /**
     * 处理广告行为（无回调监听者）
     */
    public final void handleAction(Context context, AdInfo actionInfo) {
        // Stored first because the download path and later handleScheme calls read these fields.
        this.context = context;
        this.actionInfo = actionInfo;
        // A deep link that opens takes priority over the action type: event 71 is reported and
        // nothing else runs.
        if (this.tryOpenDeepLink(actionInfo.deepLink)) {
            EventUploader.newEventReport(71, System.currentTimeMillis())
                    .withAd(actionInfo)
                    .send();
            return;
        }
        // -1 does nothing, 0 opens the in-app browser, 1 downloads, and 2 tries the target's
        // browser and then falls back. Any other value is reported as error 50005.
        switch (actionInfo.actionType) {
            case -1:
                break;
            case 0:
                this.openInBrowser(actionInfo.target.path, this);
                break;
            case 1:
                this.processDownload(actionInfo, actionInfo.target.path,
                        actionInfo.target.appName, actionInfo.target.appPackage, false);
                break;
            case 2:
                this.openOtherOrInner(actionInfo.target.path, actionInfo.target.browser, this);
                break;
            default:
                EventUploader.newErrorReport(50005, "Action类型不能识别")
                        .withAd(actionInfo)
                        .send();
        }
    }

    /**
     * 处理广告行为（带回调监听者）
     */
    public final void handleActionWithCallback(Context context, AdInfo actionInfo, ActionListener callback) {
        this.context = context;
        this.actionInfo = actionInfo;
        if (this.tryOpenDeepLink(actionInfo.deepLink)) {
            EventUploader.newEventReport(71, System.currentTimeMillis())
                    .withAd(actionInfo)
                    .send();
            return;
        }
        switch (actionInfo.actionType) {
            case -1:
                break;
            // Types 0 and 1 are handed to the callback instead of being opened or downloaded here,
            // so with a null callback they do nothing. Type 2 is still handled directly.
            case 0:
                if (callback != null) {
                    callback.onAction(0);
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onAction(1);
                }
                break;
            case 2:
                this.openOtherOrInner(actionInfo.target.path, actionInfo.target.browser, this);
                break;
            default:
                EventUploader.newErrorReport(50005, "Action类型不能识别")
                        .withAd(actionInfo)
                        .send();
        }
    }

    public final void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Same dispatch as handleAction, but it does not store context or actionInfo. The cloned
     * action from handleDeepLinkJson is acted on while the original stays stored.
     */
    private void dispatchAction(AdInfo actionInfo) {
        if (this.tryOpenDeepLink(actionInfo.deepLink)) {
            EventUploader.newEventReport(71, System.currentTimeMillis())
                    .withAd(actionInfo)
                    .send();
            return;
        }
        switch (actionInfo.actionType) {
            case -1:
                break;
            case 0:
                this.openInBrowser(actionInfo.target.path, this);
                break;
            case 1:
                this.processDownload(actionInfo, actionInfo.target.path,
                        actionInfo.target.appName, actionInfo.target.appPackage, false);
                break;
            case 2:
                this.openOtherOrInner(actionInfo.target.path, actionInfo.target.browser, this);
                break;
            default:
                EventUploader.newErrorReport(50005, "Action类型不能识别")
                        .withAd(actionInfo)
                        .send();
        }
    }

    /**
     * Macros in the URL are filled with the current time before the in-app browser gets it.
     */
    private void openInBrowser(String url, ClickHandler handler) {
        this.clickSdk().openInnerBrowser(this.getContext(), buildTrackUrl(url), this.listener, handler);
    }

    /**
     * 优先使用指定的外部浏览器打开，失败时使用内置浏览器
     */
    private void openOtherOrInner(String url, String browser, ClickHandler handler) {
        // The in-app browser is used only when openOtherBrowser returns false, and the macros are
        // filled again for that fallback.
        if (!this.clickSdk().openOtherBrowser(buildTrackUrl(url), browser, this.listener)) {
            this.clickSdk().openInnerBrowser(this.getContext(), buildTrackUrl(url), this.listener, handler);
        }
    }

    /**
     * Returns whatever Click.openDeepLink returns; callers treat true as the click being consumed.
     */
    private boolean tryOpenDeepLink(String scheme) {
        return this.clickSdk().openDeepLink(scheme, new DeepLinkListener(this));
    }

    /**
     * Chooses by the status DownloadStatus reports for this URL and package. isFromAdTrack is
     * passed on so startDownload can skip the permission request.
     */
    private void processDownload(AdInfo actionInfo, String downloadUrl, String appName, String appPackage, boolean isFromAdTrack) {
        int downloadStatus = DownloadStatus.getStatus(downloadUrl, appPackage);
        switch (downloadStatus) {
            case DownloadStatus.NONE:
            case DownloadStatus.PAUSED:
            case DownloadStatus.FAILED:
            case DownloadStatus.CANCELLED:
                this.startDownload(actionInfo, downloadUrl, appName, appPackage, isFromAdTrack);
                break;
            case DownloadStatus.DOWNLOADING:
                // For example, appName Foo shows 正在下载:Foo, and an empty name shows only 正在下载.
                AppContext.showToast("正在下载" + (TextUtils.isEmpty(appName) ? "" : (":" + appName)));
                break;
            case DownloadStatus.DOWNLOADED:
                // The task is looked up by the raw download URL, the same value launchDownload
                // receives as cacheKey. With no task, nothing happens.
                DownloadTask task = DownloadTaskManager.getInstance().getTask(downloadUrl);
                if (task != null) {
                    // Path and name are joined without a separator, so the task's file path must
                    // end with one.
                    File apkFile = new File(task.getFilePath() + task.getFileName());
                    // When installApk returns true, the package is queued with this action; when
                    // it returns false, the APK is downloaded again.
                    if (ApkInstaller.installApk(apkFile)) {
                        DownloadManager.getInstance().addToInstallQueue(task.getPackageName(), actionInfo);
                    } else {
                        this.startDownload(actionInfo, downloadUrl, appName, appPackage, isFromAdTrack);
                    }
                }
                break;
            // Event 65 is reported when either the task's package or the given package is
            // installed. Otherwise a blocked package gets a toast, and anything else is downloaded
            // again.
            case DownloadStatus.INSTALLED:
                DownloadTask task2 = DownloadTaskManager.getInstance().getTask(downloadUrl);
                if (task2 != null && SystemInstaller.isAppInstalled(task2.getPackageName())) {
                    EventUploader.newEventReport(65, System.currentTimeMillis())
                            .withAd(actionInfo)
                            .send();
                    break;
                }
                if (SystemInstaller.isAppInstalled(appPackage)) {
                    EventUploader.newEventReport(65, System.currentTimeMillis())
                            .withAd(actionInfo)
                            .send();
                    break;
                }
                if ((task2 != null && SystemInstaller.isAppBlocked(task2.getPackageName())) || SystemInstaller.isAppBlocked(appPackage)) {
                    AppContext.showToast("应用已被禁止启动");
                } else {
                    this.startDownload(actionInfo, downloadUrl, appName, appPackage, isFromAdTrack);
                }
                break;
            // Any other status is ignored.
            default:
                break;
        }
    }

    /**
     * When the context is an unfinished Activity and the wifiStart rule allows it, the download
     * waits on a permission request. Otherwise it starts at once with a toast and event 41.
     */
    private void startDownload(AdInfo actionInfo, String downloadUrl, String appName, String appPackage, boolean isFromAdTrack) {
        boolean canDownload = false;
        if (this.context != null && (this.context instanceof Activity) && !((Activity) this.context).isFinishing()) {
            // False only when wifiStart is 1 and getNetworkType returns 1. This reads the stored
            // actionInfo field, not the parameter.
            canDownload = this.actionInfo.wifiStart != 1 || DeviceInfo.getNetworkType() != 1;
        }
        // Calls from handleApkUrl pass isFromAdTrack true, so they always take the direct path
        // below.
        if (canDownload && !isFromAdTrack) {
            AppContext.requestPermission(new DownloadPermissionCallback(this, actionInfo, downloadUrl, appName, appPackage));
            return;
        }
        AppContext.showToast("应用开始下载");
        EventUploader.newEventReport(41, System.currentTimeMillis())
                .withAd(actionInfo)
                .send();
        // The raw URL is passed as cacheKey, while launchDownload fills macros only in the URL it
        // downloads.
        launchDownload(actionInfo, downloadUrl, appName, appPackage, downloadUrl);
    }

    /**
     * Shows the custom confirm dialog, whose text is the alert's desc field or empty when there is
     * no alert; confirming through DownloadEventListener starts the download. getContext must
     * return an Activity here, since it is cast.
     */
    void showDownloadAlert(AdInfo actionInfo, String downloadUrl, String appName, String appPackage) {
        try {
            // keeps the JSONException handler reachable for the compiler
            if (false) {
                throw (JSONException) null;
            }
            String description = actionInfo.alert != null ? actionInfo.alert.optString("desc", "") : "";
            this.clickSdk().showDownloadConfirmAlert(
                    (Activity) this.getContext(),
                    appPackage,
                    description,
                    new DownloadEventListener(this, actionInfo, downloadUrl, appName, appPackage));
        } catch (JSONException e) {
            // When building the custom dialog throws JSONException, error 50001 is reported and
            // the system alert with AlertEventListener is shown instead.
            EventUploader.newErrorReport(50001, "showCustomAlert failed ")
                    .setThrowable(e)
                    .withAd(actionInfo)
                    .send();
            this.clickSdk().showSystemAlert(
                    (Activity) this.getContext(),
                    appPackage,
                    new AlertEventListener(this, actionInfo, downloadUrl, appName, appPackage));
        }
    }

    /**
     * Package and name come from the first landing app whose non-empty url occurs inside the
     * download URL; when no app matches, both stay empty.
     */
    protected final void handleApkUrl(String downloadUrl) {
        String appName = "";
        String appPackage = "";
        if (this.actionInfo.landing != null) {
            List<TrackItem> trackList = this.actionInfo.landing.apps;
            for (TrackItem trackItem : trackList) {
                if (!TextUtils.isEmpty(trackItem.url) && downloadUrl.contains(trackItem.url)) {
                    appName = trackItem.appName;
                    appPackage = trackItem.appPackage;
                    break;
                }
            }
        }
        // isFromAdTrack is true, so startDownload skips the permission request.
        this.processDownload(this.actionInfo, downloadUrl, appName, appPackage, true);
    }

    private void handleDeepLinkJson(JSONObject jsonObj) {
        try {
            // Works on a copy so the stored action, which later scheme calls read, is not changed.
            AdInfo clonedAction = AdInfo.copy(this.actionInfo);
            if (jsonObj.has("scheme")) {
                clonedAction.deepLink = jsonObj.optString("scheme");
            } else {
                // Without a scheme, the copied deep link is cleared, so the original's deep link
                // is not retried.
                clonedAction.deepLink = "";
            }
            if (jsonObj.has("url")) {
                // getString and getJSONArray throw JSONException on a wrong type, which is then
                // reported as error 50003.
                clonedAction.target.path = jsonObj.getString("url");
            }
            if (jsonObj.has("track")) {
                JSONArray trackArray = jsonObj.getJSONArray("track");
                for (int i = 0; i < trackArray.length(); i++) {
                    // Track URLs are appended to the ones copied from the original.
                    clonedAction.tracks.add(trackArray.getString(i));
                }
            }
            this.dispatchAction(clonedAction);
        } catch (JSONException e) {
            this.reportParseError(e);
        }
    }

    /**
     * Opens the URL only when it is present and non-empty, after filling macros. openMode 0 or no
     * landing uses the in-app browser, 2 tries the landing's browser and then falls back, and any
     * other mode does nothing.
     */
    private void handleUrlJson(JSONObject jsonObj) {
        if (jsonObj.has("url")) {
            String url = jsonObj.optString("url", "");
            if (!TextUtils.isEmpty(url)) {
                url = EventUploader.replaceMacros(url, System.currentTimeMillis(), 0L, 0, 0, 0);
                if (this.actionInfo.landing != null && this.actionInfo.landing.openMode != 0) {
                    if (this.actionInfo.landing.openMode == 2) {
                        this.openOtherOrInner(url, this.actionInfo.landing.browser, this);
                    }
                } else {
                    this.openInBrowser(url, this);
                }
            }
        }
    }

    private AdInfo getActionInfo() {
        return this.actionInfo;
    }

    public final EventListener getListener() {
        return this.listener;
    }

    final Context getContext() {
        return this.context == null ? AppContext.getContext() : this.context;
    }

    /**
     * Created on first use. destroy sets it to null, so the next call builds a fresh one.
     */
    final Click clickSdk() {
        if (this.clickSdk == null) {
            this.clickSdk = new Click();
        }
        return this.clickSdk;
    }

    private boolean canShowDialog() {
        boolean result = true;
        if (this.context != null && (this.context instanceof Activity) && !((Activity) this.context).isFinishing()) {
            result = this.actionInfo.wifiStart == 1 && DeviceInfo.getNetworkType() == 1;
        }
        return result;
    }

    /**
     * Static so the alert listeners can start a download after confirmation. Without a network
     * connection it only shows a toast.
     */
    public static void launchDownload(AdInfo actionInfo, String downloadUrl, String appName, String appPackage, String cacheKey) {
        if (DeviceInfo.isNetworkConnected()) {
            String processedUrl = buildTrackUrl(downloadUrl);
            DownloadManager.getInstance().startDownload(actionInfo, processedUrl, appName, appPackage, cacheKey);
        } else {
            AppContext.showToast("网络未链接");
        }
    }

    private static String buildTrackUrl(String url) {
        // Passes the current time and zero for every remaining macro argument.
        return EventUploader.replaceMacros(url, System.currentTimeMillis(), 0L, 0, 0, 0);
    }

    /**
     * Afterwards clickSdk builds a new helper when used, and forwarded events are dropped because
     * listener is null.
     */
    public final void destroy() {
        this.clickSdk().destroy();
        this.clickSdk = null;
        this.listener = null;
    }

    /**
     * Returns true when the URL was consumed here, and false for file, http and https URLs, which
     * are left untouched.
     */
    public final boolean handleScheme(String schemeUrl) {
        try {
            // Only links that SchemeUtils matches as sllgo open or deeplink are parsed. Anything
            // else, and any such link that fails to parse, goes on to the checks below.
            boolean isSllgoScheme = SchemeUtils.matches(schemeUrl, "sllgo://open") || SchemeUtils.matches(schemeUrl, "sllgo://deeplink");
            if (isSllgoScheme) {
                Bundle data = null;
                if (!TextUtils.isEmpty(schemeUrl)) {
                    data = new Bundle();
                    String urlWithoutScheme = schemeUrl.replaceFirst("sllgo://", "");
                    String key = urlWithoutScheme.split("=")[0];
                    String base64Value = urlWithoutScheme.replaceFirst(key + "=", "");
                    String decodedValue = new String(Base64.decode(base64Value, Base64.DEFAULT), "utf-8");
                    data.putString("key", key);
                    data.putString("value", decodedValue);
                }
                if (data != null) {
                    String key = data.getString("key");
                    String value = data.getString("value");
                    // Bad Base64 or text that is not JSON throws here, and the exception is
                    // reported as error 50003.
                    JSONObject jsonValue = new JSONObject(value);
                    if (key != null) {
                        switch (key) {
                            case "open":
                                this.handleUrlJson(jsonValue);
                                return true;
                            case "deeplink":
                                this.handleDeepLinkJson(jsonValue);
                                return true;
                            // Other keys fall through to the URL checks below.
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.reportParseError(e);
        }
        // APK links, meaning a .apk ending or a .apk? query, are downloaded through handleApkUrl.
        if (schemeUrl.endsWith(".apk") || schemeUrl.contains(".apk?")) {
            this.handleApkUrl(schemeUrl);
            return true;
        }
        // A tel: URL counts as handled only when callPhone succeeds; a failed call falls through
        // to the deep link attempt.
        if (schemeUrl.startsWith("tel:") && QHActionUtils.callPhone(schemeUrl.replaceFirst("tel:", ""))) {
            return true;
        }
        if (schemeUrl.startsWith("file:") || schemeUrl.startsWith("https:") || schemeUrl.startsWith("http:")) {
            return false;
        }
        // Any other scheme is tried as a deep link, and true is returned whether or not it opened.
        this.tryOpenDeepLink(schemeUrl);
        return true;
    }

    private void reportParseError(Exception e) {
        // Parse failures are reported with the stored action.
        EventUploader.newErrorReport(50003, "sllgo协议解析失败")
                .withAd(this.actionInfo)
                .setThrowable(e)
                .send();
    }
}
