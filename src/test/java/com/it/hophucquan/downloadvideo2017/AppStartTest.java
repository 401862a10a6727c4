/*
 * Starts the launcher activity from the package's launch intent, checks the splash text, waits
 * past the splash delay, then checks the browser screen that the splash started. texts flattens a
 * view tree into bracketed strings, so the assertions match visible text without needing view ids.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.activity.IntroducingActivity;
import com.it.hophucquan.downloadvideo2017.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, and README's start command: the launcher's splash, then the browser after five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensTheBrowserAfterFiveSeconds() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroducingActivity splash = Robolectric.buildActivity(IntroducingActivity.class, launch).setup().get();
        // Printing puts what each screen displayed into the run's output.
        System.out.println("Screen: " + splash.getClass().getSimpleName() + " " + texts(splash.getWindow().getDecorView()));
        assertTrue(texts(splash.getWindow().getDecorView()).contains("Version: 1.0"));

        // The splash delay is measured in real time, so the test really sleeps. 5500 ms leaves
        // half a second beyond five seconds, and idle then runs the tasks posted to the main
        // looper.
        Thread.sleep(5500);
        shadowOf(splash.getMainLooper()).idle();
        // loadProgress is a field of the splash; a positive value shows it advanced during the
        // wait.
        assertTrue(splash.loadProgress > 0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building the browser from the captured intent gives it the same extras the splash sent.
        ActivityController<SearchActivity> browser = Robolectric.buildActivity(SearchActivity.class, next).setup();
        View root = browser.get().getWindow().getDecorView();
        String shown = texts(root);
        System.out.println("Screen: " + browser.get().getClass().getSimpleName() + " " + shown);
        assertTrue(shown.contains("https://www.google.com/"));
    }

    /**
     * Walks the tree depth-first in child order. Each visible TextView with text adds "[text] ",
     * so a title "A" above a button "B" gives "[A] [B] ". Hidden views, views under a hidden
     * parent and empty texts add nothing.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
