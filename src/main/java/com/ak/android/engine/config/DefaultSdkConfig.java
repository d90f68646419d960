/*
 * Supplies fixed SdkConfig values: preference file name, metadata channel key, SDK name, version,
 * app id, tag, bridge activity class and type id. The context comes from AppContext.
 */
package com.ak.android.engine.config;

import android.content.Context;

import com.ak.android.base.app.AppContext;

/**
 * [SDK配置] 默认SDK配置值
 */
public final class DefaultSdkConfig implements SdkConfig {

    @Override
    public final String getPrefsName() { return "sdk_config"; }
    @Override
    public final String getChannelKey() { return "ak_channel"; }
    @Override
    public final String getSdkName() { return "AKAD"; }
    @Override
    public final String getSdkVersion() { return "4.0"; }
    @Override
    public final String getAppId() { return "3037"; }
    @Override
    public final String getSdkTag() { return "sllak"; }
    @Override
    public final String getBridgeActivity() { return "com.ak.android.bridge.AKActivity"; }
    @Override
    public final int getTypeId() { return 5; }
    /**
     * Returns getSdkVersion, so the core and SDK versions are equal.
     */
    @Override
    public final String getCoreVersion() { return getSdkVersion(); }
    @Override
    public final Context getContext() { return AppContext.getContext(); }
}
