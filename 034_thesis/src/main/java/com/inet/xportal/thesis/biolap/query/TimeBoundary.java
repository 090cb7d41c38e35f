package com.inet.xportal.thesis.biolap.query;

/**
 * A timeBoundary query: the earliest and latest times of the datasource's rows.
 */
public class TimeBoundary extends DruidQuery<TimeBoundary> {

	private TimeBoundary() {
		super("timeBoundary");
	}

	public static TimeBoundary builder() {
		return new TimeBoundary();
	}

	/**
	 * True asks for the latest time only, false for the earliest only, null for both.
	 */
	public TimeBoundary maxTime(Boolean bound) {
		return put("bound", bound == null ? null : bound ? "maxTime" : "minTime");
	}
}
