/*
 * Uploads each uncaught exception as a 70000 error report, then passes it to whatever default
 * handler was set before install. install also registers a CrashReportListener with AppContext.
 */
package com.ak.android.engine.core;

import com.ak.android.base.app.AppContext;
import com.ak.android.engine.report.EventUploader;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Read while the object is being built, before the constructor replaces the default, so it
     * holds the previous handler, which may be null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public static void install() {
        // The instance is not kept here; the Thread default-handler slot holds it.
        new CrashHandler();
        AppContext.addCrashListener(new CrashReportListener());
    }

    private CrashHandler() {
        //install as the default uncaught exception handler
        if (defaultHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        EventUploader.newErrorReport(70000, "thread:" + thread.toString())
                .setThrowable(ex)
                .send();
        // With no previous handler, the exception stops here after the report.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
