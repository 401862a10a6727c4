/*
 * Reads the screen size from the display metrics of the context's resources, and the status bar
 * height from the platform's dimension resource.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.content.Context;

/**
 * Screen size and status bar height, in px
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's status_bar_height dimension, or 0 if it has none
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when there is no such resource, so the check avoids a lookup by
        // an invalid id.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
