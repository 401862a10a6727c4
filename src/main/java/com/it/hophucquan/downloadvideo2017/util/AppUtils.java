/*
 * Opens a package's store page with an ACTION_VIEW intent, and switches from the market scheme to
 * the web page when no installed activity resolves it.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * App-related helpers
 */
public class AppUtils {

    /**
     * Opens the store page of packageName: market://details in a store app, or the Google Play web
     * page when no app handles that
     */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        // Starting an activity from a non-Activity context, such as the Application, needs
        // NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
