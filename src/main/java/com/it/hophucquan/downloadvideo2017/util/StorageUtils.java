package com.it.hophucquan.downloadvideo2017.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is use for storage-related issue
 */
public class StorageUtils {

    /**
     * Get storage path
     * First check the standard primary path (always external-storage)
     * If not mounted check the extra storage part of the device,
     * falling back to the cache directory
     *
     * @param context context used for the cache directory fallback
     */
    public static String getStoragePath(Context context) {
        // Any state but mounted falls back to scanning the mount points listed in vold.fstab.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            List<String> mounts = findExternalMountPoints();
            String mount = null;
            for (String path : mounts) {
                File root = new File(path);
                if (!root.isDirectory() || !root.canWrite())
                    continue;
                // After the canWrite check, a timestamped directory is created and removed to
                // confirm the mount accepts writes. The first mount that passes is used.
                File testFile = new File(root.getAbsolutePath(), "test_" + System.currentTimeMillis());
                if (!testFile.mkdirs())
                    continue;
                testFile.delete();
                mount = root.getAbsolutePath();
                break;
            }
            // When no mount passes, the app's cache directory is returned instead.
            if (mount != null)
                return new File(mount).getAbsolutePath();
            else
                return context.getCacheDir().getAbsolutePath();
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Reads a file with its lines joined by spaces, or returns null if the path is no file
     */
    public static String readFileToString(String path) {
        // Each line is followed by one space, so "a\nb" becomes "a b "; line breaks are lost. On
        // an IOException during reading, the text read so far is returned.
        File file = new File(path);
        if (file != null && file.isFile()) {
            String text = "";
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        return text;
                    } else {
                        text = text + line + " ";
                    }
                }
            } catch (IOException ioException) {
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }
            return text;
        }
        return null;
    }


    private static ArrayList<String> findExternalMountPoints() {
        String content = StorageUtils.readFileToString("/etc/vold.fstab");
        ArrayList<String> mountPoints = new ArrayList<String>();
        if (content == null)
            return mountPoints;
        // Splits on single spaces and takes the token two places after each dev_mount as the mount
        // point. That path is kept only if it exists. A missing fstab gives an empty list.
        String[] tokens = content.split(" ");
        for (int i = 0; i < tokens.length; ++i) {
            if (!tokens[i].contains("dev_mount") || !new File(tokens[i + 2]).exists())
                continue;
            mountPoints.add(tokens[i + 2]);
        }
        return mountPoints;
    }
}
