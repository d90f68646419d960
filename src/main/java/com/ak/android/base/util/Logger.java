/*
 * Writes debug, warning and error lines to logcat under the single tag AKAD.
 */
package com.ak.android.base.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "AKAD";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
