/*
 * Runnable that loads the request only when request.checkCloudController() returns true, and
 * otherwise does nothing.
 */
package com.ak.android.engine.core;

final class AdLoadTask implements Runnable {
    private final AdRequest request;

    AdLoadTask(AdRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (request.checkCloudController()) {
            request.load();
        }
    }
}
