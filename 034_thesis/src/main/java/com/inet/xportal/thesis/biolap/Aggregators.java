/*
 * Collects Druid AggregatorFactory objects in an ordered list through chained calls that each
 * return this. The typed methods delegate to the static Aggregator factories. metric() picks one
 * of them from a Metric value. subgroup() wraps an aggregator in a filter built with Filter.in or
 * Filter.notIn. Every path ends in add(), which drops nulls and any aggregator whose name is
 * already in the list, so the first aggregator registered under a name is the one kept.
 * getAggregators() hands out the collected list once the chain is done.
 */
package com.inet.xportal.thesis.biolap;

import com.inet.xportal.thesis.biolap.Aggregator.Metric;

import io.druid.query.aggregation.AggregatorFactory;
import io.druid.query.aggregation.FilteredAggregatorFactory;
import io.druid.query.filter.DimFilter;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class Aggregators {

	/**
	 * Insertion-ordered, and names stay unique because add() is the only writer inside this class.
	 */
	private final List<AggregatorFactory> aggregators;

	public Aggregators()
	{
		aggregators = new ArrayList<AggregatorFactory>();
	}

	public Aggregators metric(Metric metric, String name, String fieldName)
	{
		// Example: metric(Metric.longSum, "total", "bytes") adds Aggregator.longSum("total",
		// "bytes"), while Metric.count uses only name and ignores fieldName.
		if (metric == Metric.count)
			return this.count(name);
		else if (metric == Metric.doubleSum)
			return this.doubleSum(name, fieldName);
		else if (metric == Metric.doubleFirst)
			return this.doubleFirst(name, fieldName);
		else if (metric == Metric.doubleLast)
			return this.doubleLast(name, fieldName);
		else if (metric == Metric.doubleMax)
			return this.doubleMax(name, fieldName);
		else if (metric == Metric.doubleMin)
			return this.doubleMin(name, fieldName);
		else if (metric == Metric.longSum)
			return this.longSum(name, fieldName);
		else if (metric == Metric.longFirst)
			return this.longFirst(name, fieldName);
		else if (metric == Metric.longLast)
			return this.longLast(name, fieldName);
		else if (metric == Metric.longMax)
			return this.longMax(name, fieldName);
		else if (metric == Metric.longMin)
			return this.longMin(name, fieldName);
		else if (metric == Metric.floatSum)
			return this.floatSum(name, fieldName);
		else if (metric == Metric.floatFirst)
			return this.floatFirst(name, fieldName);
		else if (metric == Metric.floatLast)
			return this.floatLast(name, fieldName);
		else if (metric == Metric.floatMax)
			return this.floatMax(name, fieldName);
		else if (metric == Metric.floatMin)
			return this.floatMin(name, fieldName);
		else if (metric == Metric.floatMin)
			return this.floatMin(name, fieldName);

		// A metric with no matching branch, null included, falls through here and leaves the list
		// unchanged.
		return this;
	}

	public Aggregators count()
	{
		// Uses the alias "count", so a later count() in the same chain is ignored by add() if the
		// resulting name is already taken.
		return count("count");
	}

	public Aggregators count(@NonNull String alias)
	{
		add(Aggregator.count(alias));
		return this;
	}

	public Aggregators count(@NonNull String metric, @NonNull String alias)
	{
		add(Aggregator.count(metric, alias));
		return this;
	}

	public Aggregators subgroup(String name, String fieldName, String dimension, List<String> values)
	{
		// Defaults include to true, keeping only rows whose dimension value is one of values.
		return subgroup(name, fieldName, dimension, true, values);
	}

	public Aggregators subgroup(String name, String fieldName, String dimension, boolean include, List<String> values)
	{
		// The metric kind is looked up from fieldName through Metric.value rather than passed in;
		// any result without a branch falls to a count aggregator named name.
		Metric metric = Metric.value(fieldName);
		AggregatorFactory aggregator = null;
		if (metric == Metric.doubleSum)
			aggregator = Aggregator.doubleSum(name, fieldName);
		else if (metric == Metric.doubleFirst)
			aggregator = Aggregator.doubleFirst(name, fieldName);
		else if (metric == Metric.doubleLast)
			aggregator = Aggregator.doubleLast(name, fieldName);
		else if (metric == Metric.doubleMax)
			aggregator = Aggregator.doubleMax(name, fieldName);
		else if (metric == Metric.doubleMin)
			aggregator = Aggregator.doubleMin(name, fieldName);
		else if (metric == Metric.longSum)
			aggregator = Aggregator.longSum(name, fieldName);
		else if (metric == Metric.longFirst)
			aggregator = Aggregator.longFirst(name, fieldName);
		else if (metric == Metric.longLast)
			aggregator = Aggregator.longLast(name, fieldName);
		else if (metric == Metric.longMax)
			aggregator = Aggregator.longMax(name, fieldName);
		else if (metric == Metric.longMin)
			aggregator = Aggregator.longMin(name, fieldName);
		else if (metric == Metric.floatSum)
			aggregator = Aggregator.floatSum(name, fieldName);
		else if (metric == Metric.floatFirst)
			aggregator = Aggregator.floatFirst(name, fieldName);
		else if (metric == Metric.floatLast)
			aggregator = Aggregator.floatLast(name, fieldName);
		else if (metric == Metric.floatMax)
			aggregator = Aggregator.floatMax(name, fieldName);
		else if (metric == Metric.floatMin)
			aggregator = Aggregator.floatMin(name, fieldName);
		else if (metric == Metric.floatMin)
			aggregator = Aggregator.floatMin(name, fieldName);
		else
			aggregator = Aggregator.count(name);

		// include builds an in filter; otherwise notIn negates that same in filter. Example:
		// subgroup("a", "f", "country", false, list "VN") aggregates only rows whose country is
		// not VN.
		if (include)
			add(Aggregator.filtered(aggregator, Filter.builder().in(dimension, values).getDimFilter()));
		else
			add(Aggregator.filtered(aggregator, Filter.builder().notIn(dimension, values).getDimFilter()));

		return this;
	}

	public Aggregators unionCount(@NonNull List<String> dimensions, @NonNull String alias)
	{
		add(Aggregator.unionCount(dimensions, alias));
		return this;
	}

	public Aggregators groupCount(@NonNull List<String> dimensions, @NonNull String alias)
	{
		add(Aggregator.groupCount(dimensions, alias));
		return this;
	}

	public Aggregators matches(@NonNull DimFilter filter, @NonNull AggregatorFactory aggregator)
	{
		// The caller supplies both the filter and the aggregator, so no Filter builder is
		// involved; the wrapper still goes through the name check in add().
		add(new FilteredAggregatorFactory(aggregator, filter));
		return this;
	}

	public Aggregators doubleFirst(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.doubleFirst(name, fieldName));
		return this;
	}

	public Aggregators doubleLast(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.doubleLast(name, fieldName));
		return this;
	}

	public Aggregators doubleMax(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.doubleMax(name, fieldName));
		return this;
	}

	public Aggregators doubleMin(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.doubleMin(name, fieldName));
		return this;
	}

	public Aggregators doubleSum(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.doubleSum(name, fieldName));
		return this;
	}

	public Aggregators floatFirst(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.floatFirst(name, fieldName));
		return this;
	}

	public Aggregators floatLast(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.floatLast(name, fieldName));
		return this;
	}

	public Aggregators floatMax(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.floatMax(name, fieldName));
		return this;
	}

	public Aggregators floatMin(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.floatMin(name, fieldName));
		return this;
	}

	public Aggregators floatSum(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.floatSum(name, fieldName));
		return this;
	}

	public Aggregators longFirst(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.longFirst(name, fieldName));
		return this;
	}

	public Aggregators longLast(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.longLast(name, fieldName));
		return this;
	}

	public Aggregators longMax(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.longMax(name, fieldName));
		return this;
	}

	public Aggregators longMin(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.longMin(name, fieldName));
		return this;
	}

	public Aggregators longSum(@NonNull String name, @NonNull String fieldName)
	{
		add(Aggregator.longSum(name, fieldName));
		return this;
	}

	// Skips aggregators whose name is already taken
	private void add(AggregatorFactory aggregator)
	{
		// Null aggregators are dropped without error.
		if (aggregator == null)
			return;

		// Names are compared with equals in a linear scan, so a later aggregator of a different
		// kind but the same name is dropped as well.
		for (AggregatorFactory aggregatorFactory : aggregators)
			if (aggregatorFactory.getName().equals(aggregator.getName()))
				return;

		aggregators.add(aggregator);
	}

	public List<AggregatorFactory> getAggregators()
	{
		// Returns the internal list itself, not a copy, so edits made by a caller skip the name
		// check in add().
		return aggregators;
	}
}
