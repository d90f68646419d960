/*
 * Shows a landing page as a JavaScript-enabled WebView filling a full-screen dialog. Links go to
 * the given WebViewClient and downloads to the given DownloadListener.
 */
package com.ak.android.base.landingpage;

import android.app.Dialog;
import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The landing page: a WebView in a full-screen dialog.
 */
public final class DefaultLandingPageView implements ILandingPageView {
    /**
     * Created once in the constructor and reused by every show call.
     */
    private final WebView webView;
    private Dialog dialog;

    public DefaultLandingPageView(Context context) {
        webView = new WebView(context);
    }

    @Override
    public void show(Context context, String url, WebViewClient client, DownloadListener downloads) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        webView.setDownloadListener(downloads);
        // Each show builds a new dialog; only the latest one is kept for dismiss.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.show();
        // The URL is loaded after the client and download listener are set, so the first
        // navigation already reaches them.
        webView.loadUrl(url);
    }

    @Override
    public void dismiss() {
        // Before any show there is no dialog, so dismiss does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
