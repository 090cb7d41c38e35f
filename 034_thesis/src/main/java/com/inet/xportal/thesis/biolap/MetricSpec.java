package com.inet.xportal.thesis.biolap;

import io.druid.query.topn.NumericTopNMetricSpec;
import io.druid.query.topn.TopNMetricSpec;

/**
 * The metric a topN query ranks its dimension values by.
 */
public class MetricSpec {

	private TopNMetricSpec metricSpec;

	private MetricSpec() {
	}

	public static MetricSpec builder() {
		return new MetricSpec();
	}

	/**
	 * Ranks by the named aggregator, largest first.
	 */
	public MetricSpec numeric(String metric) {
		metricSpec = new NumericTopNMetricSpec(metric);
		return this;
	}

	public TopNMetricSpec getMetricSpec() {
		return metricSpec;
	}
}
