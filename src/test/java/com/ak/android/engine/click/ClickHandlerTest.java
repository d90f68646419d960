/*
 * Calls ClickHandler.handleAction and handleScheme from a Robolectric activity, with ads from the
 * test server's adsdk.json or built inline, and checks where each leads: a landing page WebView
 * inside the latest dialog, an activity started for an intent made resolvable by installAppFor, an
 * alert dialog, a toast, or reports on the server. Apps are installed only where an intent must
 * resolve, so the same call can be checked first without and then with a matching app.
 */
package com.ak.android.engine.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ak.android.SdkTestCase;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.downloader.DownloadStatus;
import com.ak.android.downloader.DownloadTaskManager;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.core.SDKProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClickHandlerTest extends SdkTestCase {
    private Activity activity;
    private final ClickHandler handler = new ClickHandler();

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The landing page dialog's content frame holds the WebView as its first child.
     */
    private static WebView landingPage() {
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String sllgo(String key, String json) {
        // The payload is the JSON in Base64 without line wrapping, appended after "key=" to the
        // sllgo scheme.
        return "sllgo://" + key + "=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void eachActionTypeLeadsWhereItSays() throws Exception {
        handler.handleAction(activity, servedAd(1));
        String url = shadowOf(landingPage()).getLastLoadedUrl();
        // The ts parameter is present and the __TS__ macro no longer appears in the loaded URL.
        assertTrue(url.startsWith(server.url() + "/landing.html?ts=") && !url.contains("__TS__"));

        AdInfo other = new AdInfo(new JSONObject("{\"id\":\"o\",\"actiontype\":2,"
                + "\"target\":{\"path\":\"http://shop.example/\",\"browser\":\"com.example.browser\"}}"));
        handler.handleAction(activity, other);
        // Action type 2 whose browser package no app answers for falls back to the landing page.
        assertEquals("http://shop.example/", shadowOf(landingPage()).getLastLoadedUrl());
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/")).setPackage("com.example.browser"));
        handler.handleAction(activity, other);
        // Once that browser resolves the URL, the same call starts it instead.
        assertEquals("com.example.browser", shadowOf(app).getNextStartedActivity().getPackage());

        other.deepLink = "app://item/1";
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse(other.deepLink)));
        // A resolvable deep link is started in place of the browser and leads to a type-71 report.
        handler.handleAction(activity, other);
        assertEquals(other.deepLink, shadowOf(app).getNextStartedActivity().getDataString());
        waitForReport("type", 71);

        other.deepLink = "";
        other.actionType = 5;
        // Action type 5 with an empty deep link leads to a report with code 50005.
        handler.handleAction(activity, other);
        waitForReport("code", 50005);

        List<Integer> actions = new ArrayList<Integer>();
        handler.handleActionWithCallback(activity, servedAd(0), actions::add);
        handler.handleActionWithCallback(activity, servedAd(1), actions::add);
        // The callback receives 1 for ad 0 and 0 for ad 1 of the served file, in call order.
        assertEquals("[1, 0]", actions.toString());
    }

    @Test
    public void aDownloadAdAsksThenDownloadsThenInstalls() throws Exception {
        AdInfo ad = servedAd(0);
        handler.handleAction(activity, ad);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog's title is the app package, and its positive button starts the
        // download.
        assertEquals("com.example.game", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> DownloadStatus.getStatus(ad.target.path, ad.target.appPackage) == 3);
        assertEquals(ad.target.appPackage, DownloadTaskManager.getInstance().getTask(ad.target.path).getPackageName());

        // the task is found under the target path, whose macro the download URL filled in
        handler.handleAction(activity, ad);
        // With the download at status 3, a second click starts the installer: an APK MIME type on
        // a file as long as stubs/data/app.apk.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File("stubs/data/app.apk").length(), new File(install.getData().getPath()).length());
    }

    @Test
    public void landingPageLinksGoThroughHandleScheme() throws Exception {
        handler.handleAction(activity, servedAd(1));
        WebView page = landingPage();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An https link returns false, so the WebView loads it itself; the tel link returns true
        // and is started as an activity.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://shop.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:10086"));
        assertEquals("tel:10086", shadowOf(app).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(page, sllgo("open", "{\"url\":\"https://shop.example/?ts=__TS__\"}")));
        // An open payload loads its url with __TS__ replaced by digits.
        assertTrue(shadowOf(landingPage()).getLastLoadedUrl().matches("https://shop.example/\\?ts=\\d+"));
        // an action-type-0 ad whose deep link no app opens: the landing page opens the link's url
        assertTrue(client.shouldOverrideUrlLoading(page, sllgo("deeplink", "{\"scheme\":\"none://x\",\"url\":\"https://shop.example/deal\"}")));
        assertEquals("https://shop.example/deal", shadowOf(landingPage()).getLastLoadedUrl());
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("app://item/2")));
        assertTrue(handler.handleScheme(sllgo("deeplink", "{\"scheme\":\"app://item/2\"}")));
        assertEquals("app://item/2", shadowOf(app).getNextStartedActivity().getDataString());
        // The report is matched as raw text holding both type 71 and the landing-page-2 string.
        waitFor(() -> server.received("/report").stream()
                .anyMatch(report -> report.contains("\"type\":71") && report.contains("landing-page-2")));

        // A deeplink payload that is not JSON leads to a report with code 50003.
        handler.handleScheme(sllgo("deeplink", "not json"));
        waitForReport("code", 50003);
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")));
        assertTrue(handler.handleScheme("market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());

        // A download started from the landing page shows the download toast.
        shadowOf(page).getDownloadListener().onDownloadStart(server.url() + "/shop.apk", "", "", "", 0);
        waitFor(() -> "应用开始下载".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCustomLandingPageIsUsedWhileTheCloudAllowsIt() throws Exception {
        List<String> shown = new ArrayList<String>();
        SDKProxy.getSdkProxy().setLandingPage(new ILandingPageView() {
            @Override
            public void show(Context context, String url, WebViewClient client, DownloadListener downloads) {
                shown.add(url);
            }

            @Override
            public void dismiss() {
            }
        });
        handler.handleAction(activity, servedAd(1));
        assertEquals(1, shown.size());
        // While a custom view is set, it gets the URL once and no dialog is shown; it is set back
        // to null so later tests in this JVM get the dialog again.
        assertNull(ShadowDialog.getLatestDialog());
        SDKProxy.getSdkProxy().setLandingPage(null);
    }
}
