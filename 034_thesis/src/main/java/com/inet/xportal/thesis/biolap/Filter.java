/*
 * Builder that holds a single Druid DimFilter. Each method replaces the held filter with a new one
 * and returns this, so chained calls do not combine and only the last one counts. To combine
 * conditions, build each part with its own builder(), take getDimFilter(), and pass the results to
 * and, or or not on another builder. Aggregators.subgroup uses it this way, calling in or notIn
 * and reading the result at once.
 */
package com.inet.xportal.thesis.biolap;

import io.druid.query.dimension.DimensionSpec;
import io.druid.query.extraction.ExtractionFn;
import io.druid.query.filter.AndDimFilter;
import io.druid.query.filter.BoundDimFilter;
import io.druid.query.filter.ColumnComparisonDimFilter;
import io.druid.query.filter.DimFilter;
import io.druid.query.filter.InDimFilter;
import io.druid.query.filter.IntervalDimFilter;
import io.druid.query.filter.LikeDimFilter;
import io.druid.query.filter.NotDimFilter;
import io.druid.query.filter.OrDimFilter;
import io.druid.query.filter.RegexDimFilter;
import io.druid.query.filter.SearchQueryDimFilter;
import io.druid.query.filter.SelectorDimFilter;
import io.druid.query.ordering.StringComparator;
import io.druid.query.search.SearchQuerySpec;

import java.util.List;

import lombok.NonNull;

import org.apache.shiro.util.StringUtils;
import org.joda.time.Interval;

public class Filter {

	/**
	 * Stays null until a building method runs, and getDimFilter returns it as is.
	 */
	private DimFilter filter;

	private Filter()
	{
	}

	// Hands out a fresh instance for each caller
	public static Filter builder()
	{
		return new Filter();
	}

	public Filter not(@NonNull DimFilter field)
	{
		filter = new NotDimFilter(field);
		return this;
	}
	
	public Filter notNull(@NonNull String dimension)
	{
		// A selector with a null value matches rows where the dimension has no value, so negating
		// it keeps only rows that have one.
		filter = new NotDimFilter(new SelectorDimFilter(dimension, null, null));
		return this;
	}

	public Filter or(@NonNull List<DimFilter> fields)
	{
		// A single element is used as is without an OrDimFilter wrapper; an empty list throws
		// IndexOutOfBoundsException from get(0).
		if (fields.size() > 1) 
			filter = new OrDimFilter(fields);
		else
			filter = fields.get(0);
		return this;
	}
	
	public Filter or(DimFilter ... fields)
	{
		if (fields.length > 1) 
			filter = new OrDimFilter(fields);
		else
			filter = fields[0];
		return this;
	}

	public Filter and(@NonNull List<DimFilter> fields)
	{
		// As with or, one element is used unwrapped and an empty list fails on get(0).
		if (fields.size() > 1) 
			filter = new AndDimFilter(fields);
		else
			filter = fields.get(0);
		return this;
	}
	
	public Filter and(@NonNull DimFilter ... fields)
	{
		// A single filter passes through unwrapped; an empty array fails on fields[0].
		if (fields.length > 1) 
			filter = new AndDimFilter(fields);
		else
			filter = fields[0];
		return this;
	}

	public Filter equal(@NonNull String dimension, @NonNull String value)
	{
		// No extraction function, so the raw dimension value is compared.
		return equal(dimension, value, null);
	}

	public Filter equal(@NonNull String dimension, @NonNull String value, ExtractionFn fn)
	{
		filter = new SelectorDimFilter(dimension, value, fn);
		return this;
	}

	public Filter regex(@NonNull String dimension, @NonNull String pattern)
	{
		return regex(dimension, pattern, null);
	}

	public Filter regex(@NonNull String dimension, @NonNull String pattern, ExtractionFn fn)
	{
		filter = new RegexDimFilter(dimension, pattern, fn);
		return this;
	}

	public Filter like(@NonNull String dimension, @NonNull String pattern)
	{
		// No escape character and no extraction function.
		return like(dimension, pattern, null, null);
	}

	public Filter like(@NonNull String dimension, @NonNull String pattern, String escape)
	{
		return like(dimension, pattern, escape, null);
	}

	public Filter like(@NonNull String dimension, @NonNull String pattern, String escape, ExtractionFn fn)
	{
		filter = new LikeDimFilter(dimension, pattern, escape, fn);
		return this;
	}

	public Filter in(@NonNull String dimension, @NonNull List<String> values)
	{
		return in(dimension, values, null);
	}

	public Filter in(@NonNull String dimension, @NonNull List<String> values, ExtractionFn fn)
	{
		filter = new InDimFilter(dimension, values, fn);
		return this;
	}
	
	public Filter notIn(@NonNull String dimension, @NonNull List<String> values)
	{
		return notIn(dimension, values, null);
	}

	public Filter notIn(@NonNull String dimension, @NonNull List<String> values, ExtractionFn fn)
	{
		// Built as the negation of the same InDimFilter that in() creates, so the two always match
		// complementary rows.
		filter = new NotDimFilter(new InDimFilter(dimension, values, fn));
		return this;
	}
	
	public Filter search(@NonNull String dimension, @NonNull SearchQuerySpec query, ExtractionFn fn)
	{
		filter = new SearchQueryDimFilter(dimension, query, fn);
		return this;
	}

	public Filter range(@NonNull String dimension, @NonNull List<Interval> intervals, ExtractionFn fn)
	{
		filter = new IntervalDimFilter(dimension, intervals, fn);
		return this;
	}

	public Filter compare(@NonNull List<DimensionSpec> dimensions)
	{
		filter = new ColumnComparisonDimFilter(dimensions);
		return this;
	}

	public Filter bound(@NonNull String dimension)
	{
		// No lower or upper limit, all flags false and no ordering.
		return bound(dimension, null, null, null, null, null, null, null);
	}

	public Filter bound(@NonNull String dimension, String lower, String upper, Boolean lowerStrict, Boolean upperStrict, Boolean alphaNumeric, String ordering, ExtractionFn extractionFn)
	{
		// Null Boolean flags default to false, and a null or empty ordering leaves the comparator
		// null. Example: bound("age", "18", "65", false, true, null, "numeric", null) keeps 18 <=
		// age < 65 under numeric ordering.
		filter = new BoundDimFilter(dimension, lower, upper, lowerStrict == null ? false : lowerStrict.booleanValue(), upperStrict == null ? false : upperStrict.booleanValue(),
								    alphaNumeric == null ? false : alphaNumeric.booleanValue(), extractionFn, StringUtils.hasLength(ordering) ? StringComparator.fromString(ordering) : null);
		return this;
	}

	public DimFilter getDimFilter()
	{
		// Returns the filter set by the last building call, or null if none ran.
		return filter;
	}
}
