package com.ak.android.engine.click;

import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.report.EventUploader;

final class DownloadEventListener implements EventListener {
    final ClickHandler handler;
    final AdInfo action;
    final String trackKey;
    final String downloadUrl;
    final String appPackage;

    DownloadEventListener(ClickHandler handler, AdInfo action, String trackKey, String downloadUrl, String appPackage) {
        this.handler = handler;
        this.action = action;
        this.trackKey = trackKey;
        this.downloadUrl = downloadUrl;
        this.appPackage = appPackage;
    }

    @Override
    public final void onEvent(int eventType, Object... args) {
        switch (eventType) {
            case 3:
                EventUploader.newEventReport(41, System.currentTimeMillis())
                        .withAd(this.action)
                        .send();
                ClickHandler.launchDownload(this.action, trackKey, downloadUrl, appPackage, trackKey);
            default:
                if (this.handler.getListener() != null) {
                    this.handler.getListener().onEvent(eventType, args);
                }
        }
    }
}
