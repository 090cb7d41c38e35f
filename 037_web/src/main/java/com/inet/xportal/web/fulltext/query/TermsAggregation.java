package com.inet.xportal.web.fulltext.query;

/**
 * Counts the documents per value of a field, reported under the aggregation's name.
 */
public class TermsAggregation {
	private final String name;
	private final String field;

	public TermsAggregation(String name, String field) {
		this.name = name;
		this.field = field;
	}

	public String getName() {
		return name;
	}

	public String getField() {
		return field;
	}
}
