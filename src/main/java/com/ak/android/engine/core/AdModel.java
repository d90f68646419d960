/*
 * Each load sends the loader's parameters as a string through an empty subclass of the ad
 * package's AdRequest. Parsed ads are appended to the inherited list, which is never cleared, so a
 * second load on one model adds to the first batch.
 */
package com.ak.android.engine.core;

import com.ak.android.base.net.BaseRequest;
import com.ak.android.engine.ad.AdDataModel;
import com.ak.android.engine.ad.AdResponse;

/**
 * Sends the loader's request parameters to the ad server and hands the parsed ads back to it.
 */
final class AdModel extends AdDataModel {
    private final AdRequest loader;

    AdModel(AdRequest loader) {
        this.loader = loader;
    }

    @Override
    public void load() {
        new com.ak.android.engine.ad.AdRequest() {
        }.send(loader.hookRequestParam().toString(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(Object data) {
                ads.addAll(((AdResponse) data).ads);
                loader.onModelSuccessLoad(AdModel.this);
            }

            @Override
            public void onFailure(int code, String msg, Throwable cause) {
                loader.onModelFailedLoad(AdModel.this, code, msg, cause);
            }
        });
    }
}
