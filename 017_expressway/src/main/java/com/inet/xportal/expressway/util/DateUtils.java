/*
 * Does date arithmetic on java.util.Calendar in the default time zone and locale: start and end
 * instants for a day, month or year, parsing of comma-separated schedule and weekday strings, and
 * an appointment deadline. computeAppointment runs resetDay, resetHour and resetDeadline in order
 * on one Calendar, adds working days, then calls holiday. Weekday tests subtract the locale's
 * first day of week, so offset 0 is that day and 6 the last.
 */
package com.inet.xportal.expressway.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date and Time utility class for Date/Time calculator:
 * 
 * - Calculate for appointment date/for ticket status and date
 * 
 * - Calculate for Datetime for analytics
 */
public class DateUtils {

    // Default process time, in days.
    public static final int DEFAUL_PROCESS_TIME = 15;

    public static long appointmentBuilder(int totaltime) {
        Calendar calendar = Calendar.getInstance();

        // totaltime counts hours and is cut to whole days: 30 gives 1 day, 23 gives 0 and returns
        // the current time, and zero or less uses the 15-day default.
        if (totaltime <= 0) {
            calendar.add(Calendar.DAY_OF_YEAR, DEFAUL_PROCESS_TIME);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, (totaltime / 24));
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Use to calculate the proc time. 
     * @param schedule
     * @return
     */
    public static int[] scheduleBuilder(String schedule) {
        int[] result = new int[]{
            0, 0, 0, 0
        };
        int index = 0;
        // Each item is H or H:mm turned into minutes since midnight, so 7:30,11,13:00,17 gives
        // [450, 660, 780, 1020]. Unfilled slots stay 0, a fifth item overflows the array, and
        // non-numeric text throws NumberFormatException.
        for (String time : schedule.split(",")) {
            String[] hour = time.split(":");
            result[index] = Integer.parseInt(hour[0]) * 60;

            if (hour.length > 1) {
                result[index] += Integer.parseInt(hour[1]);
            }
            index++;
        }
        return result;
    }

    /**
     * Builder for time range.
     * @param dow
     * @return
     */
    public static int[] dowBuilder(String dow) {
        int index = 0;
        String[] days = dow.split(",");
        int[] proc = new int[days.length];
        for (String day : days) {
            proc[index] = Integer.parseInt(day);
            index++;
        }
        return proc;
    }

    /**
     * Validate whether the value lies within the given range.
     * @param range
     * @param date
     * @return Boolean TRUE/FALSE 
     */
    public static boolean isBetween(int[] range, int date) {
        // Inclusive at both ends, and reads only the first two elements.
        return date >= range[0] && date <= range[1];
    }

    public static Date endOfMonth(int month, int year) {
        Calendar cal = Calendar.getInstance();
        // month is zero-based here, unlike getDate(int, int, int). Setting the day to 1 first
        // keeps a current date such as the 31st from rolling into the next month when a shorter
        // month is set.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTime();
    }

    public static Date beginOfYear(int year) {
        Calendar cal = Calendar.getInstance();
        if (year > 0) {
            cal.set(Calendar.YEAR, year);
        }
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MILLISECOND, 1);

        return cal.getTime();
    }

    public static Date endOfYear(int year) {
        Calendar cal = Calendar.getInstance();
        if (year > 0) {
            cal.set(Calendar.YEAR, year);
        }

        cal.set(Calendar.MONTH, cal.getMaximum(Calendar.MONTH));
        // Setting DAY_OF_YEAR last makes Calendar resolve to the year's final day, whether the
        // year has 365 or 366 days.
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTime();
    }

    public static Date[] getDayMonth() {
        return getDayMonth(new Date());
    }

    public static Date[] getDayMonth(Date day) {
        return getDayMonth(day, 0);
    }

    public static boolean isSunday(Date today) {
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        return c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() == 0;
    }

    public static boolean isSaturday(Date today) {
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        return c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() == 6;
    }

    public static Date getDate(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 1);

        return cal.getTime();
    }

    public static Date[] getSEDay(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);

        // Start is 00:00:01 and stop is 23:59:59; both keep the millisecond of the input.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        Date start = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Date stop = cal.getTime();

        return new Date[]{
            start, stop
        };
    }

    public static Date getDate(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // month is 1-based here, so getDate(5, 3, y) gives 5 March of year y at 00:00:00.001.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 1);

        return getDate(cal.getTime());
    }

    public static Date[] getDayMonth(Date day, int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        if (offset != 0) {
            // offset shifts whole months first, so -1 from any March day yields February. The end
            // keeps millisecond 1, so it is 23:59:59.001.
            cal.add(Calendar.MONTH, offset);
        }
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 1);
        Date start = new Date(cal.getTime().getTime());
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 1);

        return new Date[]{
            start, cal.getTime()
        };
    }

    public static int getYear(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        return cal.get(Calendar.YEAR);
    }

    public static Date[] getYear() {
        return getYear(0);
    }

    public static Date[] getYear(int year) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date());
        if (year > 0) {
            cal.set(Calendar.YEAR, year);
        }

        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 1);
        Date start = new Date(cal.getTime().getTime());
        cal.set(Calendar.DATE, 31);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return new Date[]{
            start, cal.getTime()
        };
    }

    /**
     * mins is split into 8-hour days and leftover hours, and 0 returns null. In a Sunday-first
     * locale, a start of Wednesday 09:00 with mins 20 gives 2 days and 4 hours: 13:00 passes 11,
     * so 2 hours are added to reach 15:00, resetDeadline snaps that to 16:00, and offset 3+2 is
     * not above 5, so the result is Friday 16:00 before holidays.
     */
    public static Date computeAppointment(List<Long> holidays, Date start, int mins) {
        if (mins == 0) {
            return null;
        }
        int minStartDay = mins / 8;
        int minStartHour = mins % 8;

        Calendar cal = Calendar.getInstance();
        cal.setTime(start);

        // Reset the day of time.
        resetDay(cal);

        resetHour(cal);
        int totalHour = cal.get(Calendar.HOUR_OF_DAY);
        cal.add(Calendar.HOUR_OF_DAY, minStartHour);
        int EAD = cal.get(Calendar.HOUR_OF_DAY);

        int shift = 0;

        // An hour of 17 or later, or before 7, jumps 14 hours, so 18:00 becomes 08:00 the next
        // day. EAD grows by 14 so that the shift test sees the jump.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 17 || cal.get(Calendar.HOUR_OF_DAY) < 7) {
            cal.add(Calendar.HOUR_OF_DAY, 14);
            EAD += 14;
        }
        if (totalHour < 11 && (EAD > 11)) {
            shift = 1;
        } else if (totalHour > 11 && (EAD > 35)) {
            shift = 1;
        }
        if (shift > 0) {
            cal.add(Calendar.HOUR_OF_DAY, shift * 2);
        }
        resetDeadline(cal);
        // Skip weekends for the remaining working days.
        if ((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + minStartDay % 5) > 5) {
            cal.add(Calendar.DATE, minStartDay + (minStartDay / 5) * 2 + 2);
        } else {
            cal.add(Calendar.DATE, minStartDay + (minStartDay / 5) * 2);
        }

        // Check for any holidays.
        holiday(holidays, start, cal);

        return cal.getTime();
    }

    public static void holiday(List<Long> holidays, Date start, Calendar cal) {
        for (long holiday : holidays) {
            // A holiday counts when it lies strictly within start minus 21600000 ms and the
            // current deadline plus the same margin. The list is scanned once in its order while
            // cal moves, so an earlier push can bring later entries into range.
            if (start.getTime() - 21600000L < holiday && holiday < cal.getTimeInMillis() + 21600000L) {
                cal.add(Calendar.DATE, 1);
                if (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() > 5) {
                    cal.add(Calendar.DATE, 2);
                }
            }
        }
    }

    public static void resetHour(Calendar cal) {
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // 17:00 or later moves to 07:00 the next day, before 07:00 moves to 07:00, 12:xx moves to
        // 13:00, and minutes are always zeroed.
        if (hour >= 17) {
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 7);
        } else if (hour < 7) {
            cal.set(Calendar.HOUR_OF_DAY, 7);
        } else if (hour > 11 && hour < 13) {
            cal.set(Calendar.HOUR_OF_DAY, 13);
        }
        cal.set(Calendar.MINUTE, 0);
    }

    public static void resetDeadline(Calendar cal) {
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Before 10 snaps to 10:00, 10 up to 16 snaps to 16:00, and 16 or later moves to 10:00 the
        // next day.
        if (hour >= 16) {
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 10);
        } else if (hour < 10) {
            cal.set(Calendar.HOUR_OF_DAY, 10);
        } else if (hour >= 10 && hour < 16) {
            cal.set(Calendar.HOUR_OF_DAY, 16);
        }
        cal.set(Calendar.MINUTE, 0);
    }

    public static void resetDay(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
        // Offset 0 moves one day ahead and offset 6 moves two, both to 07:01; other days are
        // unchanged.
        if (day == 0) {
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 7);
            cal.set(Calendar.MINUTE, 1);
        } else if (day == 6) {
            cal.add(Calendar.DATE, 2);
            cal.set(Calendar.HOUR_OF_DAY, 7);
            cal.set(Calendar.MINUTE, 1);
        }
    }
}
