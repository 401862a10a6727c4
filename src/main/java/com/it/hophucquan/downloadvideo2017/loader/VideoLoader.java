/*
 * Queries MediaStore's external video table with every column and turns each row into a VideoItem,
 * filling in a missing folder or display name from the file path. getString and getLong read
 * columns by name and give null or 0 for a column the provider lacks, so loadVideos keeps working
 * when some columns are absent. The cursor is always closed, even when reading a row throws.
 */
package com.it.hophucquan.downloadvideo2017.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.it.hophucquan.downloadvideo2017.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's videos from MediaStore
 */
public class VideoLoader {

    /**
     * Used only for its ContentResolver; the query runs again on every loadVideos call and nothing
     * is cached.
     */
    private Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * All external videos, in MediaStore's order. The album of each is the folder it lies in (its bucket,
     * else the parent folder of its file). Never null; empty when nothing can be read.
     */
    public List<VideoItem> loadVideos() {
        List<VideoItem> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // The resolver gives a null cursor when the provider can't be reached, and the result is
        // then an empty list rather than null.
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                String path = getString(cursor, MediaStore.Video.Media.DATA);
                String folder = getString(cursor, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                String displayName = getString(cursor, MediaStore.Video.Media.DISPLAY_NAME);
                // Both fallbacks need the path. A row with no DATA keeps a null folder and name
                // but is still added. E.g. /sdcard/Movies/a.mp4 with an empty bucket gets the
                // album "Movies" and the display name "a.mp4".
                if (path != null) {
                    File file = new File(path);
                    if (TextUtils.isEmpty(folder) && file.getParentFile() != null) {
                        folder = file.getParentFile().getName();
                    }
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = file.getName();
                    }
                }
                videos.add(new VideoItem(
                        (int) getLong(cursor, MediaStore.Video.Media._ID),
                        getString(cursor, MediaStore.Video.Media.TITLE),
                        folder,
                        getString(cursor, MediaStore.Video.Media.ARTIST),
                        displayName,
                        getString(cursor, MediaStore.Video.Media.MIME_TYPE),
                        path,
                        getLong(cursor, MediaStore.Video.Media.SIZE),
                        getLong(cursor, MediaStore.Video.Media.DURATION)));
            }
        } finally {
            // Closing in finally releases the cursor even when a column read or the VideoItem
            // constructor throws.
            cursor.close();
        }
        return videos;
    }

    /**
     * null when the column is missing
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column the cursor doesn't have.
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * 0 when the column is missing
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
