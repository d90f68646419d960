package com.ak.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ak.android.base.app.AppContext;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.cloud.CloudManager;
import com.ak.android.engine.core.SDKProxy;
import com.ak.android.stubs.StubAdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test class runs in a JVM of its own (surefire reuseForks=false), as the SDK in one app
 * process: the first test sets it up against the stand-in ad server on stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * The server is static, so one server serves every test of the class. Its received reports
     * build up across those tests.
     */
    protected static StubAdServer server;
    protected Application app;

    @Before
    public void setUpSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            // Port 0 takes any free port, and url() gives the address actually used.
            server = new StubAdServer(new File("stubs/data")).start(0);
        }
        // This is set on every test, before setup, so the SDK sends its requests to this server.
        System.setProperty("ak.server", server.url());
        // the host app's manifest names its channel
        Bundle metaData = new Bundle();
        metaData.putString("ak_channel", "host_channel");
        // The metadata is written before setup so it is already there when the SDK starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        SDKProxy.getSdkProxy().setup(app);
        // Robolectric gives each test a new Application; setup keeps the first one.
        AppContext.setContext(app);
        // waitFor idles the main looper, so work that setup posted runs while the test waits.
        waitFor(() -> CloudManager.getInstance().cloudStatus >= 2);
    }

    /** An app that answers the intent: the intent's package, else com.example.app. */
    protected void installAppFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // When the intent names no package, the app is com.example.app.
        info.activityInfo.packageName = intent.getPackage() != null ? intent.getPackage() : "com.example.app";
        info.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** An ad of stubs/data/adsdk.json, as the stand-in serves it. */
    protected static AdInfo servedAd(int index) throws Exception {
        String ads = new String(Files.readAllBytes(new File("stubs/data/adsdk.json").toPath()), StandardCharsets.UTF_8);
        // {{server}} is filled in so the ad URLs point at this run's server. The index counts
        // within the "ads" array.
        return new AdInfo(new JSONObject(ads.replace("{{server}}", server.url())).getJSONArray("ads").getJSONObject(index));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Work the tested code posted runs on this thread before each check. The 10 ms sleeps
            // let background threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The reports the stand-in received with this type or code. */
    protected static List<JSONObject> reports(String key, int value) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String body : server.received("/report")) {
            JSONObject report = new JSONObject(body);
            // A report without the key reads as -1, so it matches only a search for -1.
            if (report.optInt(key, -1) == value) {
                found.add(report);
            }
        }
        return found;
    }

    protected static void waitForReport(String key, int value) {
        waitFor(() -> {
            try {
                return !reports(key, value).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
