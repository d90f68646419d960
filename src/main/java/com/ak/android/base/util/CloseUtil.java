/*
 * Closes a Closeable quietly: null is skipped and any Throwable from close is swallowed.
 */
package com.ak.android.base.util;

import java.io.Closeable;

public final class CloseUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
