package com.it.hophucquan.downloadvideo2017.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * copy a file to other location
 */
public class FileCopier {

    /**
     * copy 1 file by source path and target path
     *
     * @param oldPath source file path
     * @param newPath target file path
     */
    public static void copyFile(String oldPath, String newPath) {
        // Does nothing if oldPath does not exist, and overwrites an existing target. Every failure
        // is caught and printed, so the caller gets no sign that the copy failed.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //file exist
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //byte length
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    inStream.close();
                    if (fs != null) {
                        fs.close();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("\u590d\u5236\u5355\u4e2a\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
            e.printStackTrace();
        }
    }


    /**
     * check if target matches any of the patterns in the match-pattern list
     */
    public static boolean matchesAnyPattern(String target, List<String> patterns) {

        // Each pattern must match the whole string, as String.matches requires, so "b" does not
        // match "abc". An empty list returns false.
        for (String pattern : patterns) {
            if (target.matches(pattern)) {
                return true;
            }
        }
        return false;

    }
}
