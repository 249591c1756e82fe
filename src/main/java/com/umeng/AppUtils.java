/*
 * Converts screen units for the one-key login page layouts.
 */
package com.umeng;

import android.content.Context;

public class AppUtils {

    /**
     * Pixels to density-independent pixels, rounded: 48 px at density 1.5 gives 32.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer: 47 px
        // at density 2 gives 23.5 + 0.5, so 24.
        return (int) (pxValue / scale + 0.5f);
    }
}
