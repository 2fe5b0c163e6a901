/*
 * Converts between dp, sp and pixels using the system display metrics, rounding each result to the
 * nearest int by adding 0.5 before truncating.
 */
package com.obneza.news.util;

import android.content.res.Resources;

public class DensityUtil {

    public static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // For example, 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, which is truncated to 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int spToPx(float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int pxToSp(float pxValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
