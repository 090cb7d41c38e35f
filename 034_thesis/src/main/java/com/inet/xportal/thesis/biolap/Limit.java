package com.inet.xportal.thesis.biolap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The limit spec of a group-by query: the columns to order by and the number of rows kept.
 */
public class Limit {

	private final Map<String, Object> limitSpec = new LinkedHashMap<>();

	private Limit() {
		limitSpec.put("type", "default");
	}

	public static Limit builder() {
		return new Limit();
	}

	public Limit limit(int limit) {
		limitSpec.put("limit", limit);
		return this;
	}

	/**
	 * Orders by the columns in turn, each ascending unless descending is true.
	 */
	public Limit order(List<String> columns, boolean descending) {
		List<Map<String, Object>> specs = new ArrayList<>();
		for (String column : columns) {
			Map<String, Object> spec = new LinkedHashMap<>();
			spec.put("dimension", column.trim());
			spec.put("direction", descending ? "descending" : "ascending");
			specs.add(spec);
		}
		limitSpec.put("columns", specs);
		return this;
	}

	public Limit withOrder(int limit, List<String> columns, boolean descending) {
		return order(columns, descending).limit(limit);
	}

	public Map<String, Object> getLimitSpec() {
		return limitSpec;
	}
}
