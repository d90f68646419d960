/*
 * Builds and runs one ad request for a list of ad spaces and hands the outcome to a DataCallBack.
 * loadAds posts an AdLoadTask, onCreateModel supplies an AdModel bound to this request, and
 * hookRequestParam gathers the device, app, location, keyword and extra fields sent with it. A
 * loaded model goes to the subclass's onAdLoadSuccess; a non-empty list reaches onSuccess, and an
 * empty one reaches onFailure with 40003. checkCloudController gates loading on the cloud state,
 * and the other failure paths go through onDataLoadFailed, which uploads an error report before
 * notifying. destroy sets isCanceled, after which results are only logged.
 */
package com.ak.android.engine.core;

import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.device.DeviceInfo;
import com.ak.android.base.model.BaseModel;
import com.ak.android.base.location.LocationInfo;
import com.ak.android.base.util.Logger;
import com.ak.android.base.util.Md5Utils;
import com.ak.android.engine.cloud.CloudController;
import com.ak.android.engine.cloud.CloudManager;
import com.ak.android.engine.ad.AdDataModel;
import com.ak.android.engine.ad.RequestParams;
import com.ak.android.engine.config.SdkSettings;
import com.ak.android.engine.report.EventUploader;
import com.ak.android.engine.space.AdSpaceParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdRequest extends ModelLoader {

    /**
     * Request types; the chosen value is sent unchanged as "reqtype", and the three-argument
     * constructor defaults to REQ_TYPE_ONLINE.
     */
    public static final int REQ_TYPE_ALL        = 0;
    public static final int REQ_TYPE_OFFLINE    = 1;
    public static final int REQ_TYPE_ONLINE     = 2;

    /**
     * Set by destroy; once true, success and failure results are logged instead of delivered.
     */
    protected boolean isCanceled = false;

    private int adType;
    private int reqType;
    /**
     * Each element is an Object[] that AdSpaceParams turns into one entry of the "spaces" array.
     */
    private ArrayList adSpaceList;
    private DataCallBack dataCallBack;

    /**
     * Joined with "_" into "utag"; null leaves that field out of the request.
     */
    private HashSet keyWords;
    private HashMap extras;

    /**
     * More than 20 keywords drops "utag" entirely; each keyword that remains must be at most 32
     * UTF-8 bytes after whitespace removal.
     */
    private final int MAX_KEYWORDS_COUNT    = 20;
    private final int MAX_KEYWORD_LENGTH    = 32;

    /**
     * Extras follow the same rules: more than 20 entries omits "extra", and each key and value
     * must be at most 32 UTF-8 bytes after whitespace removal.
     */
    private final int MAX_EXTRA_COUNT       = 20;
    private final int MAX_EXTRA_LENGTH      = 32;

    /**
     * Cache for getUid; empty means it has not been computed yet or the last attempt threw.
     */
    private String uid = "";

    /**
     * Turns a loaded model into the list given to onSuccess; it must not return null, because its
     * size is read directly.
     */
    protected abstract ArrayList onAdLoadSuccess(AdDataModel model);

    public AdRequest(int reqType, int adType, ArrayList adSpaceList, DataCallBack dataCallBack) {
        this.reqType = reqType;
        this.adType = adType;
        this.dataCallBack = dataCallBack;
        this.adSpaceList = adSpaceList;
    }

    public AdRequest(int adType, ArrayList adSpaceList, DataCallBack dataCallBack) {
        this(REQ_TYPE_ONLINE, adType, adSpaceList, dataCallBack);
    }

    /**
     * The load runs from the posted task, not in the calling thread.
     */
    public void loadAds() {
        AppContext.post(new AdLoadTask(this));
    }

    public void setKeyWords(HashSet keyWords) {
        this.keyWords = keyWords;
    }

    public void setExtras(HashMap extras) {
        this.extras = extras;
    }

    /**
     * Later results only reach the log, and failures still upload their error report through
     * onDataLoadFailed.
     */
    public void destroy() {
        isCanceled = true;
        dataCallBack = null;
    }

    /**
     * Returns true only when the cloud is enabled, so the caller may proceed. Otherwise it returns
     * false and, by status, registers a CloudObserver (1), registers one and also calls
     * requestConfig (0 or 3), or fails the request at once with 20002 (any other value). The
     * status checks and registration run while holding the CloudManager instance's monitor.
     */
    final boolean checkCloudController() {
        if (!CloudController.isCloudEnabled()) {
            synchronized (CloudManager.getInstance()) {
                if (CloudManager.getInstance().cloudStatus == 1) {
                    addObserverToObservable();
                } else if (CloudManager.getInstance().cloudStatus == 3
                        || CloudManager.getInstance().cloudStatus == 0) {
                    addObserverToObservable();
                    CloudManager.getInstance().requestConfig();
                } else {
                    onCloudForbidden();
                }
                return false;
            }
        }
        return true;
    }

    private void addObserverToObservable() {
        // A new observer is created on each call, so repeated checks register one observer per
        // call.
        CloudObserver observer = new CloudObserver(this);
        CloudManager.getInstance().addObserver(observer, 1);
    }

    // 加载成功
    @Override
    public void onModelSuccessLoad(BaseModel model) {
        // Subclass parsing is skipped after destroy; with no callback, the parsed list is
        // discarded.
        if (!isCanceled) {
            ArrayList result = onAdLoadSuccess((AdDataModel) model);
            if (dataCallBack != null) {
                if (result.size() != 0) {
                    dataCallBack.onSuccess(result);
                } else {
                    // An empty list is reported as a failure but, unlike the other failures,
                    // uploads no error report.
                    dataCallBack.onFailure(40003, "ad empty");
                }
            }
        } else {
            Logger.debug("Ad Load success as destroy has been called");
        }
    }

    // 加载失败
    @Override
    public void onModelFailedLoad(BaseModel model, int type, String error, Throwable cause) {
        // The loader's own type, message and cause pass through unchanged to the report and
        // callback.
        onDataLoadFailed(type, error, cause);
    }

    // 创建加载Model
    @Override
    public BaseModel onCreateModel(Object... params) {
        // A new model on each call, bound to this request.
        return new AdModel(this);
    }

    // 创建请求参数
    protected RequestParams hookRequestParam() {
        // Device, location and time values are read afresh on each call. lon and lat go through
        // Double.parseDouble, so a non-numeric value throws NumberFormatException and no
        // parameters are returned.
        RequestParams requestParams = new RequestParams(true);

        //pver
        requestParams.put("pver", 2);

        //SDKVersion
        requestParams.put("sdkv", SdkSettings.getSdkVersion());
        requestParams.put("sdkcorev", SdkSettings.getConfig().getCoreVersion());
        requestParams.put("channelid", 5);

        //systemType
        requestParams.put("os", 1);
        //systemVersion
        requestParams.put("osv", DeviceInfo.getOsVersion());
        //systemVersion_int
        requestParams.put("osvint", DeviceInfo.getOsVersionInt());

        //imei
        requestParams.put("imei", DeviceInfo.getImei());
        //imsi
        requestParams.put("imsi", DeviceInfo.getImsi());
        //androidId
        requestParams.put("androidid", DeviceInfo.getAndroidId());
        //mac
        requestParams.put("mac", DeviceInfo.getMac());
        //model
        requestParams.put("model", DeviceInfo.getModel());
        //screenWidth
        requestParams.put("sw", DeviceInfo.getScreenWidth());
        //screenHeight
        requestParams.put("sh", DeviceInfo.getScreenHeight());
        //dip
        requestParams.put("dip", DeviceInfo.getDensity());
        //brand
        requestParams.put("brand", String.valueOf(DeviceInfo.getBrand()));
        //serialId
        requestParams.put("serialid", String.valueOf(DeviceInfo.getSerialId()));
        //M2Id
        requestParams.put("m2id", DeviceInfo.getM2id());
        //fingerPrint
        requestParams.put("fp", SdkSettings.getFingerPrint());
        //lon
        requestParams.put("lon", Double.parseDouble(LocationInfo.getInstance().getLongitude()));
        //lat
        requestParams.put("lat", Double.parseDouble(LocationInfo.getInstance().getLatitude()));
        //carrier
        requestParams.put("carrier", DeviceInfo.getCarrier());
        //soId
        requestParams.put("so", DeviceInfo.getScreenOrientation());
        //networkType
        requestParams.put("net", DeviceInfo.getNetworkType());
        //time
        requestParams.put("time", String.valueOf(System.currentTimeMillis()));
        //bssid
        requestParams.put("bssid", DeviceInfo.getBssid());
        //jb
        requestParams.put("jb", DeviceInfo.getJailbreak());

        //appVersion
        requestParams.put("appv", DeviceInfo.getAppVersionName(AppContext.getContext().getPackageName()));
        //appVersion_int
        requestParams.put("appvint", DeviceInfo.getAppVersionCode(AppContext.getContext().getPackageName()));
        //appName
        requestParams.put("appname", DeviceInfo.getAppName(AppContext.getContext().getPackageName()));
        //appPkg
        requestParams.put("apppkg", AppContext.getContext().getPackageName());

        //渠道号
        String channelId = SdkSettings.getChannel();
        // A null or empty channel leaves "appchannel" out instead of sending it blank.
        if (!TextUtils.isEmpty(channelId)) {
            requestParams.put("appchannel", channelId);
        }

        // AdType
        requestParams.put("adtype", adType);

        // is test
        requestParams.put("istest", SDKProxy.getSdkProxy().isTest() ? 1 : 0);

        // uid
        requestParams.put("uid", getUid());

        //adSpace
        // adSpaceList must be non-null and every element an Object[], or this loop throws.
        JSONArray param = new JSONArray();
        for (int i = 0; i < adSpaceList.size(); i++) {
            param.put(new AdSpaceParams((Object[]) adSpaceList.get(i)).toJson());
        }
        requestParams.put("spaces", param);

        // KeyWord （遍历拼接keyword）
        if(keyWords != null) {
            // Over the limit, the whole set is dropped rather than trimmed; exactly 20 keywords
            // still pass.
            if (keyWords.size() <= MAX_KEYWORDS_COUNT) {
                // For example, {"sports", "new s"} gives "sports_news" or "news_sports", since
                // HashSet order is unspecified.
                requestParams.put("utag", filtrateKeyWords("_", keyWords));
            } else {
                Logger.warn("utag数量超过限制！");
            }
        }

        // Extra (遍历拼接Extra)
        if(extras != null) {
            // The count is checked on the raw map, before any entry is filtered out.
            if (extras.size() <= MAX_EXTRA_COUNT) {
                requestParams.put("extra", filtrateExtras(extras));
            } else {
                Logger.warn("extra数量超过限制！");
            }
        }

        requestParams.put("reqtype", reqType);

        return requestParams;
    }

    /**
     * Always false here; subclasses can override it.
     */
    protected boolean isLoaderDataOutDated() {
        return false;
    }

    /**
     * Ends the request with error 20001 when the cloud step fails.
     */
    final void onCloudFailed() {
        onDataLoadFailed(20001, "no ad", null);
    }

    /**
     * Ends the request with error 20002; checkCloudController uses it for statuses it does not
     * wait on.
     */
    final void onCloudForbidden() {
        onDataLoadFailed(20002, "no ad", null);
    }

    /**
     * The error report is uploaded first and even after destroy; only the callback is suppressed
     * once canceled.
     */
    protected void onDataLoadFailed(int type, String error, Throwable cause) {
        EventUploader.newErrorReport(type, error)
                .setThrowable(cause)
                .send();
        if (!isCanceled) {
            if (dataCallBack != null) {
                dataCallBack.onFailure(type, error);
            }
        } else {
            Logger.debug("Ad failed as destroy has been called");
        }
    }

    //拼接keyword
    private String filtrateKeyWords(CharSequence delimiter, HashSet keywords) {
        // Keywords that are empty after whitespace removal or longer than 32 UTF-8 bytes are
        // logged and skipped, and the rest are joined with no leading delimiter. For example, {"a
        // b", "\t", "x"} yields "ab_x" (in set order), while 11 CJK characters take 33 bytes and
        // are dropped.
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // Elements must be Strings; any other element throws ClassCastException when assigned to
        // tag.
        for(String tag : (HashSet<String>)keywords) {
            String filterTag = replace(tag);
            if(!filterTag.isEmpty()) {
                try {
                    // The limit is counted in encoded bytes, not characters.
                    if(filterTag.getBytes("UTF-8").length <= MAX_KEYWORD_LENGTH) {
                        if(first) {
                            first = false;
                        } else {
                            sb.append(delimiter);
                        }
                        sb.append(filterTag);
                        Logger.debug("utag \"" + tag + "\" 校验通过");
                    } else {
                        Logger.warn("utag \"" + tag + "\" 长度超过限制，被过滤");
                    }
                } catch (UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so this branch is not
                    // expected to run.
                    Logger.warn( "UnsupportedEncodingException: utag \"" + tag + "\" 格式错误，被过滤");
                }
            } else {
                Logger.warn("utag \"" + tag + "\" 格式错误，被过滤");
            }
        }

        return sb.toString();
    }

    //拼接extra
    private JSONObject filtrateExtras(HashMap extras) {
        RequestParams rp = new RequestParams(true);

        for(Iterator it = extras.entrySet().iterator(); it.hasNext();) {
            // Keys and values must be Strings, or passing them to filtrateExtra throws
            // ClassCastException.
            Map.Entry<String,String> entry = ((Map.Entry<String, String>)it.next());
            String key = filtrateExtra(entry.getKey());
            String value = filtrateExtra(entry.getValue());

            // A pair is dropped if either side filters to empty; for example, "k" mapped to " " is
            // skipped.
            if(!key.isEmpty() && !value.isEmpty()) {
                rp.put(key, value);
                Logger.debug("extra \"" + key + ":" + value + "\" 校验通过");
            }
        }

        return rp.toJsonObject();
    }

    /**
     * Returns the whitespace-stripped text, or "" if that is empty or longer than 32 UTF-8 bytes;
     * "" tells filtrateExtras to drop the pair.
     */
    private String filtrateExtra(String extras) {
        String result = "";

        //1 去除空格与转义字符
        result = replace(extras);

        if (!result.isEmpty()) {
            //2 检查长度 extra<=32个utf-8编码字节
            try {
                if (result.getBytes("UTF-8").length > MAX_EXTRA_LENGTH) {
                    Logger.warn("包含 \"" + extras + "\" 的extra长度超过限制，被过滤");
                    result = "";
                }
            } catch (UnsupportedEncodingException e) {
                Logger.warn("UnsupportedEncodingException: 包含 \"" + extras + "\" 的extra格式错误，被过滤");
                result = "";
            }
        } else {
            Logger.warn("包含 \"" + extras + "\" 的extra格式错误，被过滤");
            result = "";
        }

        return result;
    }

    /**
     * Removes every whitespace character and turns null into "", so " a\tb\n" becomes "ab". The \s
     * alternative already covers tab, CR and LF, and its empty matches remove nothing.
     */
    private String replace(String s) {
        String res = "";
        if(s != null) {
            Pattern pa = Pattern.compile("\\s*|\t|\r|\n");
            Matcher ma = pa.matcher(s);
            res = ma.replaceAll("");
        }
        return res;
    }

    /**
     * Computed once as the MD5 of the IMEI, package name and context hashCode, then cached. An
     * exception leaves uid empty, so this call returns "" and the next call tries again.
     */
    protected String getUid() {
        if (TextUtils.isEmpty(uid)) {
            try {
                uid = Md5Utils.md5(DeviceInfo.getImei() + AppContext.getContext().getApplicationInfo().packageName + AppContext.getContext().hashCode());
            } catch (Exception ignored) {

            }
        }
        return uid;
    }
}
