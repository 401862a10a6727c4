/*
 * Holds one video's metadata, set once through the constructor: id, title, album, artist, display
 * name, MIME type, file path, size and duration. Album, display name, path and duration have
 * getters. toString prints every field.
 */
package com.it.hophucquan.downloadvideo2017.model;

import android.graphics.Bitmap;

public class VideoItem {
    private int id;
    private String title;
    private String album;
    private String artist;

    private String displayName;
    private String mimeType;
    public String getAlbum() {
        return album;
    }

    public String getDisplayName() {
        return displayName;
    }
    private String path;
    private long size;

    public String getPath() {
        return path;
    }

    private long duration;
    private Bitmap thumbnail;

    /**
     * Stores its arguments as given, with no checks. A null string stays null and shows as 'null'
     * in toString.
     */
    public VideoItem(int id, String title, String album, String artist, String displayName, String mimeType, String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, e.g. Video{id=3, title='a',
        // ..., size=10, ...}.
        return "Video{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                ", displayName='" + displayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
