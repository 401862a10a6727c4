/*
 * Gives each download test a fresh DownloadManager, granted storage permission, the app's folders
 * and a new local TestServer, then pauses every task and stops the server afterward. Tests call
 * queue or download. These serve a byte body from the server and add a task for its URL to the
 * manager. Tests then poll with waitFor, which alternates short sleeps with runs of the main
 * looper so callbacks posted from download threads reach the UI. The view helpers then let
 * subclasses open the video manager, reach list rows and click by visible text.
 */
package com.it.hophucquan.downloadvideo2017;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.activity.VideoManageActivity;
import com.quan.libdownloader.DownloadManager;
import com.quan.libdownloader.model.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup for the download tests: storage granted, the app's folders, a fresh manager, a 127.0.0.1 server. */
@RunWith(RobolectricTestRunner.class)
public abstract class DownloadTestSupport {
    /**
     * Robolectric's application, used for the manager, the permission shadow and every activity
     * intent.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected TestServer server;

    @Before
    public void startFresh() throws Exception {
        // The manager is reset before the folders are made, so this test's manager() calls never
        // reach a previous test's instance.
        restartManager();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.getInstance().initDirectories();
        server = new TestServer();
    }

    @After
    public void stopServer() {
        // Pausing every task before the server stops leaves no task still fetching from a dead
        // server when the next test's restartManager waits for the running map to empty.
        for (DownloadTask task : manager().getTasks()) {
            manager().pauseTask(task);
        }
        server.stop();
    }

    /**
     * Clears DownloadManager's static instance field by reflection so the next getInstance call
     * builds a new manager. If an old manager exists, it first waits for that manager's running
     * map to empty.
     */
    protected static void restartManager() throws Exception {
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // An ending process takes its download threads along: a stopping one must not write on
        // after the new manager has taken its file up.
        DownloadManager old = (DownloadManager) instance.get(null);
        if (old != null) {
            Field running = DownloadManager.class.getDeclaredField("running");
            running.setAccessible(true);
            Map<?, ?> jobs = (Map<?, ?>) running.get(old);
            // Each check holds the old manager's lock while reading the map, and waitFor fails the
            // test if jobs remain after about 30 seconds.
            waitFor(() -> {
                synchronized (old) {
                    return jobs.isEmpty();
                }
            });
        }
        instance.set(null, null);
    }

    /**
     * Goes through getInstance on every call, so after restartManager it returns whichever
     * instance now exists rather than a cached one.
     */
    protected DownloadManager manager() {
        return DownloadManager.getInstance(app);
    }

    /**
     * Serves size bytes at "/" + name and adds a task for that URL with an empty first argument
     * and both flags false. It returns the manager's stored task for the URL, which may be a
     * different object from the one constructed here.
     */
    protected DownloadTask queue(String name, int size) {
        String url = server.serve("/" + name, TestServer.bytes(size));
        manager().addTask(new DownloadTask("", url, name, false, false));
        return manager().getTask(url);
    }

    protected DownloadTask download(String name, int size) throws Exception {
        DownloadTask task = queue(name, size);
        // Polls the returned task's status field, so it must be the manager's own task object.
        waitFor(() -> task.status == DownloadTask.Status.completed);
        return task;
    }

    protected static File file(String name) {
        return new File(MyApplication.getInstance().getVideoDir(), name);
    }

    protected static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Builds, creates, starts and resumes VideoManageActivity, with CURREUNT_ITEM choosing the
     * tab: 0 is Downloaded, 1 is Downloading.
     */
    protected ActivityController<VideoManageActivity> videoManager(int tab) {
        return Robolectric.buildActivity(VideoManageActivity.class,
                new Intent(app, VideoManageActivity.class).putExtra("CURREUNT_ITEM", tab)).setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes up to 1500 checks 20 ms apart, about 30 seconds, running the main looper after each
     * sleep. The final assert fails the test on timeout, and one more idle flushes work posted by
     * the last change.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
        idle();
    }

    /**
     * Gives the view tree's texts in brackets, as DownloadedVideosTest expects, for example
     * "[a.mp4] [5.0 kB] ".
     */
    protected static String texts(View view) {
        return AppStartTest.texts(view);
    }

    /**
     * getChildAt counts only the list's laid-out child views, so position indexes visible rows,
     * not adapter items.
     */
    protected static View row(Activity screen, int position) {
        return ((ListView) screen.findViewById(R.id.listview)).getChildAt(position);
    }

    /**
     * Walks the tree depth-first and clicks every TextView whose text equals text exactly, not
     * just the first one found.
     */
    protected static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
