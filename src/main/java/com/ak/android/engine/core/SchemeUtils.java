/*
 * Prefix test that treats a null url as no match.
 */
package com.ak.android.engine.core;

public final class SchemeUtils {

    public static boolean matches(String url, String prefix) {
        return url != null && url.startsWith(prefix);
    }
}
