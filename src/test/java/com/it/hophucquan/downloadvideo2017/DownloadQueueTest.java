/*
 * Tests the download queue screens, meaning VideoManageActivity's queue tab and
 * DownloadManageActivity, against real downloads from the support class's TestServer. Each test
 * queues tasks and slows the server with chunkDelayMs so they stay in progress long enough to
 * inspect. It then checks row texts through texts and row, and compares files with
 * TestServer.bytes. Setting chunkDelayMs back to 0 lets the tasks finish. waitFor polls for
 * background progress, because downloads run off the main thread.
 */
package com.it.hophucquan.downloadvideo2017;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.activity.DownloadManageActivity;
import com.it.hophucquan.downloadvideo2017.activity.VideoManageActivity;
import com.quan.libdownloader.model.DownloadTask;
import com.quan.libdownloader.model.DownloadTask.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 12 and 15: the download queue, its control, batch mode, and the download rules it rests on. */
public class DownloadQueueTest extends DownloadTestSupport {

    /**
     * setup drives create, start and resume, so the queue is already listed when get returns.
     */
    private ActivityController<DownloadManageActivity> queueScreen() {
        return Robolectric.buildActivity(DownloadManageActivity.class, new Intent(app, DownloadManageActivity.class)).setup();
    }

    /**
     * The text of the selected count, shown as "(n)".
     */
    private static String count(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.delete_count)).getText().toString();
    }

    /**
     * One row's child view, found by the row's position and the view's id.
     */
    private static View in(android.app.Activity screen, int position, int id) {
        return row(screen, position).findViewById(id);
    }

    /** Job 12: the Downloading tab shows a running task's status and progress; complete, it leaves the queue and the Downloaded tab lists it. */
    @Test
    public void queueTabShowsProgressThenCompletedTaskMovesToDownloaded() throws Exception {
        // 300 ms between chunks keeps the 400 kB download running for the checks below.
        server.chunkDelayMs = 300;
        DownloadTask task = queue("a.mp4", 400_000);
        // Waits until some bytes have arrived, so the row has progress to show.
        waitFor(() -> task.downloadedSize > 0);
        // Tab 1 of the video manager is the download queue.
        VideoManageActivity screen = videoManager(1).get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        String row = texts(row(screen, 0));
        // The row reads name, then status with downloaded and total size, then rate, e.g. "[a.mp4]
        // [Downloading 27.4 kB/400 kB] [13.7 kB/s] ".
        assertTrue(row, row.matches("\\[a\\.mp4\\] \\[Downloading [\\d.]+ k?B/400 kB\\] \\[.+/s\\] "));
        ProgressBar bar = (ProgressBar) in(screen, 0, R.id.progressBar);
        // The bar's max is the total size in bytes, and its progress is the bytes received so far.
        assertEquals(400_000, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        // The server sends about 13.7 kB/s; the row shows the real rate within a factor of two.
        waitFor(() -> texts(row(screen, 0)).matches(".*\\[[12]\\d kB/s\\] "));
        // Nothing has finished yet, so the Downloaded tab shows its empty view.
        assertTrue(texts(screen.findViewById(R.id.empty_layout)).contains("No downloaded videos yet"));

        server.chunkDelayMs = 0;
        // Once finished, the task appears in the Downloaded list with its size and leaves the
        // queue list.
        waitFor(() -> texts(screen.findViewById(R.id.recyclerView)).contains("[a.mp4] [400 kB]"));
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.img_dowbload_delete).getVisibility());
        // The file must equal the served bytes exactly.
        assertArrayEquals(TestServer.bytes(400_000), read(file("a.mp4")));
    }

    /** Job 12's control: pause keeps a partial file, the records come back when the manager is created anew, and resume completes a byte-identical file. */
    @Test
    public void pausedTaskComesBackAfterRestartAndResumesToTheWholeFile() throws Exception {
        // A finished download first, so the Downloaded tab has an entry to check after the
        // restart.
        download("done.mp4", 3_000);
        server.chunkDelayMs = 300;
        DownloadTask task = queue("b.mp4", 400_000);
        waitFor(() -> task.downloadedSize > 0);
        ActivityController<VideoManageActivity> first = videoManager(1);
        // The control pauses a running task.
        in(first.get(), 0, R.id.btn_download_control).performClick();
        waitFor(() -> texts(row(first.get(), 0)).contains("[Paused "));
        // Paused before the end, the partial file stays on disk, shorter than the total.
        assertTrue(file("b.mp4").length() < 400_000);
        // The screen is destroyed first, so the restarted manager is checked through a new
        // activity.
        first.pause().stop().destroy();

        // The paused task must come back from its records in the newly created manager.
        restartManager();
        VideoManageActivity screen = videoManager(1).get();
        View control = in(screen, 0, R.id.btn_download_control);
        assertTrue(texts(row(screen, 0)), texts(row(screen, 0)).matches("\\[b\\.mp4\\] \\[Paused [\\d.]+ k?B/400 kB\\] .*"));
        // A selected control on a paused task marks it as the resume action.
        assertTrue(control.isSelected());
        waitFor(() -> texts(screen.findViewById(R.id.recyclerView)).contains("[done.mp4] [3.0 kB]"));

        server.chunkDelayMs = 0;
        // Resuming with no delay lets the task finish; an empty task list means it completed.
        control.performClick();
        waitFor(() -> manager().getTasks().isEmpty());
        // A byte-identical file shows the resumed download continued from the partial file without
        // gaps or repeats.
        assertArrayEquals(TestServer.bytes(400_000), read(file("b.mp4")));
    }

    /** Rule: a task on a dead server (a closed port) ends in error, shown in the queue with the control set to resume it. */
    @Test
    public void deadServerTaskShowsError() throws Exception {
        int port;
        // Binding port 0 picks a free port. Closing the socket right away leaves that port with no
        // listener, so the connection fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        manager().addTask(new DownloadTask("", "http://127.0.0.1:" + port + "/x.mp4", "x.mp4", false, false));
        // The status becomes error on the task's own thread, so the test polls for it.
        waitFor(() -> manager().getTasks().get(0).status == Status.error);
        DownloadManageActivity screen = queueScreen().get();
        assertTrue(texts(row(screen, 0)).startsWith("[x.mp4] [Error "));
        // A selected control on a task in error means a click resumes it.
        assertTrue(in(screen, 0, R.id.btn_download_control).isSelected());
    }

    /** Rule of job 12's batch mode: each row's box counts up and down, and Delete removes only the selected task and resets the count. */
    @Test
    public void batchModeCountsRowsAndDeletesTheSelectedTask() throws Exception {
        server.chunkDelayMs = 300;
        queue("a.mp4", 400_000);
        queue("b.mp4", 400_000);
        VideoManageActivity screen = videoManager(1).get();
        // The delete icon enters batch mode, and idle lets the list redraw with checkboxes.
        screen.findViewById(R.id.img_dowbload_delete).performClick();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom).getVisibility());
        // In batch mode each row hides its control and shows its box instead.
        assertEquals(View.GONE, in(screen, 0, R.id.btn_download_control).getVisibility());
        in(screen, 0, R.id.checkBox1).performClick();
        assertEquals("(1)", count(screen));
        in(screen, 1, R.id.checkBox1).performClick();
        assertEquals("(2)", count(screen));
        // Clicking a checked box unchecks it and counts down, so the count goes 1, 2, then back to
        // 1.
        in(screen, 1, R.id.checkBox1).performClick();
        assertEquals("(1)", count(screen));

        // Only a.mp4 is still checked, so Delete removes that task alone and resets the count.
        screen.findViewById(R.id.delete_rela).performClick();
        idle();
        assertEquals("(0)", count(screen));
        assertEquals(1, manager().getTasks().size());
        assertEquals("b.mp4", manager().getTasks().get(0).fileName);
        assertTrue(texts(row(screen, 0)).startsWith("[b.mp4] "));
        assertEquals(1, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
        // The file is removed in the background, so the test waits for it to be gone.
        waitFor(() -> !file("a.mp4").exists());
    }

    /** Job 15: the queue screen lists the tasks with their speed; its title action toggles batch mode, select all counts every row, Delete removes them all. */
    @Test
    public void queueScreenTitleActionTogglesBatchModeAndDeletesAll() throws Exception {
        server.chunkDelayMs = 300;
        DownloadTask a = queue("a.mp4", 400_000);
        waitFor(() -> a.downloadedSize > 0);
        queue("b.mp4", 400_000);
        ActivityController<DownloadManageActivity> shown = queueScreen();
        DownloadManageActivity screen = shown.get();
        // Back after three seconds away, the row still shows the rate per second (about 13.7 kB/s).
        shown.pause();
        // The sleep is real time, so the downloads keep running while the screen is paused.
        Thread.sleep(3000);
        shown.resume();
        idle();
        assertTrue(texts(row(screen, 0)), texts(row(screen, 0)).matches(".*\\[[12]\\d kB/s\\] "));
        TextView action = (TextView) screen.findViewById(R.id.title_action);
        // In tree order the title comes first, then the action's "Delete" label, then the first
        // row's name.
        assertTrue(texts(screen.getWindow().getDecorView()).startsWith("[Download queue] [Delete] [a.mp4] "));
        // The title action switches to batch mode, and its label becomes Cancel.
        action.performClick();
        idle();
        assertEquals("Cancel", action.getText().toString());
        assertEquals(View.VISIBLE, in(screen, 1, R.id.checkBox1).getVisibility());
        // Select all checks both rows, and the button's label turns to Deselect all.
        screen.findViewById(R.id.btn_all_select).performClick();
        assertEquals("(2)", count(screen));
        assertEquals("Deselect all", ((TextView) screen.findViewById(R.id.btn_all_select)).getText().toString());

        // Deleting everything empties both the manager and the list.
        screen.findViewById(R.id.delete_rela).performClick();
        idle();
        assertEquals("(0)", count(screen));
        assertTrue(manager().getTasks().isEmpty());
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getChildCount());
        // A second click leaves batch mode: the label returns to Delete and the bottom bar hides.
        action.performClick();
        assertEquals("Delete", action.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.bottom).getVisibility());
        // Both partial files are removed in the background.
        waitFor(() -> !file("a.mp4").exists() && !file("b.mp4").exists());
    }
}
