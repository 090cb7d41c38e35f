package com.inet.xportal.web.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Month facts of the Vietnamese lunar calendar, worked out with VietCalendarUtil (UTC+7).
 */
public final class LunarUtil {

	private LunarUtil() {
	}

	/**
	 * The leap month of the lunar year (1..12), or 0 when the year has none.
	 */
	public static int leapMonth(int year) {
		for (int m = 1; m <= 12; m++) {
			if (VietCalendarUtil.convertLunar2Solar(1, m, year, 1, VietCalendarUtil.VN_TIMEZONE)[0] != 0) {
				return m;
			}
		}
		return 0;
	}

	/**
	 * The number of days (29 or 30) of the regular lunar month of the year.
	 */
	public static int monthDays(int year, int month) {
		int[] start = VietCalendarUtil.convertLunar2Solar(1, month, year, 0, VietCalendarUtil.VN_TIMEZONE);
		// the month after is the leap month of the same number when there is one
		int[] next = VietCalendarUtil.convertLunar2Solar(1, month, year, 1, VietCalendarUtil.VN_TIMEZONE);
		if (next[0] == 0) {
			next = month == 12 ? VietCalendarUtil.convertLunar2Solar(1, 1, year + 1, 0, VietCalendarUtil.VN_TIMEZONE)
					: VietCalendarUtil.convertLunar2Solar(1, month + 1, year, 0, VietCalendarUtil.VN_TIMEZONE);
		}
		return (int) ((utcMillis(next) - utcMillis(start)) / 86400000L);
	}

	private static long utcMillis(int[] dmy) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(dmy[2], dmy[1] - 1, dmy[0]);
		return cal.getTimeInMillis();
	}
}
