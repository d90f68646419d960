package com.ak.android.base.landingpage;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

/**
 * A landing page: shows the URL, hands each link it is asked to follow to the client and each
 * download to the download listener. SDKProxy.setLandingPage sets a custom one.
 */
public interface ILandingPageView {
    /**
     * An implementation must hand the client and listener to its page. Otherwise the SDK never
     * sees the links or downloads.
     */
    void show(Context context, String url, WebViewClient client, DownloadListener downloads);

    void dismiss();
}
