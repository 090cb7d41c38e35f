package com.inet.base.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True when the string is not null and not empty.
     */
    public static boolean hasLength(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * The string itself, or an empty string for null.
     */
    public static String getValue(String str) {
        return str == null ? "" : str;
    }
}
