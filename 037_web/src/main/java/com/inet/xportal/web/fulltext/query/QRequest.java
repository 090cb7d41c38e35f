/*
 * Collects the parts of one search through chainable with/add methods, each of which returns this
 * same request. The list getters return the live lists, so callers add fields and aggregations by
 * changing them directly. sort has no setter here and so stays null.
 */
package com.inet.xportal.web.fulltext.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-text search: the query, the page (a limit or offset of 0 keeps the engine's default),
 * the fields to highlight and the aggregations.
 */
public class QRequest {
	private FQuery query;
	private int limit;
	private int offset;
	private String sort;
	/**
	 * The three lists are final and created empty, so their getters never return null. fields and
	 * aggregations have no add method and are filled through their getters.
	 */
	private final List<String> fields = new ArrayList<>();
	private final List<String> highlighters = new ArrayList<>();
	private final List<TermsAggregation> aggregations = new ArrayList<>();

	public QRequest withQuery(FQuery query) {
		this.query = query;
		return this;
	}

	public QRequest withLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public QRequest withOffset(int offset) {
		this.offset = offset;
		return this;
	}

	/**
	 * Duplicates are kept; adding the same field twice lists it twice.
	 */
	public QRequest addHighlighter(String field) {
		highlighters.add(field);
		return this;
	}

	public FQuery getQuery() {
		return query;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public String getSort() {
		return sort;
	}

	public List<String> getFields() {
		return fields;
	}

	public List<String> getHighlighters() {
		return highlighters;
	}

	public List<TermsAggregation> getAggregations() {
		return aggregations;
	}

	@Override
	public String toString() {
		// Leaves out the query, sort, fields and aggregations, so two requests that differ only in
		// those print the same.
		return "QRequest[limit=" + limit + ", offset=" + offset + ", highlighters=" + highlighters + "]";
	}
}
