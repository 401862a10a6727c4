package com.it.hophucquan.downloadvideo2017.util;

import android.util.Log;

/**
 * This class provide some simple static method for
 * logging purpose.
 */
public class Logger {

    /**
     * On by default; when false, logInfo and logError drop every message. All output uses the tag
     * "Log".
     */
    private static boolean enabled = true;

    private static boolean verbose = false;

    private static String tag = "Log";

    public static void logInfo(String info) {
        if (enabled)
            Log.i(tag, info);
    }

    public static void logError(String error) {
        if (enabled)
            Log.e(tag, error);
    }
}
