package com.inet.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing with a SimpleDateFormat pattern.
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static Date getDate(String value, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(value);
    }

    /**
     * The date of a text holding milliseconds since the epoch; null when the text is not such a number.
     */
    public static Date getDate(String value) {
        try {
            return value == null ? null : new Date(Long.parseLong(value.trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
