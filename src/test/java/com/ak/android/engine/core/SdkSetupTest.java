/*
 * Checks the SDK state set up by the shared test base (the default config, the host app's channel,
 * the cloud status and the installed CrashHandler), then channel overrides, crash reporting and
 * the fields that reports carry. The static block installs a host handler so that the crash test
 * can check the SDK reports each uncaught exception and still passes it on. Reports are found by
 * one field with waitForReport() and reports() and then checked for their values.
 */
package com.ak.android.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ak.android.SdkTestCase;
import com.ak.android.base.app.AppContext;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.cloud.CloudManager;
import com.ak.android.engine.config.DefaultSdkConfig;
import com.ak.android.engine.config.SdkSettings;
import com.ak.android.engine.report.EventUploader;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class SdkSetupTest extends SdkTestCase {
    /** The host app's own crash handler, there before the SDK is set up. */
    private static final AtomicReference<Throwable> hostHandlerSaw = new AtomicReference<Throwable>();

    static {
        // Keeps only the last throwable it receives; the crash test expects the very exception
        // thrown on its own thread to arrive here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> hostHandlerSaw.set(e));
    }

    @Test
    public void setupInitialisesTheSdkFromTheHostApp() {
        assertTrue(SdkSettings.getConfig() instanceof DefaultSdkConfig);
        assertEquals("host_channel", SdkSettings.getChannel());
        assertEquals(2, CloudManager.getInstance().cloudStatus);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // setChannel is expected to accept my_channel_2 and to ignore a value with non-ASCII
        // characters, a space and '!', keeping the previous channel; an empty string resets it to
        // the host app's host_channel.
        SDKProxy.getSdkProxy().setChannel("my_channel_2");
        assertEquals("my_channel_2", SdkSettings.getChannel());
        SDKProxy.getSdkProxy().setChannel("渠道 1!");
        assertEquals("my_channel_2", SdkSettings.getChannel());
        SDKProxy.getSdkProxy().setChannel("");
        assertEquals("host_channel", SdkSettings.getChannel());
    }

    @Test
    public void crashesAreReportedAndHandedOn() throws Exception {
        RuntimeException boom = new IllegalStateException("boom");
        Thread thread = new Thread(() -> {
            throw boom;
        });
        thread.start();
        // join() returns only after the thread's uncaught-exception handling has run, so
        // hostHandlerSaw is already set when it is checked.
        thread.join();
        assertSame(boom, hostHandlerSaw.get());
        // A thread crash is expected to be reported with code 70000 and a stack holding its
        // message; an exception from a task passed to AppContext.post uses 70001.
        waitForReport("code", 70000);
        assertTrue(reports("code", 70000).get(0).getString("stack").contains("boom"));

        AppContext.post(() -> {
            throw new IllegalArgumentException("posted task failed");
        });
        waitForReport("code", 70001);
        assertTrue(reports("code", 70001).get(0).getString("stack").contains("posted task failed"));
    }

    @Test
    public void reportsCarryTheirValuesAndTheBaseParams() throws Exception {
        AdInfo ad = new AdInfo(new JSONObject("{\"id\":\"ad-9\"}"));
        // The event time, passed as the long 1234, is expected back as the string "1234", together
        // with the ad id, the task id and the base parameters sdkv and apppkg.
        EventUploader.newEventReport(43, 1234L).withAd(ad).withTaskId(7).send();
        EventUploader.newErrorReport(31001, "JsonMap").setThrowable(new Exception("why")).send();
        waitForReport("type", 43);
        waitForReport("code", 31001);

        JSONObject event = reports("type", 43).get(0);
        assertEquals("1234", event.getString("time"));
        assertEquals("ad-9", event.getString("adid"));
        assertEquals(7, event.getInt("taskid"));
        assertEquals("4.0", event.getString("sdkv"));
        assertEquals(app.getPackageName(), event.getString("apppkg"));
        JSONObject error = reports("code", 31001).get(0);
        assertEquals("JsonMap", error.getString("msg"));
        assertTrue(error.getString("stack").contains("why"));
    }
}
