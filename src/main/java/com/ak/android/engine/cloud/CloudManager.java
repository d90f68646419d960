/*
 * requestConfig sends at most one request at a time. Its callback stores the parsed JSON and calls
 * finish, which sets the final status and then notifies the waiting observers outside the lock, so
 * their own work, such as loading a request, runs without holding the manager.
 */
package com.ak.android.engine.cloud;

import com.ak.android.base.net.BaseRequest;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.core.CloudObserver;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the cloud config once. cloudStatus: 0 not asked, 1 asking, 2 got config, 3 failed.
 * Observers are told once the config arrives or fails, then dropped.
 */
public final class CloudManager {
    private static final CloudManager instance = new CloudManager();

    /**
     * Volatile so CloudController and CloudObserver can read it without the lock.
     */
    public volatile int cloudStatus = 0;
    /**
     * Written before finish sets cloudStatus to 2, so a reader that sees 2 also sees this config.
     */
    volatile JSONObject config;
    private final ArrayList<CloudObserver> observers = new ArrayList<CloudObserver>();

    public static CloudManager getInstance() {
        return instance;
    }

    /**
     * Observers added after finish are only told when a later request finishes.
     */
    public synchronized void addObserver(CloudObserver observer, Integer what) {
        observers.add(observer);
    }

    public synchronized void requestConfig() {
        // A request in flight is not repeated, but a finished one (status 2 or 3) is sent again.
        if (cloudStatus == 1) {
            return;
        }
        cloudStatus = 1;
        new BaseRequest() {
            @Override
            protected String getUrl() {
                return "https://adserver.example/cloud";
            }

            @Override
            protected Object parseResponse(byte[] array) {
                try {
                    return new JSONObject(new String(array, "UTF-8"));
                } catch (JSONException | UnsupportedEncodingException e) {
                    // Reports the conversion failure through BaseRequest.onError with code 40002.
                    onError(40002, "cloud config convert error", e);
                    return null;
                }
            }
        }.send(null, new BaseRequest.Callback() {
            @Override
            public void onSuccess(Object data) {
                config = (JSONObject) data;
                finish(2);
            }

            @Override
            public void onFailure(int code, String msg, Throwable cause) {
                Logger.warn("cloud config failed: " + code + " " + msg);
                finish(3);
            }
        });
    }

    private void finish(int status) {
        ArrayList<CloudObserver> waiting;
        synchronized (this) {
            cloudStatus = status;
            // Copied and cleared under the lock so each observer is told once and any added later
            // wait for the next round.
            waiting = new ArrayList<CloudObserver>(observers);
            observers.clear();
        }
        for (CloudObserver observer : waiting) {
            observer.onCloudChanged();
        }
    }
}
