/*
 * Converts sizes using the current resources' display metrics. Each result adds 0.5 before the int
 * cast, so positive values round halves up.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.content.Context;

/**
 * Converts between dp, sp and px, rounded to the nearest int
 */
public class DensityUtils {

    /**
     * dp to px, by the screen density
     */
    public static int dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // E.g. 10 dp at density 2.75 gives 27.5, plus 0.5 is 28.0, so 28 px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * sp to px, by the scaled (font) density
     */
    public static int spToPx(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }

    /**
     * px to sp, by the scaled (font) density
     */
    public static int pxToSp(Context context, float pxValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // E.g. 45 px at scaledDensity 2 gives 22.5, plus 0.5 is 23.0, so 23 sp.
        return (int) (pxValue / scaledDensity + 0.5f);
    }
}
