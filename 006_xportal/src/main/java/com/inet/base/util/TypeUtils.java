package com.inet.base.util;

/**
 * Conversion of text values to numbers with a fallback.
 */
public class TypeUtils {

    /**
     * The text as an int (surrounding blanks ignored); the fallback when it is null or not a number.
     */
    public static int toInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
