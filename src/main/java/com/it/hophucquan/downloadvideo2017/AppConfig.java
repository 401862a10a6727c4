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
}
