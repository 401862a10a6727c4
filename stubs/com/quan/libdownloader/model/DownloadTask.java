/* Stand-in for the maker's downloader library (com.quan.libdownloader), which is not available:
 * written from this project's callers and DOWNLOADER.md only. One download, queued or finished. */
package com.quan.libdownloader.model;

public class DownloadTask {

    public enum Status { idle, waiting, downloading, paused, completed, cancelled, error, no_memory }

    public String id;
    public String url;
    public String fileName;
    public Status status;
    public boolean selected;
    public boolean downloading;
    public int totalSize;
    public int downloadedSize;
    public Folder folder;

    /** An empty (or null) id becomes the url. */
    public DownloadTask(String id, String url, String fileName, boolean selected, boolean downloading) {
        this.id = (id == null || id.length() == 0) ? url : id;
        this.url = url;
        this.fileName = fileName;
        this.selected = selected;
        this.downloading = downloading;
        this.status = Status.idle;
    }
}
