package com.ak.android.base.util;

import android.os.Build;
import android.provider.Settings;

import com.ak.android.base.app.AppContext;

/**
 * A stable device fingerprint: the md5 of the build fingerprint and the Android id.
 */
public final class FingerPrintUtil {
    /**
     * Until prepare runs, generate hashes this empty source.
     */
    private static String source = "";

    public static void prepare() {
        // A null Android id is joined as the text "null".
        source = Build.FINGERPRINT + Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String generate() {
        return Md5Utils.md5(source);
    }
}
