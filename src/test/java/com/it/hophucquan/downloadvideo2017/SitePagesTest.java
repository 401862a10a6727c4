/*
 * Tests the two web-page activities through PageKit helpers. These launch an activity with extras,
 * reach its WebView and WebViewClient, and call showSource on its JavaScript bridge as a page
 * script would. Pages and video files come from a TestServer that each test starts fresh and
 * tearDown stops, and PageKit.resetSingletons runs before each test. The client callbacks are
 * called by hand in the order a real page load would make them.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.activity.GetVideoActivity;
import com.it.hophucquan.downloadvideo2017.activity.SearchActivity;
import com.it.hophucquan.downloadvideo2017.activity.WebViewSnaptubeActivity;
import com.it.hophucquan.downloadvideo2017.dialog.SnaptubeDialog;
import com.it.hophucquan.downloadvideo2017.dialog.TipsDialog;
import com.quan.libdownloader.DownloadManager;
import com.quan.libdownloader.model.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static com.it.hophucquan.downloadvideo2017.PageKit.client;
import static com.it.hophucquan.downloadvideo2017.PageKit.launch;
import static com.it.hophucquan.downloadvideo2017.PageKit.showSource;
import static com.it.hophucquan.downloadvideo2017.PageKit.waitFor;
import static com.it.hophucquan.downloadvideo2017.PageKit.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 (WebViewSnaptubeActivity) and 18 (GetVideoActivity). */
@RunWith(RobolectricTestRunner.class)
public class SitePagesTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        PageKit.resetSingletons();
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 17: the script is injected into each page; the reported config lists each format with its size; Download queues one. */
    @Test
    public void reportedConfigOffersFormatsAndQueuesOne() throws Exception {
        // An empty body is enough here, because this URL is only passed to the client callbacks.
        String page = server.serve("/page", new byte[0]);
        WebViewSnaptubeActivity a = launch(WebViewSnaptubeActivity.class, "URL", page, "WEBSITE", "Clips");
        client(a).onPageFinished(web(a), page);
        // The injected script is loaded as a javascript: URL, so getLastLoadedUrl shows it. The
        // same check after a second page start and finish confirms it is injected for every page,
        // not just the first.
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().contains("window.local_obj.showSource(url)"));
        web(a).loadUrl(page + "?next");
        client(a).onPageStarted(web(a), page + "?next", null);
        client(a).onPageFinished(web(a), page + "?next");
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().contains("window.local_obj.showSource(url)"));
        String low = server.serve("/360.mp4", TestServer.bytes(20000));
        String high = server.serve("/720.mp4", TestServer.bytes(40000));
        // A config in the shape the activity parses: title shows as the site, owner.name as the
        // file name, and each formats item gives a quality and a URL. Each URL's size must come
        // from the server, here 20000 and 40000 bytes.
        String json = "{\"title\":\"Sunset\",\"owner\":{\"name\":\"sunset.mp4\"},\"data\":{\"formats\":{\"items\":["
                + "{\"quality\":\"360p\",\"url\":\"" + low + "\"},{\"quality\":\"720p\",\"url\":\"" + high + "\"}]}}}";
        showSource(a, server.serve("/config", json.getBytes(StandardCharsets.UTF_8)));

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SnaptubeDialog);
        Dialog formats = ShadowDialog.getLatestDialog();
        assertEquals("Name: sunset.mp4", text(formats.findViewById(R.id.name)));
        assertEquals("Sunset", text(formats.findViewById(R.id.text_website)));
        RecyclerView rows = formats.findViewById(R.id.recyclerView);
        // Rows and their sizes fill in asynchronously, so the wait covers both the row count and
        // the text.
        waitFor(() -> rows.getChildCount() == 2
                && row(rows, 0).equals("360p Size: " + Formatter.formatShortFileSize(a, 20000))
                && row(rows, 1).equals("720p Size: " + Formatter.formatShortFileSize(a, 40000)));
        // Row 1 is 720p, so the task is keyed by the high URL and completes only after all 40000
        // bytes arrive.
        rows.getChildAt(1).findViewById(R.id.btn_download).performClick();
        waitFor(() -> !formats.isShowing());
        assertEquals(a.getString(R.string.has_been_downloaded), ShadowToast.getTextOfLatestToast());
        DownloadTask task = DownloadManager.getInstance(a).getTask(high);
        assertEquals("sunset.mp4", task.fileName);
        waitFor(() -> task.status == DownloadTask.Status.completed);
    }

    /** Job 17: a failed fetch toasts; a vimeo page shows its tip; the address bar opens the browser. */
    @Test
    public void failedFetchVimeoTipAndAddressBar() throws Exception {
        // A vimeo address makes the activity show TipsDialog on launch, before any page finishes.
        WebViewSnaptubeActivity a = launch(WebViewSnaptubeActivity.class, "URL", "https://vimeo.com/1", "WEBSITE", "Vimeo");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipsDialog);
        assertEquals(a.getString(R.string.tips_snaptube), text(tip.findViewById(R.id.text_tips)));
        // The path .../page/config.json was never registered, so the server answers 404, the fetch
        // fails and the activity toasts its message. The latest dialog must then not be left
        // showing.
        showSource(a, server.serve("/page", new byte[0]) + "/config.json");
        waitFor(() -> ("The video address not found. It will be fixed later").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.edittext).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 18: the first video address the page loads or reports is returned as "URL"; Back cancels. */
    @Test
    public void firstVideoAddressReturnedBackCancels() throws Exception {
        // Nothing is served for these addresses; they are only passed through the client callbacks
        // and compared with the returned extra.
        GetVideoActivity loads = launch(GetVideoActivity.class, "URL", "http://127.0.0.1:9/page");
        assertEquals("http://127.0.0.1:9/page", shadowOf(web(loads)).getLastLoadedUrl());
        client(loads).onLoadResource(web(loads), "http://127.0.0.1:9/app.js");
        assertFalse(loads.isFinishing());
        assertTrue(shadowOf(web(loads)).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource("));
        // The first matching resource wins, query included, and the activity finishes on it, so
        // other.mp4 must not replace it.
        client(loads).onLoadResource(web(loads), "http://127.0.0.1:9/v/clip.mp4?s=1");
        client(loads).onLoadResource(web(loads), "http://127.0.0.1:9/v/other.mp4");
        assertReturned(loads, "http://127.0.0.1:9/v/clip.mp4?s=1");

        GetVideoActivity reports = launch(GetVideoActivity.class, "URL", "http://127.0.0.1:9/page");
        // A reported .m3u8 address is not taken as a video, so the activity stays open until the
        // .webm address arrives.
        showSource(reports, "http://127.0.0.1:9/live.m3u8");
        assertFalse(reports.isFinishing());
        showSource(reports, "http://127.0.0.1:9/v/clip.webm");
        assertReturned(reports, "http://127.0.0.1:9/v/clip.webm");

        GetVideoActivity left = launch(GetVideoActivity.class, "URL", "http://127.0.0.1:9/page");
        // Back finishes with RESULT_CANCELED and no result intent, so the caller gets no URL.
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        assertNull(shadowOf(left).getResultIntent());
    }

    private static void assertReturned(Activity a, String url) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(url, result.getStringExtra("URL"));
    }

    /**
     * Joins quality and size with one space, matching the strings the test builds for its checks.
     */
    private static String row(RecyclerView rows, int index) {
        View row = rows.getChildAt(index);
        return text(row.findViewById(R.id.text_quality)) + " " + text(row.findViewById(R.id.text_size));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
