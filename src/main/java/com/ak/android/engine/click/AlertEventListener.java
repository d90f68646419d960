/*
 * Listener for the system download alert that showDownloadAlert shows when the custom confirm
 * dialog fails. A confirm event reports event 41 and starts the download through
 * ClickHandler.launchDownload. Every event is then passed to the handler's current listener, if
 * one is set.
 */
package com.ak.android.engine.click;

import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.report.EventUploader;

final class AlertEventListener implements EventListener {
    final ClickHandler handler;
    final AdInfo action;
    final String downloadUrl;
    final String appName;
    final String appPackage;

    AlertEventListener(ClickHandler handler, AdInfo action, String downloadUrl, String appName, String appPackage) {
        this.handler = handler;
        this.action = action;
        this.downloadUrl = downloadUrl;
        this.appName = appName;
        this.appPackage = appPackage;
    }

    @Override
    public final void onEvent(int eventType, Object... args) {
        switch (eventType) {
            case Click.EVENT_CONFIRMED:
                EventUploader.newEventReport(41, System.currentTimeMillis())
                        .withAd(this.action)
                        .send();
                ClickHandler.launchDownload(this.action, downloadUrl, appName, appPackage, downloadUrl);
            // There is no break after the confirm case, so the confirm event is forwarded too. The
            // handler's listener is read when the event arrives, so after destroy has cleared it
            // nothing is forwarded.
            default:
                if (this.handler.getListener() != null) {
                    this.handler.getListener().onEvent(eventType, args);
                }
        }
    }
}
