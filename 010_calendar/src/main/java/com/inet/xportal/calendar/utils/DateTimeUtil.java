package com.inet.xportal.calendar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.fortuna.ical4j.model.DateTime;

/**
 * Date helpers of the calendar: period bounds (start at 00:00:00.000, end at 23:59:59.999 in the
 * JVM zone) and the iCal UTC text form "yyyyMMdd'T'HHmmss'Z'".
 */
public class DateTimeUtil {

	private static final String ISO_UTC = "yyyyMMdd'T'HHmmss'Z'";

	public static void digit2(StringBuffer buf, int val) {
		buf.append(String.format("%02d", val));
	}

	public static void digit4(StringBuffer buf, int val) {
		buf.append(String.format("%04d", val));
	}

	public static Date long2date(long val) {
		return new Date(val);
	}

	public static boolean isISODateTimeUTC(String val) {
		return val != null && val.matches("\\d{8}T\\d{6}Z");
	}

	/**
	 * Parses "yyyyMMdd'T'HHmmss'Z'" (UTC); a value without the trailing Z is read as UTC too.
	 */
	public static Date fromISODateTimeUTC(String val) {
		SimpleDateFormat fmt = new SimpleDateFormat(ISO_UTC);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return fmt.parse(val.endsWith("Z") ? val : val + "Z");
		} catch (ParseException ex) {
			throw new IllegalArgumentException("Bad UTC date time: " + val, ex);
		}
	}

	/**
	 * The zone id of the date time: its own zone, UTC, or the JVM zone for a floating one.
	 */
	public static String getDisplayTimeZone(DateTime date) {
		if (date != null && date.getTimeZone() != null) {
			return date.getTimeZone().getID();
		}
		if (date != null && date.isUtc()) {
			return "UTC";
		}
		return TimeZone.getDefault().getID();
	}

	/** Start and end of the day of the date. */
	public static Date[] getSEDay(Date date) {
		Calendar start = startOfDay(date);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_YEAR, 1);
		end.add(Calendar.MILLISECOND, -1);
		return new Date[] { start.getTime(), end.getTime() };
	}

	/** Start and end of the week (first day as the JVM locale says) holding the date. */
	public static Date[] getSEWeek(Date date) {
		Calendar start = startOfDay(date);
		start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
		if (start.getTime().after(date)) {
			start.add(Calendar.WEEK_OF_YEAR, -1);
		}
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_YEAR, 7);
		end.add(Calendar.MILLISECOND, -1);
		return new Date[] { start.getTime(), end.getTime() };
	}

	/**
	 * Start and end of the month holding the date, widened by daysBefore and daysAfter, so a month
	 * grid showing the neighbouring days (e.g. 6 before, 14 after) is covered.
	 */
	public static Date[] getSEMonth(Date date, int daysBefore, int daysAfter) {
		Calendar start = startOfDay(date);
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		end.add(Calendar.DAY_OF_YEAR, daysAfter);
		end.add(Calendar.MILLISECOND, -1);
		start.add(Calendar.DAY_OF_YEAR, -daysBefore);
		return new Date[] { start.getTime(), end.getTime() };
	}

	/** From the start of today to the end of the days-th day (today counts as the first). */
	public static Date[] getTopNOFWeek(int days) {
		Calendar start = startOfDay(new Date());
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_YEAR, Math.max(days, 1));
		end.add(Calendar.MILLISECOND, -1);
		return new Date[] { start.getTime(), end.getTime() };
	}

	private static Calendar startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
