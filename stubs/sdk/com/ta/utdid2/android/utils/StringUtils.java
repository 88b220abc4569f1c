package com.ta.utdid2.android.utils;

/**
 * Stand-in for the utdid library's StringUtils: only isEmpty, which the app calls.
 */
public class StringUtils {

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
