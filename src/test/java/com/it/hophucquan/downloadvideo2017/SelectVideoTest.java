/*
 * Drives SelectVideoActivity under Robolectric against a fake media provider whose rows come from
 * the static VIDEOS list. Each test adds rows with video(), and a pull makes the activity query
 * again. The @Before step clears the list and registers the provider before any activity is built,
 * because the activity queries during setup. Grid contents are read only after await has waited
 * and run the main looper. pull stands in for a user's swipe and fires the refresh listener
 * itself.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.activity.SelectVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: picking a local video from MediaStore's videos, by album. */
@RunWith(RobolectricTestRunner.class)
public class SelectVideoTest {
    /**
     * Shared by the provider and the tests, and static because Robolectric creates the provider
     * itself. Each row is {id, path, album, name, duration ms}, in the column order used by query.
     */
    static final List<Object[]> VIDEOS = new ArrayList<>();

    /** MediaStore as the device's media provider serves it. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and order and returns every row, so any album filtering the
         * test sees is done by the app. A fresh cursor per call means a query after video() sees
         * the new rows.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name", "_display_name", "duration"});
            for (Object[] row : VIDEOS) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerMediaStore() {
        VIDEOS.clear();
        // Uses the authority "media", the one MediaStore content URIs use, so the activity's
        // queries reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The grid with durations, reloaded by a pull; an album from the title filters it; a tap returns the video. */
    @Test
    public void pullAlbumFilterAndTapReturnTheVideo() throws Exception {
        video(1, "Movies", "a.mp4", 3725000L);
        video(2, "Trips", "b.mp4", 59000L);
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        await(() -> grid.getChildCount() == 2);
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, so it shows as 01:02:05.
        assertEquals("01:02:05", duration(grid, 0));
        // Added after the first load, so it can only appear once the pull makes the activity query
        // again. Its path is kept to check the result.
        String path = video(3, "Trips", "c.mp4", 61000L);
        pull(picker.findViewById(R.id.swipe_layout));
        await(() -> grid.getChildCount() == 3);

        picker.findViewById(R.id.select_video).performClick();
        ListView albums = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The dialog's ListView has no child rows until populateItems lays it out, so the loop can
        // only then find the "Trips" row.
        shadowOf(albums).populateItems();
        for (int i = 0; i < albums.getChildCount(); i++) {
            if ("Trips".equals(((TextView) albums.getChildAt(i).findViewById(R.id.text1)).getText().toString())) {
                shadowOf(albums).performItemClick(i);
            }
        }
        shadowOf(getMainLooper()).idle();
        assertEquals("Trips", ((TextView) picker.findViewById(R.id.select_video)).getText().toString());
        // Only the two Trips videos remain. Row 0 is b.mp4, whose 59000 ms reads as 00:00:59, and
        // row 1 is c.mp4.
        await(() -> grid.getChildCount() == 2);
        assertEquals("00:00:59", duration(grid, 0));

        ScreensTest.tapRow(grid, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(path, shadowOf(picker).getResultIntent().getStringExtra("PATH"));
        assertEquals("c.mp4", shadowOf(picker).getResultIntent().getStringExtra("FILE_NAME"));
    }

    /** No videos: the message; a video added later is listed after a pull on the empty grid. */
    @Test
    public void noVideosShowsTheMessageAndAPullListsANewVideo() throws Exception {
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        View message = picker.findViewById(R.id.messageview);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(AppStartTest.texts(message).contains(picker.getString(R.string.no_videos)));
        video(1, "Movies", "a.mp4", 3725000L);
        pull(picker.findViewById(R.id.swipe_layout));
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        await(() -> grid.getChildCount() == 1);
    }

    private static String video(int id, String album, String name, long ms) {
        // Only the path string goes into the row; no file is written at that path.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), album + "/" + name).getPath();
        VIDEOS.add(new Object[]{id, path, album, name, ms});
        return path;
    }

    private static String duration(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.text_duration)).getText().toString();
    }

    /** Drags the grid down; Robolectric ends the spinner's animation without View.onAnimationEnd, so its listener call is made here. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // All events share one down time and rising event times, so the layout sees a single
        // gesture. The moves from y 40 to 400 in steps of 30 form a long drag, and the assert
        // checks that it started a refresh.
        long now = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, 400, 0));
        assertTrue(swipe.isRefreshing());
        // Reads SwipeRefreshLayout's private field mListener by reflection and calls it directly.
        // This breaks if the support library renames that field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void await(BooleanSupplier condition) {
        // Polls up to 250 times at 20 ms, about five seconds, running the main looper after each
        // sleep so results posted from background threads are applied. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
