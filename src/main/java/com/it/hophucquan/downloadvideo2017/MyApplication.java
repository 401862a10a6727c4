/*
 * Holds process-wide app state: onCreate stores this object as a static singleton, starts the
 * mobile ads SDK with an app id from resources, and caches the screen size and the runtime's max
 * heap. Folder setup is separate: initDirectories must be called before getVideoDir returns a
 * path. It builds an app folder under the storage root, with video and download subfolders,
 * creates any that are missing, and points the download library at the video folder.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.it.hophucquan.downloadvideo2017.util.DisplayUtils;
import com.it.hophucquan.downloadvideo2017.util.StorageUtils;
import com.quan.libdownloader.DownloadDirectory;

import java.io.File;

public class MyApplication extends Application {


    private boolean ready = false;
    private String storageRoot;
    private String appDir;
    private String videoDir;
    private String downloadDir;


    private int screenWidth;

    private int screenHeight;

    private long maxMemory;

    public static int selectedIndex = -1;

    private static MyApplication instance;

    /**
     * Returns null until onCreate has run, since instance is assigned there.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * read max memory for current app
     */
    private void readMaxMemory() {
        maxMemory = Runtime.getRuntime().maxMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    /**
     * Paths are joined with File.separator, so a root of "/sdcard" yields
     * "/sdcard/DownloadVideo2017/video". mkdirs also creates missing parents. The download library
     * receives the video folder, not the download folder.
     */
    public void initDirectories() {
        storageRoot = StorageUtils.getStoragePath(this);
        appDir = storageRoot + File.separator + "DownloadVideo2017";
        videoDir = appDir + File.separator + "video";
        downloadDir = appDir + File.separator + "download";

        File appFolder = new File(appDir);
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        File videoFolder = new File(videoDir);
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }

        File downloadFolder = new File(downloadDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        DownloadDirectory.getInstance().setDownloadFolder(new File(videoDir));

    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Null until initDirectories has run.
     */
    public String getVideoDir() {
        return videoDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of setup so getInstance returns this object from then on.
        instance = this;

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id_admob));

        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);

        readMaxMemory();
    }
}
