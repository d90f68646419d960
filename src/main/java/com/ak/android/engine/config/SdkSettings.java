/*
 * Holds process-wide SDK settings in static fields, backed by SharedPreferences named by the
 * SdkConfig passed to init. init must run first, because every preferences helper and loadChannel
 * dereference config. The SDK version and fingerprint are read once and then cached in memory. The
 * channel comes from the public channel field or from app metadata loaded by loadChannel.
 */
package com.ak.android.engine.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.FingerPrintUtil;
import com.ak.android.base.util.Logger;
import com.ak.android.base.util.SystemInstaller;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SdkSettings {
    private static SdkConfig config;
    /**
     * Channel from app metadata set by loadChannel; getChannel uses it only when channel is empty.
     */
    private static String channelCache = "";
    public static String channel = "";
    public static String sdkVersion = "";
    public static boolean enabled = true;
    public static String sdkName = "AKAD";
    /**
     * null means not loaded yet; an empty string means generation failed and is not retried in
     * this process.
     */
    private static String fingerPrint = null;
    public static String providerAuthority = "";

    private static final String KEY_CORE_SWITCH = "default_core_switch";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_META_CHANNEL = "meta_channel";
    private static final String KEY_FINGER_PRINT = "finger_print";
    private static final String KEY_SDK_VERSION = "sdkv";
    private static final String PROVIDER_CLASS = "com.ak.android.provider.AKProvider";
    private static final String PROVIDER_SUFFIX = ".akadsdkprovider";

    private static SharedPreferences getPrefs() {
        return AppContext.getSharedPrefs(config.getPrefsName());
    }

    private static String getStoredSdkVersion() {
        return getPrefs().getString(KEY_SDK_VERSION, config.getSdkVersion());
    }

    public static void setCoreSwitch(boolean enabled) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(KEY_CORE_SWITCH, enabled);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static boolean isUploadDue() {
        SharedPreferences prefs = getPrefs();
        long lastTime = prefs.getLong(KEY_LAST_UPLOAD_TIME, 0L);
        // True once 86400000 ms, which is 24 hours, have passed since markUploaded. With no stored
        // time, the default of 0 makes it true.
        return System.currentTimeMillis() - lastTime >= 86400000L;
    }

    public static void markUploaded() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(KEY_LAST_UPLOAD_TIME, System.currentTimeMillis());
        editor.commit();
    }

    public static void loadChannel() {
        String channelId = SystemInstaller.getMetaData(AppContext.getContext(), config.getChannelKey());
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        if (isValidChannel(channelId)) {
            channelCache = channelId;
        } else {
            Logger.warn("渠道ID不合法");
        }
    }

    public static boolean isValidChannel(String value) {
        // The lookahead needs at least one letter or underscore, and the class allows 1 to 32
        // letters, digits or underscores, with matches covering the whole string. So ch_01 passes,
        // 12345 fails for lack of a letter, and 33 characters fail.
        Pattern pattern = Pattern.compile("(?=.*[a-zA-Z_])[a-zA-Z0-9_]{1,32}$");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static String getChannel() {
        // The public channel field overrides the metadata value.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }
        return "";
    }

    public static String getSdkVersion() {
        if (TextUtils.isEmpty(sdkVersion)) {
            SharedPreferences prefs = getPrefs();
            // A stored sdkv value overrides the config version, and the result is cached so
            // preferences are read only once.
            sdkVersion = prefs.getString(KEY_SDK_VERSION, config.getSdkVersion());
        }
        return sdkVersion;
    }

    public static String getFingerPrint() {
        if (fingerPrint == null) {
            SharedPreferences prefs = getPrefs();
            String stored = prefs.getString(KEY_FINGER_PRINT, "");
            if (!TextUtils.isEmpty(stored)) {
                fingerPrint = stored;
            } else {
                // With nothing stored, a fingerprint is generated and saved so later runs reuse
                // it.
                FingerPrintUtil.prepare();
                String generated = FingerPrintUtil.generate();
                if (!TextUtils.isEmpty(generated)) {
                    fingerPrint = generated;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(KEY_FINGER_PRINT, fingerPrint);
                    editor.commit();
                } else {
                    fingerPrint = "";
                }
            }
        }
        return fingerPrint;
    }

    public static void init(SdkConfig cfg) {
        // Only the first non-null config is kept, and later calls are ignored.
        if (config == null && cfg != null) {
            config = cfg;
            sdkName = cfg.getSdkName();
        }
    }

    public static void initProvider() {
        // Looked up only while empty. If it is still empty afterwards, an error is logged and the
        // authority stays empty.
        if (TextUtils.isEmpty(providerAuthority)) {
            providerAuthority = SystemInstaller.findProviderAuthority(PROVIDER_CLASS, PROVIDER_SUFFIX);
        }
        if (TextUtils.isEmpty(providerAuthority)) {
            Logger.error("未正确配置AKProvider");
        }
    }

    public static SdkConfig getConfig() {
        return config;
    }
}
