package com.inet.xportal.service.web.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Periods of the one-gate reports. Each period is a pair {first instant, last instant}.
 */
public final class DateUtils {

    /** Pattern the periods are displayed (and report records keyed) with. */
    public static final String DISPLAY_PATTERN = "dd/MM/yyyy";

    private DateUtils() {
    }

    /**
     * @param month month of the year, 1 for January; months past 12 run on into the next year
     * @param year the year
     * @return the month from its first to its last millisecond
     */
    public static Date[] getByMonth(int month, int year) {
        Calendar start = startOfDay(year, month - 1, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);
        return new Date[] { start.getTime(), end.getTime() };
    }

    /**
     * @param month month of the current year, 1 for January
     * @return the month from its first to its last millisecond
     */
    public static Date[] getByMonth(int month) {
        return getByMonth(month, Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * @param year the year, null for the current one
     * @return the year from its first to its last millisecond
     */
    public static Date[] getByYear(Integer year) {
        int y = year == null ? Calendar.getInstance().get(Calendar.YEAR) : year;
        Calendar start = startOfDay(y, Calendar.JANUARY, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.MILLISECOND, -1);
        return new Date[] { start.getTime(), end.getTime() };
    }

    /**
     * @param period 0 the current quarter up to now; 1 and 2 the first and second quarters before it
     *        (whole); 3 the current year up to now
     * @return the period
     */
    public static Date[] getDate(int period) {
        Calendar now = Calendar.getInstance();
        if (period == 3) {
            return new Date[] { startOfDay(now.get(Calendar.YEAR), Calendar.JANUARY, 1).getTime(), now.getTime() };
        }
        Calendar start = startOfDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) / 3 * 3, 1);
        if (period == 0) {
            return new Date[] { start.getTime(), now.getTime() };
        }
        start.add(Calendar.MONTH, -3 * period);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 3);
        end.add(Calendar.MILLISECOND, -1);
        return new Date[] { start.getTime(), end.getTime() };
    }

    /**
     * @param dates a period
     * @return its first and last day as displayed ({@link #DISPLAY_PATTERN}); null for a missing date
     */
    public static String[] getDateDisplay(Date[] dates) {
        SimpleDateFormat format = new SimpleDateFormat(DISPLAY_PATTERN);
        String[] display = new String[dates.length];
        for (int i = 0; i < dates.length; i++) {
            display[i] = dates[i] == null ? null : format.format(dates[i]);
        }
        return display;
    }

    private static Calendar startOfDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}
