/*
 * Maps a URL's file extension to a MIME type. Six web-asset extensions (scripts, fonts and SVG)
 * are mapped by hand, and every other extension is looked up in the platform MimeTypeMap.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.webkit.MimeTypeMap;

/**
 * This class is use for get MIME type.
 */
public class MimeUtils {

    public static String getMimeType(String url) {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // If the extension is null, type stays null and null is returned.
        if (extension != null) {
            // handle some strange extension
            if (extension.equals("js")) {
                type = "text/javascript";
            } else if (extension.equals("woff")) {
                type = "application/font-woff";
            } else if (extension.equals("woff2")) {
                type = "application/font-woff2";
            } else if (extension.equals("ttf")) {
                type = "application/x-font-ttf";
            } else if (extension.equals("eot")) {
                type = "application/vnd.ms-fontobject";
            } else if (extension.equals("svg")) {
                type = "image/svg+xml";
            } else {
                // Returns null when the platform map has no entry, so callers must handle a null
                // type. Example: "clip.mp4" gives whatever the platform lists for mp4, while
                // "app.js" never reaches this line and gives "text/javascript".
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }

        return type;
    }

}
