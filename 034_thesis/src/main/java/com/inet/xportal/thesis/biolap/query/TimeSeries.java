package com.inet.xportal.thesis.biolap.query;

/**
 * A timeseries query: the aggregators for each granularity bucket of the intervals.
 */
public class TimeSeries extends DruidQuery<TimeSeries> {

	private TimeSeries() {
		super("timeseries");
	}

	public static TimeSeries builder() {
		return new TimeSeries();
	}

	public TimeSeries descending(Boolean descending) {
		return put("descending", descending);
	}
}
