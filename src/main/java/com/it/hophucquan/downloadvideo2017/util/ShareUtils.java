/*
 * Sends text to another app through a system chooser titled with the app's share string.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.app.Activity;
import android.content.Intent;

import com.it.hophucquan.downloadvideo2017.R;

/**
 * Sharing helpers
 */
public class ShareUtils {

    /**
     * Shares text through a chooser of the apps that accept plain text
     */
    public static void shareApp(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in createChooser shows the picker every time, even when a default
        // plain-text handler is set.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
