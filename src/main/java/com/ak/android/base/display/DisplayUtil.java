/*
 * Converts dp to pixels by the display density, rounded: 10 dp at 1.5 gives 15 px.
 */
package com.ak.android.base.display;

import com.ak.android.base.app.AppContext;

public final class DisplayUtil {

    public static int dpToPx(int dp) {
        return Math.round(dp * AppContext.getContext().getResources().getDisplayMetrics().density);
    }
}
