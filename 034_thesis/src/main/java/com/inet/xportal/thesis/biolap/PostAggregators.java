/*
 * Collects Druid post-aggregators through chained calls. Each named method builds one
 * post-aggregator with the matching Aggregator factory and passes it to add. add returns this so
 * calls can be chained, and getAggregators hands back the collected list at the end.
 */
package com.inet.xportal.thesis.biolap;

import io.druid.query.aggregation.PostAggregator;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Every call to builder() returns a new instance, so aggregators added in earlier calls
 * do not carry over.
 */
public class PostAggregators {
	
	/**
	 * Keeps insertion order. add keeps this list free of nulls and of entries equal to one already
	 * present.
	 */
	private final List<PostAggregator> aggregators;
	
	private PostAggregators() {
		aggregators = new ArrayList<PostAggregator>();
	}

	/**
	 * Returns a new builder.
	 */
	public static PostAggregators builder() {
		return new PostAggregators();
	}
	

	public PostAggregators doubleGreatest(@NonNull String name, @NonNull List<PostAggregator> fields) {
		return add(Aggregator.doubleGreatest(name, fields));
	}

	public PostAggregators doubleLeast(@NonNull String name, @NonNull List<PostAggregator> fields) {
		return add(Aggregator.doubleLeast(name, fields));
	}

	public PostAggregators longGreatest(@NonNull String name, @NonNull List<PostAggregator> fields) {
		return add(Aggregator.longGreatest(name, fields));
	}

	public PostAggregators longLeast(@NonNull String name, @NonNull List<PostAggregator> fields) {
		return add(Aggregator.longLeast(name, fields));
	}

	public PostAggregators constant(@NonNull String name, @NonNull Number value) {
		return add(Aggregator.constant(name, value));
	}

	public PostAggregators hyperUnique(@NonNull String name, @NonNull String fieldName) {
		return add(Aggregator.hyperUnique(name, fieldName));
	}

	public PostAggregators fieldAccess(@NonNull String name, @NonNull String fieldName) {
		// Shorthand for the three-argument form, with finalizing set to false.
		return add(Aggregator.fieldAccess(name, fieldName,false));
	}

	public PostAggregators fieldAccess(@NonNull String name, @NonNull String fieldName, Boolean finalizing) {
		return add(Aggregator.fieldAccess(name, fieldName, finalizing));
	}

	public PostAggregators arithmetic(@NonNull String name, @NonNull ArithmeticFunc function,
			@NonNull List<PostAggregator> fields) {
		// Passes a null ordering. Use the four-argument form to choose one.
		return add(Aggregator.arithmetic(name, function, fields, null));
	}

	public PostAggregators arithmetic(@NonNull String name, @NonNull ArithmeticFunc function,
			@NonNull List<PostAggregator> fields, ArithmeticOrder order) {
		return add(Aggregator.arithmetic(name, function, fields,order));
	}

	/**
	 * Null post-aggregators and ones equal to an existing entry are dropped silently, so adding
	 * the same one twice leaves a single entry. Because contains is used, each add is a linear
	 * scan.
	 */
	public PostAggregators add(PostAggregator agg) {
		if (agg != null && !aggregators.contains(agg)) {
			aggregators.add(agg);
		}
		return this;
	}

	/**
	 * Returns the builder's own list, not a copy, so later add calls show up in it and edits to it
	 * change the builder.
	 */
	public List<PostAggregator> getAggregators() {
		return aggregators;
	}
}
