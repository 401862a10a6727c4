/*
 * Robolectric tests of the browser screens. Each test drives SearchActivity or WebViewActivity
 * with clicks, editor actions and direct calls on the WebView's clients, then checks the shadow
 * WebView's loads and history calls, plus dialogs, toasts and started intents. setUp resets
 * PageKit's singletons and starts a fresh TestServer for every test, and tearDown stops it.
 * Downloading tests serve bytes from that server and use waitFor for the file writes, which happen
 * off the main thread. The private helpers hold the shared steps: download walks the
 * DownloadDialog, settle runs animation frames, and request builds a WebResourceRequest.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.it.hophucquan.downloadvideo2017.activity.PasswordHomeActivity;
import com.it.hophucquan.downloadvideo2017.activity.SearchActivity;
import com.it.hophucquan.downloadvideo2017.activity.VideoManageActivity;
import com.it.hophucquan.downloadvideo2017.activity.WebViewActivity;
import com.it.hophucquan.downloadvideo2017.dialog.DownloadDialog;
import com.it.hophucquan.downloadvideo2017.dialog.RateDialog;
import com.it.hophucquan.downloadvideo2017.dialog.TipsDialog;
import com.it.hophucquan.downloadvideo2017.util.PrefsHelper;
import com.quan.libdownloader.DownloadDirectory;
import com.quan.libdownloader.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Scanner;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.it.hophucquan.downloadvideo2017.PageKit.client;
import static com.it.hophucquan.downloadvideo2017.PageKit.launch;
import static com.it.hophucquan.downloadvideo2017.PageKit.showSource;
import static com.it.hophucquan.downloadvideo2017.PageKit.waitFor;
import static com.it.hophucquan.downloadvideo2017.PageKit.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 6 (the browser, SearchActivity) and 16 (WebViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The Robolectric application, used to grant permissions and to reach PrefsHelper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so every test begins from the state PageKit resets.
        PageKit.resetSingletons();
        server = new TestServer();
    }

    @After
    public void tearDown() {
        // Stops this test's server even when the test failed.
        server.stop();
    }

    /** Job 2: addresses open, words search Google, back/forward/refresh/clear, the progress bar. */
    @Test
    public void browsesAddressesAndSearches() {
        SearchActivity a = launch(SearchActivity.class);
        ShadowWebView page = shadowOf(web(a));
        // The browser loads Google's home page at start, before any input.
        assertEquals("https://www.google.com/", page.getLastLoadedUrl());
        EditText address = a.findViewById(R.id.edittext);
        address.setText("http://127.0.0.1:9/page");
        // IME_ACTION_DONE in the address box triggers the load, and a full http address is loaded
        // exactly as typed.
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://127.0.0.1:9/page", page.getLastLoadedUrl());
        address.setText("funny cats");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Words that aren't an address become a Google search, with the space encoded as %20.
        assertEquals("https://www.google.com/search?q=funny%20cats", page.getLastLoadedUrl());
        a.findViewById(R.id.img_search).performClick();
        // The search button reloads the same query as Google's video search.
        assertEquals("https://www.google.com/#&tbm=vid&q=funny%20cats", page.getLastLoadedUrl());

        // Calls the WebViewClient directly, as the WebView would, to check that a page start
        // copies its URL into the address box.
        client(a).onPageStarted(web(a), "http://127.0.0.1:9/next", null);
        assertEquals("http://127.0.0.1:9/next", address.getText().toString());
        ProgressBar progress = a.findViewById(R.id.progressBar);
        page.getWebChromeClient().onProgressChanged(web(a), 40);
        // Progress below 100 shows the bar with that value, and 100 hides it.
        assertTrue(progress.isShown() && progress.getProgress() == 40);
        page.getWebChromeClient().onProgressChanged(web(a), 100);
        assertFalse(progress.isShown());

        // Two history entries make both goBack and goForward possible. The counts below then show
        // that each button made exactly one call.
        page.pushEntryToHistory("http://127.0.0.1:9/page");
        page.pushEntryToHistory("http://127.0.0.1:9/next");
        a.findViewById(R.id.img_previous).performClick();
        a.findViewById(R.id.img_next).performClick();
        a.findViewById(R.id.img_refresh).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        assertEquals(1, page.getReloadInvocations());
        a.findViewById(R.id.img_clear).performClick();
        // Clear empties only the address text.
        assertEquals("", address.getText().toString());
    }

    /** Job 3 (and 5's granted path): a spotted video downloads into the video folder; the rate dialog after five. */
    @Test
    public void spottedVideoDownloadsIntoTheVideoFolder() throws Exception {
        // Granted up front so the activity can create its folders and write the download.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With this prefs count set to 5 before the download, the rate dialog is expected once the
        // download starts.
        PrefsHelper.getInstance(app).putInt("COMMITINDEX", 5);
        SearchActivity a = launch(SearchActivity.class);
        // A non-video resource makes the activity inject a javascript: call to the page's
        // local_obj.showSource, and the download button stays unlit.
        client(a).onLoadResource(web(a), "http://127.0.0.1:9/app.css");
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource("));
        assertLit(a, false);
        // serve publishes the bytes at that path and returns their URL. Loading that .mp4 URL as a
        // resource lights the button.
        String video = server.serve("/v/clip.mp4", TestServer.bytes(50000));
        client(a).onLoadResource(web(a), video);
        assertLit(a, true);

        // download returns the name shown in the dialog, which is the file's name inside the video
        // folder.
        File file = new File(MyApplication.getInstance().getVideoDir(), download(a, 50000, ""));
        assertEquals(a.getString(R.string.has_been_downloaded), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        // The download runs in the background, so the test waits until all 50000 bytes are on
        // disk.
        waitFor(() -> file.length() == 50000);
    }

    /** Job 3: no video yet gives the tips; a YouTube page gives the warning and YouTube requests the local page. */
    @Test
    public void noVideoTipsAndYoutubeRefused() throws Exception {
        SearchActivity a = launch(SearchActivity.class);
        // With no video spotted, the download button shows the tips dialog.
        a.findViewById(R.id.img_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipsDialog);
        ((EditText) a.findViewById(R.id.edittext)).setText("https://m.youtube.com/watch?v=1");
        a.findViewById(R.id.img_download).performClick();
        assertEquals("Youtube video can not be downloaded because of its terms",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // shouldInterceptRequest answers YouTube URLs with a local page. The Scanner's \A
        // delimiter reads the whole stream as one token.
        WebResourceResponse local = client(a).shouldInterceptRequest(web(a), request("https://www.youtube.com/embed/x"));
        assertTrue(new Scanner(local.getData()).useDelimiter("\\A").next().contains("YouTube is not supported"));
        // A null response lets the WebView fetch any other URL itself.
        assertNull(client(a).shouldInterceptRequest(web(a), request("http://127.0.0.1:9/v.mp4")));
    }

    /** Job 4: the drawer opens and closes; its rows open my videos, the queue, the lock, share and rate. */
    @Test
    public void drawerMenuRows() {
        SearchActivity a = launch(SearchActivity.class);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.ic_drawer_home).performClick();
        // The drawer animates, so frames must run before isDrawerOpen reports the new state.
        settle(a);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        Intent mine = started(a, R.id.myvideos_linear, VideoManageActivity.class);
        settle(a);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The CURREUNT_ITEM extra picks VideoManageActivity's tab: 0 for my videos, 1 for the
        // download queue.
        assertEquals(0, mine.getIntExtra("CURREUNT_ITEM", -1));
        assertEquals(1, started(a, R.id.downloadqueue_linear, VideoManageActivity.class).getIntExtra("CURREUNT_ITEM", -1));
        started(a, R.id.applock_linear, PasswordHomeActivity.class);
        a.findViewById(R.id.share_app_linear).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the ACTION_SEND intent, whose text ends with the app's store address.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + a.getPackageName()));
        a.findViewById(R.id.rate_linear).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The rate dialog's positive button goes through the store opener. The data ends with
        // details?id= and the package whether the market address or the web address was chosen.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + a.getPackageName()));
    }

    /** Job 5: asked at start; denied, a dialog asks again; granted, the folders are made for the downloader. */
    @Test
    public void storagePermissionDeniedThenGranted() {
        SearchActivity a = launch(SearchActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // 37 is the request code the activity uses for the storage permission, and the same code
        // is passed back with the results.
        assertEquals(37, asked.requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(37, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.Permission), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog makes a new permission request, a different object from the first.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        // While the permission is denied, no video folder is set.
        assertNull(MyApplication.getInstance().getVideoDir());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(37, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        File videos = new File(MyApplication.getInstance().getVideoDir());
        assertTrue(videos.isDirectory());
        // After the grant, DownloadDirectory resolves file names inside the video folder.
        assertEquals(new File(videos, "a.mp4"), DownloadDirectory.getInstance().getFile("a.mp4"));
    }

    /** Job 6: Back closes the drawer, then goes back in the page, then exits on a second press. */
    @Test
    public void backClosesDrawerGoesBackThenExitsTwice() {
        SearchActivity a = launch(SearchActivity.class);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(a);
        // The first Back only closes the open drawer.
        back(a);
        settle(a);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        shadowOf(web(a)).pushEntryToHistory("http://127.0.0.1:9/page");
        shadowOf(web(a)).pushEntryToHistory("http://127.0.0.1:9/next");
        // With history to go back to, Back goes back in the page instead of leaving.
        back(a);
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        back(a);
        // The next Back only shows the exit toast and keeps the activity; a further press finishes
        // it.
        assertEquals(a.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    /** Job 16: a video the site page reports downloads through its own button; the rate dialog after four. */
    @Test
    public void sitePageReportedVideoDownloads() throws Exception {
        // The prefs count starts at 4 here, and the rate dialog is expected after this download.
        PrefsHelper.getInstance(app).putInt("COMMITINDEX", 4);
        // The URL extra carries text before the address. The activity loads and shows only the
        // address, and the WEBSITE value appears in the download dialog.
        WebViewActivity a = launch(WebViewActivity.class, "URL", "Watch: http://127.0.0.1:9/page", "WEBSITE", "Clips");
        assertEquals("http://127.0.0.1:9/page", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:9/page", ((TextView) a.findViewById(R.id.edittext)).getText().toString());
        String video = server.serve("/stream/clip", TestServer.bytes(30000));
        // showSource reports the URL as the page's script would. The button lights even though the
        // URL has no video extension.
        showSource(a, video);
        assertLit(a, true);

        // Here the name is resolved through DownloadDirectory rather than through the video folder
        // path.
        File file = DownloadDirectory.getInstance().getFile(download(a, 30000, "Clips"));
        assertEquals(a.getString(R.string.has_been_downloaded), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        waitFor(() -> file.length() == 30000);
    }

    /**
     * Compares the resource id the button's drawable was created from: download_enable when a
     * video is known, download_unenable otherwise.
     */
    private static void assertLit(Activity a, boolean lit) {
        ImageView button = a.findViewById(R.id.img_download);
        assertEquals(lit ? R.drawable.download_enable : R.drawable.download_unenable,
                shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /**
     * Opens the download dialog and starts the download. It checks the site label, the size, and
     * that only the video spotted before the dialog opened gets queued, then returns the file name
     * shown.
     */
    private static String download(Activity a, int size, String website) throws Exception {
        a.findViewById(R.id.img_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);
        assertEquals(website, ((TextView) dialog.findViewById(R.id.text_website)).getText().toString());
        // Another video the page loads while the dialog is open changes nothing.
        client(a).onLoadResource(web(a), "http://127.0.0.1:9/v/other.mp4");
        TextView shown = dialog.findViewById(R.id.text_size);
        String expected = "Size: " + Formatter.formatShortFileSize(a, size);
        // The size appears only once it has been fetched from the server, so the test waits for
        // it. The expected text uses the same Formatter, e.g. 50000 bytes.
        waitFor(() -> expected.equals(shown.getText().toString()));
        String name = ((TextView) dialog.findViewById(R.id.name)).getText().toString().replace("Name: ", "");
        dialog.findViewById(R.id.btn_download).performClick();
        // Idling the main looper runs the work the click posted, so the dialog's dismissal and the
        // queue can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // other.mp4 was reported while the dialog was open, and no task exists for it.
        assertNull(DownloadManager.getInstance(a).getTask("http://127.0.0.1:9/v/other.mp4"));
        return name;
    }

    /**
     * Clicks a drawer row, checks the started activity by class name, and returns the intent for
     * further checks.
     */
    private static Intent started(Activity a, int row, Class<?> screen) {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void back(Activity a) {
        // Calls onKeyDown directly, so only the activity's own Back handling runs, without
        // dispatch through the views.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void settle(Activity a) {
        View screen = a.getWindow().getDecorView();
        // 40 frames of 16 ms advance the looper by 640 ms. The decor view is drawn on each frame
        // so that draw-driven animations progress.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so getUrl is the only method whose
        // return type matches.
        return (WebResourceRequest) Proxy.newProxyInstance(BrowserTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, m, args) -> Uri.parse(url));
    }
}
