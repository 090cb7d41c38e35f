package com.inet.xportal.web.fulltext.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The hits of a search (each one a map of the document's fields), the total number of matching
 * documents and, per aggregation, its rows {value, count}.
 */
public class QRespone {
	private final List<Object> items = new ArrayList<>();
	private long total;
	private Map<String, List<Object[]>> terms = new HashMap<>();

	public QRespone() {
	}

	public QRespone(List<?> items, long total) {
		for (Object item : items) {
			// org.json objects are kept as plain maps, so any JSON writer renders them
			this.items.add(item instanceof JSONObject ? ((JSONObject) item).toMap() : item);
		}
		this.total = total;
	}

	public List<Object> getItems() {
		return items;
	}

	public long getTotal() {
		return total;
	}

	public Map<String, List<Object[]>> getTerms() {
		return terms;
	}

	public void setTerms(Map<String, List<Object[]>> terms) {
		this.terms = terms;
	}
}
