/* Stand-in for the maker's downloader library (com.quan.libdownloader), which is not available:
 * written from this project's callers and DOWNLOADER.md only. Downloads over HTTP into
 * DownloadDirectory, two at a time, with pause and resume, and keeps the records in SQLite. */
package com.quan.libdownloader;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.quan.libdownloader.listener.DownloadListener;
import com.quan.libdownloader.model.DownloadTask;
import com.quan.libdownloader.model.DownloadTask.Status;
import com.quan.libdownloader.model.Folder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    private static final String ACTION_COMPLETE = "com.example.downloadvideo2017.DOWNLOAD_COMPLETE";
    private static final int MAX_RUNNING = 2;
    private static final long PROGRESS_INTERVAL_NS = 1000000000L; // real time, not the main looper's clock

    /** Why a running download was told to stop. */
    private static final int STOP_PAUSE = 1, STOP_DELETE = 2, STOP_ERROR = 3;

    private static DownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Db db;
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    // Guarded by this: the live tasks by id in the order added, the waiting queue, the running jobs.
    private final LinkedHashMap<String, DownloadTask> tasks = new LinkedHashMap<>();
    private final LinkedList<DownloadTask> queue = new LinkedList<>();
    private final Map<DownloadTask, Job> running = new HashMap<>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private DownloadManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.db = new Db(this.context);
        if (DownloadDirectory.getInstance().getFolder() == null) {
            File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            DownloadDirectory.getInstance().setDownloadFolder(dir != null ? dir : new File(this.context.getFilesDir(), "video"));
        }
        // Unfinished records come back as paused.
        for (DownloadTask task : loadRecords(false)) {
            task.status = Status.paused;
            task.downloading = false;
            tasks.put(task.id, task);
        }
    }

    // ---------------------------------------------------------------- queue

    /** Records the task and queues it for download. */
    public synchronized void addTask(DownloadTask task) {
        DownloadTask existing = tasks.get(task.id);
        if (existing != null && existing.status != Status.completed) {
            enqueue(existing);
            return;
        }
        if (existing != null) {
            tasks.remove(task.id);
        }
        deleteRecord(task.id);
        task.status = Status.idle;
        task.downloadedSize = 0;
        tasks.put(task.id, task);
        enqueue(task);
    }

    /** The live tasks not yet completed, in the order added. */
    public synchronized ArrayList<DownloadTask> getTasks() {
        ArrayList<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            if (task.status != Status.completed) {
                list.add(task);
            }
        }
        return list;
    }

    /** The live task with that id, or null. */
    public synchronized DownloadTask getTask(String id) {
        return tasks.get(id);
    }

    public synchronized void startTask(DownloadTask task) {
        resumeTask(task);
    }

    /** Queues the task again; it continues from downloadedSize. Needs an active network. */
    public synchronized void resumeTask(DownloadTask task) {
        DownloadTask live = tasks.get(task.id);
        if (live == null) {
            live = task;
            tasks.put(live.id, live);
        }
        if (isNetworkConnected()) {
            enqueue(live);
        }
    }

    /** Stops the task at its next read, keeping the partial file. */
    public synchronized void pauseTask(DownloadTask task) {
        DownloadTask live = tasks.get(task.id);
        if (live == null) {
            live = task;
        }
        if (live.status != Status.waiting && live.status != Status.downloading) {
            return;
        }
        stop(live, STOP_PAUSE);
        live.status = Status.paused;
        saveRecord(live);
        notifyChanged(live, false);
    }

    /** Stops every unfinished task whose selected flag is set and deletes its record and file. */
    public synchronized void deleteSelected() {
        for (DownloadTask task : getTasks()) {
            if (!task.selected) {
                continue;
            }
            stop(task, STOP_DELETE);
            tasks.remove(task.id);
            task.status = Status.cancelled;
            deleteRecord(task.id);
            DownloadDirectory.getInstance().getFile(task.fileName).delete();
            notifyChanged(task, false);
        }
    }

    /** No active network: running and waiting tasks stop as error. Otherwise tasks in error resume. */
    public synchronized void onNetworkChanged() {
        boolean connected = isNetworkConnected();
        for (DownloadTask task : getTasks()) {
            if (!connected && (task.status == Status.waiting || task.status == Status.downloading)) {
                stop(task, STOP_ERROR);
                task.status = Status.error;
                saveRecord(task);
                notifyChanged(task, false);
            } else if (connected && task.status == Status.error) {
                enqueue(task);
            }
        }
    }

    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- records

    /** A new list of the completed records, oldest first. */
    public List<DownloadTask> getAllVideos() {
        return loadRecords(true);
    }

    /** Inserts or updates the task's record. */
    public void saveVideo(DownloadTask task) {
        saveRecord(task);
    }

    /** Removes the record and, when asked, the file. */
    public void deleteVideo(boolean deleteFile, String id, String fileName) {
        synchronized (this) {
            DownloadTask live = tasks.remove(id);
            if (live != null) {
                stop(live, STOP_DELETE);
            }
        }
        deleteRecord(id);
        if (deleteFile && fileName != null) {
            DownloadDirectory.getInstance().getFile(fileName).delete();
        }
    }

    // ---------------------------------------------------------------- internals

    /** Caller holds the lock. Puts a task that is not already queued or running at the queue's end. */
    private void enqueue(DownloadTask task) {
        if (task.status == Status.waiting || task.status == Status.downloading
                || task.status == Status.completed) {
            return;
        }
        task.status = Status.waiting;
        task.downloading = false;
        queue.add(task);
        saveRecord(task);
        notifyChanged(task, false);
        schedule();
    }

    /** Caller holds the lock. Removes the task from the queue and tells its running job to stop. */
    private void stop(DownloadTask task, int reason) {
        queue.remove(task);
        Job job = running.get(task);
        if (job != null) {
            job.stopReason = reason;
        }
        task.downloading = false;
    }

    /** Caller holds the lock. Starts waiting tasks, in order, while fewer than two run. */
    private void schedule() {
        Iterator<DownloadTask> it = queue.iterator();
        while (running.size() < MAX_RUNNING && it.hasNext()) {
            DownloadTask task = it.next();
            if (running.containsKey(task)) {
                continue; // its previous job is still stopping; it starts when that one ends
            }
            it.remove();
            Job job = new Job(task);
            running.put(task, job);
            new Thread(job, "libdownloader-" + task.fileName).start();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }

    /** Tells the listeners on the main thread; a completion also sends the app's broadcast. */
    private void notifyChanged(final DownloadTask task, final boolean completed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onChanged(task);
                }
                if (completed) {
                    context.sendBroadcast(new Intent(ACTION_COMPLETE));
                }
            }
        });
    }

    /** One download, run on its own worker thread. */
    private final class Job implements Runnable {
        final DownloadTask task;
        volatile int stopReason;
        private boolean noMemory;

        Job(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            boolean failed = false;
            try {
                synchronized (DownloadManager.this) {
                    if (stopReason != 0) {
                        return;
                    }
                    task.status = Status.downloading;
                    task.downloading = true;
                }
                notifyChanged(task, false);
                try {
                    download();
                } catch (Exception e) {
                    failed = true;
                }
                synchronized (DownloadManager.this) {
                    if (stopReason == STOP_DELETE) {
                        DownloadDirectory.getInstance().getFile(task.fileName).delete();
                    } else if (stopReason != 0) {
                        saveRecord(task); // paused or error: keep downloadedSize
                    } else {
                        task.downloading = false;
                        if (noMemory) {
                            task.status = Status.no_memory;
                        } else if (failed) {
                            task.status = Status.error;
                        } else {
                            task.status = Status.completed;
                        }
                        saveRecord(task);
                        notifyChanged(task, task.status == Status.completed);
                    }
                }
            } finally {
                synchronized (DownloadManager.this) {
                    running.remove(task);
                    schedule();
                }
            }
        }

        private void download() throws IOException {
            File file = DownloadDirectory.getInstance().getFile(task.fileName);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long start = file.exists() ? Math.min(file.length(), Math.max(task.downloadedSize, 0)) : 0;

            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = connection.getResponseCode();
                if (code == 416 && start > 0 && task.totalSize > 0 && start >= task.totalSize) {
                    task.downloadedSize = (int) start; // already whole
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0; // the server ignored the range: start over
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long length = connection.getContentLength();
                long total = length >= 0 ? start + length : -1;
                String range = connection.getHeaderField("Content-Range");
                if (code == HttpURLConnection.HTTP_PARTIAL && range != null && range.lastIndexOf('/') >= 0) {
                    try {
                        total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                    } catch (NumberFormatException ignored) {
                        // keep start + length
                    }
                }
                long free = (dir != null ? dir : file.getAbsoluteFile().getParentFile()).getUsableSpace();
                if (length > 0 && length > free) {
                    noMemory = true;
                    return;
                }
                task.totalSize = total > 0 ? (int) total : 0;
                task.downloadedSize = (int) start;

                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    raf.setLength(start);
                } finally {
                    raf.close();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file, true);
                try {
                    byte[] buffer = new byte[8192];
                    long lastNotify = System.nanoTime();
                    int n;
                    while (stopReason == 0 && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        task.downloadedSize += n;
                        long now = System.nanoTime();
                        if (now - lastNotify >= PROGRESS_INTERVAL_NS) {
                            lastNotify = now;
                            notifyChanged(task, false);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (stopReason == 0) {
                    if (task.totalSize > 0 && task.downloadedSize < task.totalSize) {
                        throw new IOException("stream ended early");
                    }
                    task.totalSize = task.downloadedSize;
                }
            } finally {
                connection.disconnect();
            }
        }
    }

    // ---------------------------------------------------------------- SQLite

    private List<DownloadTask> loadRecords(boolean completed) {
        List<DownloadTask> list = new ArrayList<>();
        String selection = completed ? "status = ?" : "status <> ?";
        synchronized (db) {
            Cursor c = db.getReadableDatabase().query("tasks",
                    new String[]{"task_id", "url", "file_name", "status", "total_size", "downloaded_size", "folder"},
                    selection, new String[]{Status.completed.name()}, null, null, "_id");
            try {
                while (c.moveToNext()) {
                    DownloadTask task = new DownloadTask(c.getString(0), c.getString(1), c.getString(2), false, false);
                    try {
                        task.status = Status.valueOf(c.getString(3));
                    } catch (RuntimeException e) {
                        task.status = Status.paused;
                    }
                    task.totalSize = c.getInt(4);
                    task.downloadedSize = c.getInt(5);
                    if (!c.isNull(6)) {
                        task.folder = new Folder();
                        task.folder.name = c.getString(6);
                    }
                    list.add(task);
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    private void saveRecord(DownloadTask task) {
        if (task.id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", task.url);
        values.put("file_name", task.fileName);
        values.put("status", (task.status != null ? task.status : Status.idle).name());
        values.put("total_size", task.totalSize);
        values.put("downloaded_size", task.downloadedSize);
        values.put("folder", task.folder != null ? task.folder.name : null);
        synchronized (db) {
            SQLiteDatabase database = db.getWritableDatabase();
            if (database.update("tasks", values, "task_id = ?", new String[]{task.id}) == 0) {
                values.put("task_id", task.id);
                database.insert("tasks", null, values);
            }
        }
    }

    private void deleteRecord(String id) {
        if (id == null) {
            return;
        }
        synchronized (db) {
            db.getWritableDatabase().delete("tasks", "task_id = ?", new String[]{id});
        }
    }

    private static final class Db extends SQLiteOpenHelper {
        Db(Context context) {
            super(context, "libdownloader.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id TEXT UNIQUE,"
                    + " url TEXT, file_name TEXT, status TEXT, total_size INTEGER,"
                    + " downloaded_size INTEGER, folder TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
