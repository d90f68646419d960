package com.ak.android.engine.core;

import com.ak.android.engine.cloud.CloudController;
import com.ak.android.engine.cloud.CloudManager;

/**
 * Waits for the cloud config on behalf of a request: enabled loads it, a failed request fails it
 * with 20001, a switched-off SDK with 20002.
 */
public final class CloudObserver {
    private final AdRequest request;

    CloudObserver(AdRequest request) {
        this.request = request;
    }

    /**
     * Any state other than enabled or failed counts as forbidden, including a config that arrived
     * with the SDK switched off.
     */
    public void onCloudChanged() {
        if (CloudController.isCloudEnabled()) {
            request.load();
        } else if (CloudManager.getInstance().cloudStatus == 3) {
            request.onCloudFailed();
        } else {
            request.onCloudForbidden();
        }
    }
}
