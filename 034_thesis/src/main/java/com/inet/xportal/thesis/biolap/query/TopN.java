/*
 * Builds a Druid topN query from builder(). threshold, dimension and metric each store one query
 * key through put and return a TopN so calls chain.
 */
package com.inet.xportal.thesis.biolap.query;

import com.inet.xportal.thesis.biolap.MetricSpec;

import io.druid.query.dimension.DimensionSpec;
import io.druid.query.topn.TopNMetricSpec;

/**
 * A topN query: the threshold values of one dimension, ranked by a metric.
 */
public class TopN extends DruidQuery<TopN> {

	private TopN() {
		super("topN");
	}

	public static TopN builder() {
		return new TopN();
	}

	public TopN threshold(Integer threshold) {
		return put("threshold", threshold);
	}

	public TopN dimension(DimensionSpec dimension) {
		// The DimensionSpec goes straight to node, with no null test before it, unlike metric
		// below.
		return put("dimension", node(dimension, DimensionSpec.class));
	}

	public TopN metric(MetricSpec metric) {
		// A null MetricSpec stores null. Otherwise its inner spec is converted as a
		// TopNMetricSpec.
		return put("metric", metric == null ? null : node(metric.getMetricSpec(), TopNMetricSpec.class));
	}
}
