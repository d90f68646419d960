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
    public String h;
    /** download alert, with "desc" */
    public JSONObject k;
    /** 1: on Wi-Fi the download starts without asking */
    public int F;
    public Landing E;
    /** tracking URLs */
    public List<String> v;

    public AdInfo(JSONObject json) throws JSONException {
        jsonObject = json;
        id = json.getString("id");
        content = json.optJSONObject("content");
        if (content == null) {
            content = new JSONObject();
        }
        exposureTks = strings(json.optJSONArray("exposuretks"));
        clickTks = strings(json.optJSONArray("clicktks"));
        actionType = json.optInt("actiontype", -1);
        target = new Target(json.optJSONObject("target"));
        h = json.optString("deeplink");
        k = json.optJSONObject("alert");
        F = json.optInt("wifistart");
        JSONObject landing = json.optJSONObject("landing");
        E = landing != null ? new Landing(landing) : null;
        v = strings(json.optJSONArray("tracks"));
    }

    public static AdInfo copy(AdInfo adInfo) throws JSONException {
        return new AdInfo(new JSONObject(adInfo.jsonObject.toString()));
    }

    public String getId() {
        return id;
    }

    public JSONObject getContent() {
        return content;
    }

    private static ArrayList<String> strings(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Where a click leads: path is the URL, f the app's package, g the browser's package, h the
     * app's name.
     */
    public static final class Target {
        public String path;
        public String f;
        public String g;
        public String h;

        Target(JSONObject json) {
            if (json == null) {
                json = new JSONObject();
            }
            path = json.optString("path");
            f = json.optString("package");
            g = json.optString("browser");
            h = json.optString("appname");
        }
    }

    /**
     * How the landing page opens links: c the browser's package, d the mode (2: that browser), e
     * the apps it may download.
     */
    public static final class Landing {
        public String c;
        public int d;
        public List<TrackItem> e = new ArrayList<TrackItem>();

        Landing(JSONObject json) {
            c = json.optString("browser");
            d = json.optInt("openmode");
            JSONArray apps = json.optJSONArray("apps");
            for (int i = 0; apps != null && i < apps.length(); i++) {
                e.add(new TrackItem(apps.optJSONObject(i)));
            }
        }
    }
}
