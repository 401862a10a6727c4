package com.it.hophucquan.downloadvideo2017.util;

/**
 * This class is use for some string operations
 */
public class StringUtils {

    /**
     * True for null or "", but false for whitespace such as " ".
     */
    public static boolean isEmpty(String value) {
        if (value == null || value.length() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
