/*
 * Converts dp to pixels, rounded; 13 dp at density 2.625 is 34.125, so 34 px.
 */
package com.tapsdk.tapad.group.utils;

import android.content.Context;

public class UIUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
