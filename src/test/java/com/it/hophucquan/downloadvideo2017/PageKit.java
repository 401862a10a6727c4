/*
 * Static helpers for browser-screen tests. They reset the DownloadManager and PrefsHelper
 * singletons and the download folder, launch an activity with string extras given in key-value
 * pairs, and reach the WebView, its WebViewClient and its "local_obj" JavaScript bridge. They also
 * poll with the main looper. showSource calls the bridge as page script would, off the main
 * thread, then runs the looper so whatever it posted runs.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.it.hophucquan.downloadvideo2017.util.PrefsHelper;
import com.quan.libdownloader.DownloadDirectory;
import com.quan.libdownloader.DownloadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Plays a page's part for the browser screens: their WebViewClient, their "local_obj" bridge, and waits. */
final class PageKit {
    private PageKit() {
    }

    /**
     * Clearing both instance fields makes the next getInstance build a new object, and the
     * download folder is set back to null as well.
     */
    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DownloadManager.class, PrefsHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DownloadDirectory.getInstance().setDownloadFolder(null);
    }

    /**
     * extras alternate key and value: launch(X, "URL", "u") puts URL=u, while an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static <T extends Activity> T launch(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    static WebViewClient client(Activity a) {
        return shadowOf(web(a)).getWebViewClient();
    }

    /**
     * The method is looked up by name and String parameter and made accessible, so the call works
     * whatever visibility the bridge gives it.
     */
    static void showSource(Activity a, String url) throws Exception {
        Object bridge = shadowOf(web(a)).getJavascriptInterface("local_obj");
        Method m = bridge.getClass().getDeclaredMethod("showSource", String.class);
        m.setAccessible(true);
        // A page's script calls the bridge on a thread of its own, not on the main thread.
        Exception[] failure = new Exception[1];
        Thread page = new Thread(() -> {
            try {
                m.invoke(bridge, url);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        page.start();
        page.join();
        if (failure[0] != null) throw failure[0];
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike DownloadTestSupport.waitFor, it runs the looper before the first check, allows 15 s
     * of wall time and throws AssertionError on timeout.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
