/*
 * Registered with AppContext by CrashHandler.install, it uploads each error given to onError as a
 * 70001 report tagged with the calling thread.
 */
package com.ak.android.engine.core;

import com.ak.android.base.app.CrashListener;
import com.ak.android.engine.report.EventUploader;

final class CrashReportListener implements CrashListener {

    @Override
    public final void onError(Throwable cause) {
        EventUploader.newErrorReport(70001, "thread:" + Thread.currentThread().toString())
                .setThrowable(cause)
                .send();
    }
}
