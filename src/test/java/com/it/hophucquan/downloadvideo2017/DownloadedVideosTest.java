/*
 * Tests the downloaded-videos list, both in VideoManageActivity's first tab and in
 * VideoFolderActivity. Videos come from real downloads off the test server, or from files written
 * to the app's files dir and imported through onActivityResult with request code 30. Each test
 * waits until the RecyclerView's joined texts match. It then works the single row through taps,
 * long presses or its more sheet, which is found as the latest dialog and clicked by text. Results
 * are checked on disk, in the manager's video records and in the intents the screen starts.
 * assertOpens and renameWhileTheFileIsAway are shared checks used from both screens.
 */
package com.it.hophucquan.downloadvideo2017;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.it.hophucquan.downloadvideo2017.activity.SearchActivity;
import com.it.hophucquan.downloadvideo2017.activity.VideoFolderActivity;
import com.it.hophucquan.downloadvideo2017.activity.VideoLocalPlayActivity;
import com.it.hophucquan.downloadvideo2017.activity.VideoManageActivity;
import com.it.hophucquan.downloadvideo2017.fragment.FragmentVideoDownloaded;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 14: the downloaded videos, as the manager's first tab and as VideoFolderActivity. */
public class DownloadedVideosTest extends DownloadTestSupport {

    /**
     * Always takes the RecyclerView's first child, so these tests keep exactly one video in the
     * list.
     */
    private static View item(Activity screen, int id) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(id);
    }

    private static String list(Activity screen) {
        return texts(screen.findViewById(R.id.recyclerView));
    }

    /**
     * Opens the row's more sheet and clicks the option whose text matches choice. The looper run
     * lets any follow-up dialog show, so the returned decor view belongs to that dialog when one
     * opened.
     */
    private static View more(Activity screen, String choice) {
        item(screen, R.id.img_video_more).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Writes size bytes into the app's files dir and builds the result intent a picker would
     * return: PATH is the absolute source path and FILE_NAME the name to import under.
     */
    private Intent picked(String name, int size) throws Exception {
        File source = new File(app.getFilesDir(), name);
        Files.write(source.toPath(), TestServer.bytes(size));
        return new Intent().putExtra("PATH", source.getAbsolutePath()).putExtra("FILE_NAME", name);
    }

    /** Job 11: the Downloaded tab lists a completed download with name and size; a long press asks to delete it, a tap plays it. */
    @Test
    public void downloadedTabListsVideoAndPlaysIt() throws Exception {
        download("a.mp4", 5_000);
        VideoManageActivity screen = videoManager(0).get();
        // 5,000 bytes shows as "5.0 kB", so the size is divided by 1000 rather than 1024, which
        // would give about 4.9.
        waitFor(() -> list(screen).equals("[a.mp4] [5.0 kB] "));
        View row = item(screen, R.id.root);
        // A down at time 0, a second of looper time, then the up at 1000 makes a long press; the
        // idle lets the long-press timeout fire before the up.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(screen.getString(R.string.are_you_sure_you_want_to_delete_this_video),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The long press must open only the delete dialog and must not also start the player.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // performClick gives a plain tap, which starts the player with the file's absolute path as
        // URL.
        row.performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoLocalPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file("a.mp4").getAbsolutePath(), play.getStringExtra("URL"));
    }

    /** Job 11's "more" sheet: share sends the file, rename (Confirm off while empty) renames file and record, delete removes both. */
    @Test
    public void moreSheetSharesRenamesAndDeletes() throws Exception {
        download("a.mp4", 5_000);
        VideoManageActivity screen = videoManager(0).get();
        waitFor(() -> list(screen).startsWith("[a.mp4]"));
        more(screen, "Share");
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared file travels as EXTRA_STREAM and must be the full 5,000 bytes.
        assertOpens(share, share.getParcelableExtra(Intent.EXTRA_STREAM), 5_000);

        more(screen, "Rename");
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirm is disabled while the input is empty and enabled as soon as it holds text.
        assertFalse(rename.getActionButton(DialogAction.POSITIVE).isEnabled());
        rename.getInputEditText().setText("holiday");
        assertTrue(rename.getActionButton(DialogAction.POSITIVE).isEnabled());
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // Only "holiday" was typed, yet the list shows "holiday.mp4", so the rename keeps the old
        // ".mp4" extension.
        waitFor(() -> list(screen).startsWith("[holiday.mp4] [5.0 kB]"));
        assertFalse(file("a.mp4").exists());
        assertArrayEquals(TestServer.bytes(5_000), read(file("holiday.mp4")));
        assertEquals("holiday.mp4", manager().getAllVideos().get(0).fileName);
        // Runs after the successful rename, so the file moved away is the one under its new name.
        renameWhileTheFileIsAway(screen, "holiday.mp4");

        more(screen, "Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting the only video empties the list, so the empty layout becoming visible marks the
        // delete as done.
        waitFor(() -> screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertFalse(file("holiday.mp4").exists());
        assertTrue(manager().getAllVideos().isEmpty());
    }

    /** Job 11's empty view, whose add opens the browser, and its import: result 30 with PATH and FILE_NAME copies the file in and lists it. */
    @Test
    public void emptyListAddsAndImportsAFile() throws Exception {
        VideoManageActivity screen = videoManager(0).get();
        waitFor(() -> screen.findViewById(R.id.empty_layout).isShown());
        screen.findViewById(R.id.add_video).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Fragment 0 is the Downloaded tab, and its onActivityResult is called directly rather
        // than through the activity.
        Fragment downloaded = screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(downloaded instanceof FragmentVideoDownloaded);
        // Request code 30 with RESULT_OK and picked's PATH and FILE_NAME copies the source into
        // the video dir under the given name.
        downloaded.onActivityResult(30, Activity.RESULT_OK, picked("clip.mp4", 7_000));
        waitFor(() -> list(screen).equals("[clip.mp4] [7.0 kB] "));
        assertArrayEquals(TestServer.bytes(7_000), read(file("clip.mp4")));
    }

    /** Job 14: add asks for storage then opens the browser; result 30 imports; a tap plays the video through ACTION_VIEW. */
    @Test
    public void videoFolderAddsImportsAndPlays() throws Exception {
        // Storage is denied first, so the add button has to ask for it before opening the browser.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoFolderActivity screen = Robolectric.buildActivity(VideoFolderActivity.class, new Intent(app, VideoFolderActivity.class)).setup().get();
        waitFor(() -> texts(screen.findViewById(R.id.empty_layout)).contains("No downloaded videos yet"));
        screen.findViewById(R.id.add_video).performClick();
        // Robolectric records the request code and starts the system permission-request activity,
        // which the next assert reads.
        assertEquals(37, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        // The grant is set on the app shadow before the callback, so a permission check inside
        // onRequestPermissionsResult sees storage granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(37, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Here the import result goes through the activity itself, not a fragment.
        shadowOf(screen).callOnActivityResult(30, Activity.RESULT_OK, picked("clip.mp4", 7_000));
        waitFor(() -> list(screen).equals("[clip.mp4] [7.0 kB] "));
        item(screen, R.id.root).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertOpens(view, view.getData(), 7_000);
        assertEquals("video/mp4", view.getType());
        // Repeats the failed-rename check from this screen's own more sheet.
        renameWhileTheFileIsAway(screen, "clip.mp4");
    }

    /** A player or share target gets a content address it may read, which the app's provider serves as the video. */
    private void assertOpens(Intent intent, Uri uri, int size) {
        assertEquals("content", uri.getScheme());
        // The intent must carry the read grant for the content address.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The address must resolve through the app's ContentResolver to a row whose
        // OpenableColumns.SIZE equals the byte count written, which ties it to this video.
        try (Cursor video = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(video.moveToFirst());
            assertEquals(size, video.getLong(video.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** A rename that fails on disk, here with the file moved away, leaves the record's name as it was. */
    private void renameWhileTheFileIsAway(Activity screen, String name) throws Exception {
        // Moves the file to "away" in the same dir so the app's rename finds no source. The assert
        // stops a failed move from passing silently.
        assertTrue(file(name).renameTo(file("away")));
        more(screen, "Rename");
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("trip");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // The looper run applies anything the confirm posted before the record's name is checked.
        idle();
        assertEquals(name, manager().getAllVideos().get(0).fileName);
        // Moves the file back so the caller's later steps, such as delete, still find it.
        assertTrue(file("away").renameTo(file(name)));
    }
}
