/* Stand-in for the maker's downloader library (com.quan.libdownloader), which is not available:
 * written from this project's callers and DOWNLOADER.md only. Asks a server for a file's length. */
package com.quan.libdownloader.core;

import java.net.HttpURLConnection;
import java.net.URL;

public class FileLengthTask implements Runnable {

    /** Called on the thread that runs the task. */
    public interface Callback {
        void onMessage(String message);

        void onTotalLength(boolean isFinish, int totalLength);
    }

    private final String url;
    private final Callback callback;

    public FileLengthTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                callback.onMessage("HTTP " + code);
                return;
            }
            int length = connection.getContentLength();
            if (length < 0) {
                callback.onMessage("unknown length");
                return;
            }
            callback.onTotalLength(true, length);
        } catch (Exception e) {
            callback.onMessage(String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
