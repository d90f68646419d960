package com.ak.android.engine.ad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the ad server sends it. jsonObject keeps the source so that the ad can be stored and
 * read back.
 */
public final class AdInfo {
    public JSONObject jsonObject;
    private String id;
    private JSONObject content;
    public ArrayList<String> exposureTks;
    public ArrayList<String> clickTks;
    /** -1 none, 0 inner browser, 1 download, 2 other browser */
    public int actionType;
    public Target target;
    /** deep link */
    public String deepLink;
    /** download alert, with "desc" */
    public JSONObject alert;
    /** 1: on Wi-Fi the download starts without asking */
    public int wifiStart;
    public Landing landing;
    /** tracking URLs */
    public List<String> tracks;

    public AdInfo(JSONObject json) throws JSONException {
        jsonObject = json;
        // The only required field: a missing id throws JSONException and no ad is built.
        id = json.getString("id");
        content = json.optJSONObject("content");
        // Never null after this, so callers read content without checking.
        if (content == null) {
            content = new JSONObject();
        }
        exposureTks = strings(json.optJSONArray("exposuretks"));
        clickTks = strings(json.optJSONArray("clicktks"));
        actionType = json.optInt("actiontype", -1);
        target = new Target(json.optJSONObject("target"));
        // org.json gives "" for a missing key, so an ad without a deep link holds "", not null.
        deepLink = json.optString("deeplink");
        alert = json.optJSONObject("alert");
        wifiStart = json.optInt("wifistart");
        JSONObject landingJson = json.optJSONObject("landing");
        // Null when the ad has no landing object.
        landing = landingJson != null ? new Landing(landingJson) : null;
        tracks = strings(json.optJSONArray("tracks"));
    }

    public static AdInfo copy(AdInfo adInfo) throws JSONException {
        // Re-parsed from text, so the copy shares no JSON objects with the original.
        return new AdInfo(new JSONObject(adInfo.jsonObject.toString()));
    }

    public String getId() {
        return id;
    }

    public JSONObject getContent() {
        return content;
    }

    /**
     * A missing array gives an empty list, never null.
     */
    private static ArrayList<String> strings(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Where a click leads: path is the URL, appPackage the app's package, browser the browser's
     * package, appName the app's name.
     */
    public static final class Target {
        public String path;
        public String appPackage;
        public String browser;
        public String appName;

        Target(JSONObject json) {
            // A missing target still yields a Target whose fields are all "".
            if (json == null) {
                json = new JSONObject();
            }
            path = json.optString("path");
            appPackage = json.optString("package");
            browser = json.optString("browser");
            appName = json.optString("appname");
        }
    }

    /**
     * How the landing page opens links: browser the browser's package, openMode the mode (2: that
     * browser), apps the apps it may download.
     */
    public static final class Landing {
        public String browser;
        public int openMode;
        public List<TrackItem> apps = new ArrayList<TrackItem>();

        Landing(JSONObject json) {
            browser = json.optString("browser");
            openMode = json.optInt("openmode");
            JSONArray appsJson = json.optJSONArray("apps");
            for (int i = 0; appsJson != null && i < appsJson.length(); i++) {
                apps.add(new TrackItem(appsJson.optJSONObject(i)));
            }
        }
    }
}
