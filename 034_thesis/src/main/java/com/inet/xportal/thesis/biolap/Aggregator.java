/*
 * Static factory methods that turn output names and column names into Druid aggregator and
 * post-aggregator objects, so query code can build measures without naming Druid classes. The
 * Metric enum recovers an aggregator kind from a measure name by its prefix, and each Metric
 * constant has a same-named factory method here. The post-aggregator factories combine other
 * post-aggregators given as a list. PostAggExpr uses arithmetic, constant and fieldAccess to turn
 * a parsed expression into a tree. The class holds no state and cannot be instantiated.
 */
package com.inet.xportal.thesis.biolap;

import io.druid.query.aggregation.AggregatorFactory;
import io.druid.query.aggregation.CountAggregatorFactory;
import io.druid.query.aggregation.DoubleMaxAggregatorFactory;
import io.druid.query.aggregation.DoubleMinAggregatorFactory;
import io.druid.query.aggregation.DoubleSumAggregatorFactory;
import io.druid.query.aggregation.FilteredAggregatorFactory;
import io.druid.query.aggregation.FloatMaxAggregatorFactory;
import io.druid.query.aggregation.FloatMinAggregatorFactory;
import io.druid.query.aggregation.FloatSumAggregatorFactory;
import io.druid.query.aggregation.LongMaxAggregatorFactory;
import io.druid.query.aggregation.LongMinAggregatorFactory;
import io.druid.query.aggregation.LongSumAggregatorFactory;
import io.druid.query.aggregation.PostAggregator;
import io.druid.query.aggregation.cardinality.CardinalityAggregatorFactory;
import io.druid.query.aggregation.first.DoubleFirstAggregatorFactory;
import io.druid.query.aggregation.first.FloatFirstAggregatorFactory;
import io.druid.query.aggregation.first.LongFirstAggregatorFactory;
import io.druid.query.aggregation.hyperloglog.HyperUniqueFinalizingPostAggregator;
import io.druid.query.aggregation.last.DoubleLastAggregatorFactory;
import io.druid.query.aggregation.last.FloatLastAggregatorFactory;
import io.druid.query.aggregation.last.LongLastAggregatorFactory;
import io.druid.query.aggregation.post.ArithmeticPostAggregator;
import io.druid.query.aggregation.post.ConstantPostAggregator;
import io.druid.query.aggregation.post.DoubleGreatestPostAggregator;
import io.druid.query.aggregation.post.DoubleLeastPostAggregator;
import io.druid.query.aggregation.post.FieldAccessPostAggregator;
import io.druid.query.aggregation.post.FinalizingFieldAccessPostAggregator;
import io.druid.query.aggregation.post.LongGreatestPostAggregator;
import io.druid.query.aggregation.post.LongLeastPostAggregator;
import io.druid.query.filter.DimFilter;

import java.util.List;

/**
 * Factories for the Druid aggregators and post-aggregators used by the analytics queries.
 */
public final class Aggregator {

	/**
	 * The metric kinds, named as their Druid aggregator types. A measure is named after its metric
	 * followed by the capitalized field, e.g. "longMaxProcessTime"; "count" stands alone.
	 */
	public enum Metric {
		/**
		 * No constant name is a prefix of another, so value() can match at most one constant for
		 * any measure, whatever the order of the constants.
		 */
		count, doubleSum, doubleFirst, doubleLast, doubleMax, doubleMin,
		longSum, longFirst, longLast, longMax, longMin,
		floatSum, floatFirst, floatLast, floatMax, floatMin;

		/**
		 * The metric a measure name starts with, or null when it starts with none.
		 */
		public static Metric value(String measure) {
			if (measure != null) {
				for (Metric metric : values()) {
					// The equals test runs first, so charAt is reached only when the measure is
					// longer than the name and never goes out of bounds. Example:
					// "longMaxProcessTime" starts with "longMax" followed by an uppercase 'P',
					// giving longMax; "longMaximum" fails because 'i' is lowercase.
					if (measure.equals(metric.name()) || (measure.startsWith(metric.name())
							&& Character.isUpperCase(measure.charAt(metric.name().length())))) {
						return metric;
					}
				}
			}
			// A null measure, or one with no known prefix, gives null: for example "sumTime", or
			// "doubleSum_x", because '_' is not uppercase.
			return null;
		}
	}

	/**
	 * Private, since only the static members are meant to be used.
	 */
	private Aggregator() {
	}

	public static AggregatorFactory count(String alias) {
		return new CountAggregatorFactory(alias);
	}

	/**
	 * Sums a count column of rolled-up rows.
	 */
	public static AggregatorFactory count(String metric, String alias) {
		// The Druid factory takes the output name first and the column second, the reverse of this
		// method's parameter order.
		return new LongSumAggregatorFactory(alias, metric);
	}

	public static AggregatorFactory filtered(AggregatorFactory aggregator, DimFilter filter) {
		// Only rows matching the filter feed the wrapped aggregator; the other rows leave it
		// unchanged.
		return new FilteredAggregatorFactory(aggregator, filter);
	}

	/**
	 * Distinct values over all the dimensions together.
	 */
	public static AggregatorFactory unionCount(List<String> dimensions, String alias) {
		// Passes byRow false, so Druid's estimate counts the distinct values pooled from all the
		// listed dimensions.
		return new CardinalityAggregatorFactory(alias, Dimension.dimensions(dimensions), false);
	}

	/**
	 * Distinct combinations of the dimensions' values.
	 */
	public static AggregatorFactory groupCount(List<String> dimensions, String alias) {
		// Passes byRow true. With rows (A,x), (A,y) and (B,x) over two dimensions, this estimates
		// 3 combinations, while unionCount estimates the 4 pooled values A, B, x and y.
		return new CardinalityAggregatorFactory(alias, Dimension.dimensions(dimensions), true);
	}

	/**
	 * This and each single-field factory below take the output name first and the input column
	 * second, in Druid's own order.
	 */
	public static AggregatorFactory doubleFirst(String name, String fieldName) {
		return new DoubleFirstAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory doubleLast(String name, String fieldName) {
		return new DoubleLastAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory doubleMax(String name, String fieldName) {
		return new DoubleMaxAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory doubleMin(String name, String fieldName) {
		return new DoubleMinAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory doubleSum(String name, String fieldName) {
		return new DoubleSumAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory floatFirst(String name, String fieldName) {
		return new FloatFirstAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory floatLast(String name, String fieldName) {
		return new FloatLastAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory floatMax(String name, String fieldName) {
		return new FloatMaxAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory floatMin(String name, String fieldName) {
		return new FloatMinAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory floatSum(String name, String fieldName) {
		return new FloatSumAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory longFirst(String name, String fieldName) {
		return new LongFirstAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory longLast(String name, String fieldName) {
		return new LongLastAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory longMax(String name, String fieldName) {
		return new LongMaxAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory longMin(String name, String fieldName) {
		return new LongMinAggregatorFactory(name, fieldName);
	}

	public static AggregatorFactory longSum(String name, String fieldName) {
		return new LongSumAggregatorFactory(name, fieldName);
	}

	/**
	 * The greatest and least factories pick the largest or smallest of the given post-aggregators'
	 * values for each result row; the double and long variants differ in the numeric type
	 * compared.
	 */
	public static PostAggregator doubleGreatest(String name, List<PostAggregator> fields) {
		return new DoubleGreatestPostAggregator(name, fields);
	}

	public static PostAggregator doubleLeast(String name, List<PostAggregator> fields) {
		return new DoubleLeastPostAggregator(name, fields);
	}

	public static PostAggregator longGreatest(String name, List<PostAggregator> fields) {
		return new LongGreatestPostAggregator(name, fields);
	}

	public static PostAggregator longLeast(String name, List<PostAggregator> fields) {
		return new LongLeastPostAggregator(name, fields);
	}

	public static PostAggregator constant(String name, Number value) {
		// PostAggExpr passes number literals here as Double values.
		return new ConstantPostAggregator(name, value);
	}

	public static PostAggregator hyperUnique(String name, String fieldName) {
		// Reads the hyperUnique sketch stored under fieldName and outputs its estimated distinct
		// count.
		return new HyperUniqueFinalizingPostAggregator(name, fieldName);
	}

	/**
	 * A true finalizing reads the finalized value of the aggregator, e.g. the estimate of a sketch.
	 */
	public static PostAggregator fieldAccess(String name, String fieldName, Boolean finalizing) {
		// Boolean.TRUE.equals makes a null flag act like false, so only an explicit true reads the
		// finalized value; PostAggExpr always passes false.
		return Boolean.TRUE.equals(finalizing) ? new FinalizingFieldAccessPostAggregator(name, fieldName)
				: new FieldAccessPostAggregator(name, fieldName);
	}

	/**
	 * A null order keeps Druid's default ordering.
	 */
	public static PostAggregator arithmetic(String name, ArithmeticFunc function, List<PostAggregator> fields,
			ArithmeticOrder order) {
		// The function is sent by its symbol, for example DIVIDE as "/", and function must not be
		// null. order is dereferenced only when it is given.
		return new ArithmeticPostAggregator(name, function.getValue(), fields, order == null ? null : order.getValue());
	}
}
