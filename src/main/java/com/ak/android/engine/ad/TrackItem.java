package com.ak.android.engine.ad;

import org.json.JSONObject;

/**
 * An app that a landing page may download: a package, its name and a part of its download URL.
 */
public final class TrackItem {
    public String appPackage;
    public String appName;
    public String url;

    /**
     * Missing keys become "", not null.
     */
    TrackItem(JSONObject json) {
        appPackage = json.optString("package");
        appName = json.optString("appname");
        url = json.optString("url");
    }
}
