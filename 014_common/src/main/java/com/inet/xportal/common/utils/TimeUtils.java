package com.inet.xportal.common.utils;

import java.util.concurrent.TimeUnit;

/**
 * Time span helpers.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The time from start to end (epoch milliseconds) in the given unit, rounded down.
     */
    public static long hourDiff(long start, long end, TimeUnit unit) {
        return unit.convert(end - start, TimeUnit.MILLISECONDS);
    }
}
