package com.it.hophucquan.downloadvideo2017.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Do operation on toast message for convenience
 */
public class ToastUtils {
    private static Toast lastToast = null;
    private static Context lastContext = null;

    /**
     * Returns a short toast, reusing the last one for the same context
     */
    @SuppressLint("ShowToast")
    public static Toast makeShortToast(Context ctx, String prompt) {
        // The cached toast is reused only for the very same context object, compared by reference.
        // Repeated calls then replace its text instead of stacking toasts.
        if (lastContext == ctx) {
            lastToast.setText(prompt);
            lastToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            lastContext = ctx;
            lastToast = Toast.makeText(ctx, prompt, Toast.LENGTH_SHORT);
        }

        return lastToast;
    }

    /**
     * Returns a long toast, reusing the last one for the same context
     */
    @SuppressLint("ShowToast")
    public static Toast makeLongToast(Context ctx, String prompt) {
        // Short and long calls share one cached toast, so for the same context this changes the
        // duration of that same object.
        if (lastContext == ctx) {
            lastToast.setText(prompt);
            lastToast.setDuration(Toast.LENGTH_LONG);
        } else {
            lastContext = ctx;
            lastToast = Toast.makeText(ctx, prompt, Toast.LENGTH_LONG);
        }

        return lastToast;
    }

    public static void showLongToast(Context ctx, String prompt) {
        makeLongToast(ctx, prompt).show();
    }

    public static void showShortToast(Context ctx, String prompt) {
        makeShortToast(ctx, prompt).show();
    }

}
