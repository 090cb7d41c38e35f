package com.inet.xportal.web.util;

import java.util.Calendar;

/**
 * The Vietnamese lunar calendar (astronomical new moons and solar terms, as in Ho Ngoc Duc's
 * public algorithm), and the holiday rules that use it.
 */
public final class VietCalendarUtil {
	/** Vietnam's time zone (UTC+7), the one its lunar calendar is reckoned in. */
	public static final double VN_TIMEZONE = 7.0;

	private VietCalendarUtil() {
	}

	/**
	 * The day of a holiday rule in the given year, as epoch milliseconds at 00:00 local time: "dd/MM"
	 * is that solar date, "dd/MM/L" that lunar date (e.g. "10/03/L", the Hung Kings day). An empty
	 * or unreadable rule gives 0.
	 */
	public static long getVNeseDate(int year, String rule) {
		if (rule == null) {
			return 0;
		}
		String[] parts = rule.trim().split("/");
		try {
			int day = Integer.parseInt(parts[0].trim());
			int month = Integer.parseInt(parts[1].trim());
			if (parts.length > 2 && "L".equalsIgnoreCase(parts[2].trim())) {
				int[] solar = convertLunar2Solar(day, month, year, 0, VN_TIMEZONE);
				day = solar[0];
				month = solar[1];
				year = solar[2];
			}
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(year, month - 1, day);
			return cal.getTimeInMillis();
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	/**
	 * The solar date {day, month, year} of a lunar date; lunarLeap other than 0 asks for the leap
	 * month, and gives {0, 0, 0} when that month is not the year's leap month.
	 */
	public static int[] convertLunar2Solar(int lunarDay, int lunarMonth, int lunarYear, int lunarLeap,
			double timeZone) {
		int a11;
		int b11;
		if (lunarMonth < 11) {
			a11 = getLunarMonth11(lunarYear - 1, timeZone);
			b11 = getLunarMonth11(lunarYear, timeZone);
		} else {
			a11 = getLunarMonth11(lunarYear, timeZone);
			b11 = getLunarMonth11(lunarYear + 1, timeZone);
		}
		int k = (int) Math.floor(0.5 + (a11 - 2415021.076998695) / 29.530588853);
		int off = lunarMonth - 11;
		if (off < 0) {
			off += 12;
		}
		if (b11 - a11 > 365) {
			int leapOff = getLeapMonthOffset(a11, timeZone);
			int leapMonth = leapOff - 2;
			if (leapMonth < 0) {
				leapMonth += 12;
			}
			if (lunarLeap != 0 && lunarMonth != leapMonth) {
				return new int[] { 0, 0, 0 };
			} else if (lunarLeap != 0 || off >= leapOff) {
				off += 1;
			}
		}
		int monthStart = getNewMoonDay(k + off, timeZone);
		return jdToDate(monthStart + lunarDay - 1);
	}

	private static int jdFromDate(int dd, int mm, int yy) {
		int a = (14 - mm) / 12;
		int y = yy + 4800 - a;
		int m = mm + 12 * a - 3;
		int jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
		if (jd < 2299161) {
			jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
		}
		return jd;
	}

	private static int[] jdToDate(int jd) {
		int b;
		int c;
		if (jd > 2299160) {
			int a = jd + 32044;
			b = (4 * a + 3) / 146097;
			c = a - (b * 146097) / 4;
		} else {
			b = 0;
			c = jd + 32082;
		}
		int d = (4 * c + 3) / 1461;
		int e = c - (1461 * d) / 4;
		int m = (5 * e + 2) / 153;
		int day = e - (153 * m + 2) / 5 + 1;
		int month = m + 3 - 12 * (m / 10);
		int year = b * 100 + d - 4800 + m / 10;
		return new int[] { day, month, year };
	}

	/** The Julian day of the k-th new moon after 1900-01-01. */
	private static double newMoon(int k) {
		double t = k / 1236.85;
		double t2 = t * t;
		double t3 = t2 * t;
		double dr = Math.PI / 180;
		double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3;
		jd1 = jd1 + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr);
		double m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
		double mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
		double f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;
		double c1 = (0.1734 - 0.000393 * t) * Math.sin(m * dr) + 0.0021 * Math.sin(2 * dr * m);
		c1 = c1 - 0.4068 * Math.sin(mpr * dr) + 0.0161 * Math.sin(dr * 2 * mpr);
		c1 = c1 - 0.0004 * Math.sin(dr * 3 * mpr);
		c1 = c1 + 0.0104 * Math.sin(dr * 2 * f) - 0.0051 * Math.sin(dr * (m + mpr));
		c1 = c1 - 0.0074 * Math.sin(dr * (m - mpr)) + 0.0004 * Math.sin(dr * (2 * f + m));
		c1 = c1 - 0.0004 * Math.sin(dr * (2 * f - m)) - 0.0006 * Math.sin(dr * (2 * f + mpr));
		c1 = c1 + 0.0010 * Math.sin(dr * (2 * f - mpr)) + 0.0005 * Math.sin(dr * (2 * mpr + m));
		double deltat;
		if (t < -11) {
			deltat = 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3;
		} else {
			deltat = -0.000278 + 0.000265 * t + 0.000262 * t2;
		}
		return jd1 + c1 - deltat;
	}

	/** The sun's longitude (radians, 0..2PI) at the Julian day. */
	private static double sunLongitude(double jdn) {
		double t = (jdn - 2451545.0) / 36525;
		double t2 = t * t;
		double dr = Math.PI / 180;
		double m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2;
		double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
		double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(dr * m);
		dl = dl + (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * m) + 0.000290 * Math.sin(dr * 3 * m);
		double l = (l0 + dl) * dr;
		return l - Math.PI * 2 * Math.floor(l / (Math.PI * 2));
	}

	private static int getSunLongitude(int dayNumber, double timeZone) {
		return (int) Math.floor(sunLongitude(dayNumber - 0.5 - timeZone / 24) / Math.PI * 6);
	}

	private static int getNewMoonDay(int k, double timeZone) {
		return (int) Math.floor(newMoon(k) + 0.5 + timeZone / 24);
	}

	/** The first day of the 11th lunar month (the one holding the winter solstice) of the year. */
	private static int getLunarMonth11(int yy, double timeZone) {
		double off = jdFromDate(31, 12, yy) - 2415021.076998695;
		int k = (int) Math.floor(off / 29.530588853);
		int nm = getNewMoonDay(k, timeZone);
		if (getSunLongitude(nm, timeZone) >= 9) {
			nm = getNewMoonDay(k - 1, timeZone);
		}
		return nm;
	}

	private static int getLeapMonthOffset(int a11, double timeZone) {
		int k = (int) Math.floor((a11 - 2415021.076998695) / 29.530588853 + 0.5);
		int last;
		int i = 1;
		int arc = getSunLongitude(getNewMoonDay(k + i, timeZone), timeZone);
		do {
			last = arc;
			i++;
			arc = getSunLongitude(getNewMoonDay(k + i, timeZone), timeZone);
		} while (arc != last && i < 14);
		return i - 1;
	}
}
