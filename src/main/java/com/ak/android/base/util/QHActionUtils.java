/*
 * Opens the phone dialer from the application context.
 */
package com.ak.android.base.util;

import android.content.Intent;
import android.net.Uri;

import com.ak.android.base.app.AppContext;

public final class QHActionUtils {

    /**
     * Opens the dialer on the number; true when it started.
     */
    public static boolean callPhone(String number) {
        try {
            // ACTION_DIAL only fills in the dialer and needs no call permission. NEW_TASK is
            // required because the application context is not an Activity; a RuntimeException,
            // such as having no dialer, returns false.
            AppContext.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
