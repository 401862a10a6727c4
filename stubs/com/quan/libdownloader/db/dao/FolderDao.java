/* Stand-in for the maker's downloader library (com.quan.libdownloader), which is not available:
 * written from this project's callers and DOWNLOADER.md only. The folders videos are filed under,
 * kept in SQLite; the store starts with one folder. */
package com.quan.libdownloader.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quan.libdownloader.DownloadManager;
import com.quan.libdownloader.model.DownloadTask;
import com.quan.libdownloader.model.Folder;

import java.util.ArrayList;
import java.util.List;

public class FolderDao {

    /** Name of the folder the store starts with (the app's default folder). */
    private static final String DEFAULT_FOLDER = "Default";

    private final Context context;
    private final Helper helper;

    public FolderDao(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.helper = new Helper(this.context);
    }

    public List<Folder> getFolders() {
        List<Folder> folders = new ArrayList<>();
        synchronized (Helper.class) {
            Cursor cursor = helper.getReadableDatabase().query("folders", new String[]{"name"},
                    null, null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    Folder folder = new Folder();
                    folder.name = cursor.getString(0);
                    folders.add(folder);
                }
            } finally {
                cursor.close();
            }
        }
        return folders;
    }

    /** Files the task under that folder and saves the task's record. */
    public void moveToFolder(String folderName, DownloadTask task) {
        Folder folder = new Folder();
        folder.name = folderName;
        task.folder = folder;
        DownloadManager.getInstance(context).saveVideo(task);
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "libdownloader_folders.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            ContentValues values = new ContentValues();
            values.put("name", DEFAULT_FOLDER);
            db.insert("folders", null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
