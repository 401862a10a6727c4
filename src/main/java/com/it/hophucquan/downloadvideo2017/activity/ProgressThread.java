/*
 * Runs a fake loading animation on a background thread for the activity. While the activity's
 * started flag stays true, each pass adds 5 to 7 to loadProgress, shows the truncated value on its
 * progress bar and sleeps 100 ms. The flag is cleared once the total reaches 100.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.content.Intent;

public final class ProgressThread extends Thread {
    final IntroducingActivity activity;

    ProgressThread(IntroducingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        while (activity.started) {
            // Each step adds between 5.0 and just under 7.0. Going from 0 to 100 therefore takes
            // 15 to 20 passes, about 1.5 to 2 seconds.
            activity.loadProgress = activity.loadProgress + activity.random.nextFloat() * 2.0F + 5.0F;
            activity.progressBar.setProgress((int) activity.loadProgress);

            try {
                sleep(100L);
                if (activity.loadProgress >= 100.0F) {
                    activity.started = false;
                }
            } catch (InterruptedException e) {
                if (activity.loadProgress >= 100.0F) {
                    activity.started = false;
                    new Intent(activity, SearchActivity.class);
                }
            } catch (Throwable t) {
                if (activity.loadProgress >= 100.0F) {
                    activity.started = false;
                    new Intent(activity, SearchActivity.class);
                }
            }
        }
    }
}
