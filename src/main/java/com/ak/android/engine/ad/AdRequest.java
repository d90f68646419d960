/*
 * Fetches ad data from a fixed endpoint and turns the JSON response into an AdResponse holding
 * AdInfo objects. The base request passes raw bytes to parseResponse, which parses them; a nonzero
 * errno, a malformed body or an empty ad list goes to onError and yields null. Error codes below
 * 40000 come from the request layer and are shifted into the 31000 range, while parse errors keep
 * their codes of 40000 and above. Parsed ads are kept in one list owned by the instance.
 */
package com.ak.android.engine.ad;

import android.text.TextUtils;

import com.ak.android.base.net.BaseRequest;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.report.EventUploader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdRequest extends BaseRequest {
    /**
     * Cleared and refilled on each response whose errno is "0"; getAds and every AdResponse.ads
     * share this same list, so a later response replaces what earlier ones held.
     */
    private ArrayList ads = new ArrayList(); // 广告数据集
    /**
     * Set before errno is checked, so it also holds error responses that parsed as JSON.
     */
    JSONObject json = null; // 最近一次解析的响应数据

    @Override
    protected final Object parseResponse(byte[] array) {
        return parseAds(array);
    }

    @Override
    public final void onDataLoaded(Object object) {
        super.onDataLoaded(object);
        Logger.debug("广告数据准备完成");
    }

    public final ArrayList getAds() {
        return this.ads;
    }

    private AdResponse parseAds(byte[] array) {
        AdResponse adResponse = null;
        // Decoded with the platform's default charset.
        String jsonString = new String(array);
        try {
            this.json = new JSONObject(jsonString);
            adResponse = new AdResponse();
            adResponse.errno = json.optString("errno");
            if ("0".equals(adResponse.errno)) {
                Logger.debug("广告数据开始解析");
                this.ads.clear();
                JSONArray jsonArray = this.json.getJSONArray("ads");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adJson = jsonArray.optJSONObject(i);
                    try {
                        // A single bad ad is reported together with its JSON and skipped, so the
                        // rest of the list still loads.
                        this.ads.add(new AdInfo(adJson));
                    } catch (JSONException e) {
                        Logger.debug("单条广告数据解析异常");
                        EventUploader.newErrorReport(40007,
                                adJson.toString()).setThrowable(e).send();
                    }
                }
                adResponse.ads = this.ads;
                Logger.debug("广告数据解析完毕");
                // 无广告时报错，否则逐条检测格式
                if (adResponse.ads.isEmpty()) {
                    // This goes through this class's onError, whose branch for codes of 40000 and
                    // above leaves 40003 unchanged.
                    this.onError(40003, "ad empty", null);
                    adResponse = null;
                } else {
                    // Format problems are only reported; the ads stay in the response.
                    for (AdInfo ai : (ArrayList<AdInfo>) adResponse.ads) {
                        checkAdFormat(ai);
                    }
                }
            } else {
                String error = TextUtils.isEmpty(adResponse.errno) ? "JSONObject is not contains errno"
                        : adResponse.errno;
                this.onError(40001, error, null);
                adResponse = null;
            }
        } catch (JSONException e) {
            this.onError(40002, "ad convert error",
                    e);
            adResponse = null;
        }
        return adResponse;
    }

    private void onAdsLoaded(AdResponse object) {
        super.onDataLoaded(object);
        Logger.debug("广告数据准备完成");
    }

    @Override
    public final void onError(int code, String msg, Throwable cause) {
        if (code < 40000) {
            Logger.debug("广告数据请求异常");
            // For example, 404 becomes 31404; codes from parseAds start at 40001 and pass through
            // unchanged.
            code += 31000;
        } else {
            Logger.debug("广告数据解析异常");
        }
        super.onError(code, msg, cause);
    }

    @Override
    protected final String getUrl() {
        return "https://adserver.example/adsdk?pver=2";
    }

    @Override
    public final void onRequestStart() {
        super.onRequestStart();
        Logger.debug("广告数据开始获取");
    }

    private static void checkAdFormat(AdInfo ai) {
        if (ai != null) {
            if (ai.exposureTks.size() == 0) {
                EventUploader.newErrorReport(40005, "曝光Tk为空").withAd(ai).send();
            }
            if (ai.clickTks.size() == 0) {
                EventUploader.newErrorReport(40006, "点击Tk为空").withAd(ai).send();
            }
            // Supported action types run from -1 to 2; types 0, 1 and 2 also need a non-empty
            // target path, reported under 50004 with a message for each type.
            if (ai.actionType < -1 || ai.actionType > 2) {
                EventUploader.newErrorReport(50005, "ActionType暂不支持").withAd(ai).send();
            }
            if (ai.actionType == 1 && TextUtils.isEmpty(ai.target.path)) {
                EventUploader.newErrorReport(50004, "download path empty").withAd(ai).send();
            }
            if (ai.actionType == 0 && TextUtils.isEmpty(ai.target.path)) {
                EventUploader.newErrorReport(50004, "innerlp path empty").withAd(ai).send();
            }
            if (ai.actionType == 2 && TextUtils.isEmpty(ai.target.path)) {
                EventUploader.newErrorReport(50004, "systemlp path empty").withAd(ai).send();
            }
        }
    }
}
