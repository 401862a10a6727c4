package com.it.hophucquan.downloadvideo2017;

import java.util.Arrays;
import java.util.List;

/**
 * App-wide constants
 */
public class AppConfig {

    /**
     * Whole-URL patterns (for String.matches) of .mp4 and .3gp addresses, with or without a query
     */
    public static final List<String> VIDEO_PATTERNS = Arrays.asList(
            "https?://[^?]+\\.mp4(\\?.*)?",
            "https?://[^?]+\\.3gp(\\?.*)?");

    /**
     * Authority of the manifest's FileProvider, which hands video files to players and share targets
     */
    public static final String FILE_PROVIDER = "com.it.hophucquan.downloadvideo2017.fileprovider";
}
