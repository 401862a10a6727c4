/*
 * Checks two rules under Robolectric: FileCopier.matchesAnyPattern against
 * AppConfig.VIDEO_PATTERNS, and MimeUtils.getMimeType on URLs. Each case passes its input as the
 * assertion message, so a failure names the address that broke.
 */
package com.it.hophucquan.downloadvideo2017;

import com.it.hophucquan.downloadvideo2017.util.FileCopier;
import com.it.hophucquan.downloadvideo2017.util.MimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that decide what is a video: AppConfig's patterns and MimeUtils. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    /** Whole mp4/3gp addresses match, with or without a query; other types, partial matches and no patterns don't. */
    @Test
    public void videoPatternsMatchWholeMp4And3gpAddresses() {
        for (String video : new String[]{"http://a.com/v/clip.mp4", "https://a.com/clip.3gp", "https://a.com/clip.mp4?t=1&s=2"}) {
            assertTrue(video, FileCopier.matchesAnyPattern(video, AppConfig.VIDEO_PATTERNS));
        }
        // These pin that a match must cover the whole address: a longer path, leading text,
        // another scheme, or the name only in a query all fail.
        for (String other : new String[]{"http://a.com/clip.webm", "http://a.com/clip.mp4.html", "http://a.com/clip.mp4/next",
                "see http://a.com/clip.mp4", "ftp://a.com/clip.mp4", "http://a.com/page?f=clip.mp4"}) {
            assertFalse(other, FileCopier.matchesAnyPattern(other, AppConfig.VIDEO_PATTERNS));
        }
        assertFalse(FileCopier.matchesAnyPattern("http://a.com/v/clip.mp4", Collections.<String>emptyList()));
    }

    /** Special extensions get fixed types; others fall back to the platform's map, or null. */
    @Test
    public void mimeTypesForSpecialExtensionsThenPlatformMap() {
        // The js case carries a query, so its type must come from the extension with the query
        // left out.
        String[][] cases = {{"x.js?v=2", "text/javascript"}, {"x.woff", "application/font-woff"},
                {"x.woff2", "application/font-woff2"}, {"x.ttf", "application/x-font-ttf"},
                {"x.eot", "application/vnd.ms-fontobject"}, {"x.svg", "image/svg+xml"},
                {"x.mp4", "video/mp4"}, {"x.3gp", "video/3gpp"}};
        for (String[] c : cases) {
            // Every input gets the same host prefix, so only the path decides the type.
            assertEquals(c[0], c[1], MimeUtils.getMimeType("http://a.com/" + c[0]));
        }
        assertNull(MimeUtils.getMimeType("http://a.com/stream"));
    }
}
