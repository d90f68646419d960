/*
 * Process-wide entry point that holds the SDK's context, landing page view and test flag, and sets
 * the channel. setup must run first with a non-null context: it stores the application context in
 * AppContext, installs crash reporting and posts the SDK init task, and later calls do nothing.
 * The test flag is sent as "istest" with each ad request.
 */
package com.ak.android.engine.core;

import android.content.Context;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.landingpage.DefaultLandingPageView;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.cloud.CloudController;
import com.ak.android.engine.config.SdkSettings;

public class SDKProxy {

    private static volatile SDKProxy sdkProxy;

    private Context mContext;

    private boolean isTest = false;

    private ILandingPageView landingPageView;

    /**
     * Double-checked locking; the volatile field makes the new instance visible to threads that
     * skip the lock.
     */
    public static SDKProxy getSdkProxy() {
        if (sdkProxy == null) {
            synchronized (SDKProxy.class) {
                if (sdkProxy == null) {
                    sdkProxy = new SDKProxy();
                }
            }
        }
        return sdkProxy;
    }

    public void setup(Context context) {
        if (null != context && mContext == null) {
            // Storing the application context means no Activity is kept alive by this static
            // instance.
            mContext = context.getApplicationContext();
            AppContext.setContext(mContext);
            CrashHandler.install();
            AppContext.post(new SdkInitTask(this));
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setChannel(String channelId) {
        // Null or empty clears the channel; an invalid one is only logged, and the previous
        // channel stays.
        if (TextUtils.isEmpty(channelId)) {
            SdkSettings.channel = "";
        } else if (SdkSettings.isValidChannel(channelId)) {
            SdkSettings.channel = channelId;
        } else {
            Logger.debug("渠道ID不合法");
        }
    }

    public synchronized void setLandingPage(ILandingPageView landingPageView) {
        this.landingPageView = landingPageView;
    }

    public synchronized ILandingPageView getLandingPageView() {
        // A new DefaultLandingPageView is returned whenever no custom view is set or the cloud
        // disables landing pages, so the custom view is used only when both conditions hold.
        if (landingPageView == null || !CloudController.isLandingPageEnabled()) {
            return new DefaultLandingPageView(SdkSettings.getConfig().getContext());
        }
        return landingPageView;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setIsTest(boolean isTest) {
        this.isTest = isTest;
    }
}
