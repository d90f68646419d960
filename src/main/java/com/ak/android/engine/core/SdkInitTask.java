package com.ak.android.engine.core;

import com.ak.android.engine.cloud.CloudManager;
import com.ak.android.engine.config.DefaultSdkConfig;
import com.ak.android.engine.config.SdkSettings;

/**
 * Posted by SDKProxy.setup: initialises the settings, reads the channel, checks the provider and
 * asks the cloud for its config.
 */
final class SdkInitTask implements Runnable {
    SdkInitTask(SDKProxy proxy) {
    }

    @Override
    public void run() {
        // Settings come first because loading the channel and checking the provider read them; the
        // cloud request goes out last.
        SdkSettings.init(new DefaultSdkConfig());
        SdkSettings.loadChannel();
        SdkSettings.initProvider();
        CloudManager.getInstance().requestConfig();
    }
}
