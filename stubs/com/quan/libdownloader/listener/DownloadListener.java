/* Stand-in for the maker's downloader library (com.quan.libdownloader), which is not available:
 * written from this project's callers and DOWNLOADER.md only. */
package com.quan.libdownloader.listener;

import com.quan.libdownloader.model.DownloadTask;

/** Told of every status or progress change of a task, on the main thread. */
public interface DownloadListener {
    void onChanged(DownloadTask task);
}
