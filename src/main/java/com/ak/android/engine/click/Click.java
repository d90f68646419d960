/*
 * Starts what a click leads to and reports it through EventListener. Deep links and other browsers
 * go through open, which starts an intent only when some installed activity can handle it and
 * otherwise returns false, so the caller can try another route. The inner browser shows SDKProxy's
 * landing page and routes its links to ClickHandler.handleScheme and its downloads to
 * handleApkUrl. The landing page and the last alert are kept so that destroy can dismiss them.
 */
package com.ak.android.engine.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.engine.core.SDKProxy;

/**
 * Opens what a click leads to: a deep link, another browser, the landing page, or a dialog that
 * asks before a download. Listeners get event 1 when something opened, 3 when a download is
 * confirmed.
 */
final class Click {
    static final int EVENT_OPENED = 1;
    static final int EVENT_CONFIRMED = 3;

    private ILandingPageView landingPage;
    private AlertDialog alert;

    /**
     * Returns false for an empty scheme or when nothing handles it; the DeepLinkListener passes
     * the opened event on to the handler's listener.
     */
    boolean openDeepLink(String scheme, DeepLinkListener listener) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), listener);
    }

    boolean openOtherBrowser(String url, String browserPackage, EventListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(browserPackage)) {
            return false;
        }
        // setPackage restricts the intent to that browser, so when it is not installed the result
        // is false rather than some other app opening.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(browserPackage), listener);
    }

    private boolean open(Intent intent, EventListener listener) {
        Context context = AppContext.getContext();
        // A null result means startActivity would throw ActivityNotFoundException, so the method
        // returns false before trying.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // The context from AppContext need not be an Activity, and starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) {
            listener.onEvent(EVENT_OPENED, intent.getDataString());
        }
        return true;
    }

    void openInnerBrowser(Context context, String url, EventListener listener, final ClickHandler handler) {
        // Each call replaces landingPage, so destroy dismisses only the most recent one.
        landingPage = SDKProxy.getSdkProxy().getLandingPageView();
        landingPage.show(context, url, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // handleScheme's result decides whether the WebView skips loading the link itself.
                return handler.handleScheme(link);
            }
        }, new DownloadListener() {
            @Override
            public void onDownloadStart(String link, String userAgent, String disposition, String mimeType, long length) {
                handler.handleApkUrl(link);
            }
        });
        // EVENT_OPENED fires right after show is called, not when the page has loaded.
        if (listener != null) {
            listener.onEvent(EVENT_OPENED, url);
        }
    }

    void showDownloadConfirmAlert(Activity activity, String title, String desc, EventListener listener) {
        showAlert(new AlertDialog.Builder(activity).setTitle(title).setMessage(desc), listener);
    }

    void showSystemAlert(Activity activity, String title, EventListener listener) {
        showAlert(new AlertDialog.Builder(activity).setTitle(title), listener);
    }

    private void showAlert(AlertDialog.Builder builder, final EventListener listener) {
        // Only the positive button reports; cancelling reports nothing. listener is called without
        // a null check, so callers must pass one.
        alert = builder.setNegativeButton("取消", null)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onEvent(EVENT_CONFIRMED);
                    }
                }).show();
    }

    /**
     * The fields are not cleared afterwards, so a second call dismisses the same views again.
     */
    void destroy() {
        if (landingPage != null) {
            landingPage.dismiss();
        }
        if (alert != null) {
            alert.dismiss();
        }
    }
}
