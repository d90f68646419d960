/*
 * Supplies the SDK's identity values (names, versions, ids, tag and type) and a Context, all
 * through getters.
 */
package com.ak.android.engine.config;

import android.content.Context;

/**
 * [SDK配置] SDK配置项
 */
public interface SdkConfig {
    String getPrefsName();
    String getChannelKey();
    String getSdkName();
    String getSdkVersion();
    String getAppId();
    String getSdkTag();
    String getBridgeActivity();
    int getTypeId();
    String getCoreVersion();
    Context getContext();
}
