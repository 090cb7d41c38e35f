/*
 * Abstract base of fluent builders for Druid native query JSON, where T is the concrete builder so
 * that each setter returns it for chaining. Setters turn their arguments into JSON trees or
 * strings through one shared, statically configured ObjectMapper and keep them in a single ordered
 * map that starts with queryType. Subclasses add their own keys through put(), and toString()
 * serializes that map.
 */
package com.inet.xportal.thesis.biolap.query;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.inet.xportal.thesis.biolap.Aggregators;
import com.inet.xportal.thesis.biolap.Filter;
import com.inet.xportal.thesis.biolap.PostAggregators;

import io.druid.jackson.AggregatorsModule;
import io.druid.jackson.GranularityModule;
import io.druid.java.util.common.granularity.Granularity;
import io.druid.query.aggregation.AggregatorFactory;
import io.druid.query.aggregation.PostAggregator;
import io.druid.query.dimension.DimensionSpec;
import io.druid.query.filter.DimFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Interval;

/**
 * Builds the JSON of a Druid native query. Each setter reads its argument at once, so a builder
 * changed afterwards leaves the query as it was; a null argument leaves the field out. build()
 * returns the query, whose toString() is the JSON sent to the broker.
 */
public abstract class DruidQuery<T extends DruidQuery<T>> {

	// Druid's own objects carry their JSON form in annotations and in Druid's mixins
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(MapperFeature.AUTO_DETECT_GETTERS, false)
			.configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false)
			.configure(MapperFeature.AUTO_DETECT_FIELDS, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.setSerializationInclusion(JsonInclude.Include.NON_NULL)
			.addMixIn(AggregatorFactory.class, AggregatorsModule.AggregatorFactoryMixin.class)
			.addMixIn(PostAggregator.class, AggregatorsModule.PostAggregatorMixin.class)
			.registerModule(new GranularityModule());

	/**
	 * Insertion order is kept, so queryType always comes first in the JSON; a repeated setter call
	 * overwrites the value but keeps the key's position.
	 */
	private final Map<String, Object> query = new LinkedHashMap<>();

	protected DruidQuery(String queryType) {
		query.put("queryType", queryType);
	}

	@SuppressWarnings("unchecked")
	protected final T put(String key, Object value) {
		// Because null is skipped, a setter given null keeps any earlier value for that key
		// instead of removing it; for example, source("a") then source(null) still sends "a".
		if (value != null) {
			query.put(key, value);
		}
		// The unchecked cast holds only if each subclass passes itself as T, as in class X extends
		// DruidQuery<X>.
		return (T) this;
	}

	/**
	 * The value as JSON written for the base type, so Druid's "type" names are included.
	 */
	protected static Object node(Object value, Class<?> base) {
		// Writing through the declared base type makes Jackson apply the polymorphic type info of
		// the base class or its mixin, so Druid's "type" property is written.
		return node(value, MAPPER.constructType(base));
	}

	protected static Object nodes(List<?> values, Class<?> base) {
		return node(values, MAPPER.getTypeFactory().constructCollectionType(List.class, base));
	}

	private static Object node(Object value, JavaType type) {
		try {
			// The value is written to a string and read back as a tree, which the final
			// writeValueAsString emits unchanged; a Jackson I/O failure surfaces as
			// IllegalArgumentException.
			return value == null ? null : MAPPER.readTree(MAPPER.writerFor(type).writeValueAsString(value));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public T source(String datasource) {
		return put("dataSource", datasource);
	}

	public T intervals(List<Interval> intervals) {
		if (intervals == null) {
			return put("intervals", null);
		}
		// Each interval is written as its toString start/end form; an empty list still writes an
		// empty array, because only null is skipped.
		List<String> values = new ArrayList<>();
		for (Interval interval : intervals) {
			values.add(interval.toString());
		}
		return put("intervals", values);
	}

	public T granularity(String granularity) {
		// The string is written as given, for example "hour"; the Granularity overload writes
		// Druid's JSON form instead.
		return put("granularity", granularity);
	}

	public T granularity(Granularity granularity) {
		return put("granularity", node(granularity, Granularity.class));
	}

	public T dimensions(List<DimensionSpec> dimensions) {
		return put("dimensions", nodes(dimensions, DimensionSpec.class));
	}

	public T filter(Filter filter) {
		// The builder object itself is not stored, only the JSON of the DimFilter it holds.
		return put("filter", filter == null ? null : node(filter.getDimFilter(), DimFilter.class));
	}

	public T aggregator(Aggregators aggregators) {
		return put("aggregations", aggregators == null ? null : nodes(aggregators.getAggregators(), AggregatorFactory.class));
	}

	public T postAggregator(PostAggregators postAggregators) {
		return put("postAggregations", postAggregators == null ? null
				: nodes(postAggregators.getAggregators(), PostAggregator.class));
	}

	public T context(Map<String, Object> context) {
		return put("context", context);
	}

	@SuppressWarnings("unchecked")
	public T build() {
		// Does no validation or copying; it returns this same builder typed as T.
		return (T) this;
	}

	@Override
	public String toString() {
		try {
			return MAPPER.writeValueAsString(query);
		} catch (JsonProcessingException e) {
			// Jackson failures are rethrown unchecked as IllegalStateException, so callers of
			// toString() need no try block.
			throw new IllegalStateException(e);
		}
	}
}
