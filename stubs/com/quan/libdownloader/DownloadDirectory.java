/* Stand-in for the maker's downloader library (com.quan.libdownloader), which is not available:
 * written from this project's callers and DOWNLOADER.md only. The folder downloads are written to. */
package com.quan.libdownloader;

import java.io.File;

public class DownloadDirectory {

    private static final DownloadDirectory INSTANCE = new DownloadDirectory();

    private volatile File folder;

    private DownloadDirectory() {
    }

    public static DownloadDirectory getInstance() {
        return INSTANCE;
    }

    public void setDownloadFolder(File folder) {
        this.folder = folder;
    }

    /** That file in the download folder. */
    public File getFile(String fileName) {
        return new File(folder, fileName);
    }

    /** The folder, or null while none is set (used by DownloadManager to pick a default). */
    File getFolder() {
        return folder;
    }
}
