package com.inet.xportal.web.fulltext.data;

import java.util.concurrent.TimeUnit;

/**
 * A span of time in a unit, written as the fulltext index takes it: "100ms", "30s", "5m", "2h", "1d".
 */
public class TimeValue {

	private final long duration;
	private final TimeUnit unit;

	public TimeValue(long duration, TimeUnit unit) {
		this.duration = duration;
		this.unit = unit;
	}

	public long getDuration() {
		return duration;
	}

	public TimeUnit getUnit() {
		return unit;
	}

	public long millis() {
		return unit.toMillis(duration);
	}

	/**
	 * Reads the form toString() writes; a bare number is milliseconds.
	 */
	public static TimeValue parseTimeValue(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim().toLowerCase();
		String[][] units = { { "nanos", "NANOSECONDS" }, { "micros", "MICROSECONDS" }, { "ms", "MILLISECONDS" },
				{ "s", "SECONDS" }, { "m", "MINUTES" }, { "h", "HOURS" }, { "d", "DAYS" } };
		for (String[] u : units) {
			if (s.endsWith(u[0])) {
				return new TimeValue(Long.parseLong(s.substring(0, s.length() - u[0].length()).trim()),
						TimeUnit.valueOf(u[1]));
			}
		}
		return new TimeValue(Long.parseLong(s), TimeUnit.MILLISECONDS);
	}

	@Override
	public String toString() {
		switch (unit) {
		case NANOSECONDS:
			return duration + "nanos";
		case MICROSECONDS:
			return duration + "micros";
		case SECONDS:
			return duration + "s";
		case MINUTES:
			return duration + "m";
		case HOURS:
			return duration + "h";
		case DAYS:
			return duration + "d";
		default:
			return duration + "ms";
		}
	}
}
