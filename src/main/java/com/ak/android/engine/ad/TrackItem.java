package com.ak.android.engine.ad;

import org.json.JSONObject;

/**
 * An app that a landing page may download: a package, its name and a part of its download URL.
 */
public final class TrackItem {
    public String a;
    public String b;
    public String c;

    TrackItem(JSONObject json) {
        a = json.optString("package");
        b = json.optString("appname");
        c = json.optString("url");
    }
}
