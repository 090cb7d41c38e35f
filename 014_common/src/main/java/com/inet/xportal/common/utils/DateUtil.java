package com.inet.xportal.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Day and month bounds in the server's time zone.
 */
public final class DateUtil {

	private DateUtil() {
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * The first millisecond of the day of the date (00:00:00.000).
	 */
	public static Date getBeginDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return startOfDay(cal).getTime();
	}

	/**
	 * The last millisecond of the day of the date (23:59:59.999).
	 */
	public static Date getEndDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return endOfDay(cal).getTime();
	}

	/**
	 * The first millisecond of the month of the calendar, which is left unchanged.
	 */
	public static Date getFirstDateOfMonth(Calendar calendar) {
		Calendar cal = (Calendar) calendar.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return startOfDay(cal).getTime();
	}

	/**
	 * The last millisecond of the month of the calendar, which is left unchanged.
	 */
	public static Date getLastDateOfMonth(Calendar calendar) {
		Calendar cal = (Calendar) calendar.clone();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return endOfDay(cal).getTime();
	}

	private static Calendar startOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static Calendar endOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal;
	}
}
