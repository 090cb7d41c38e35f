/*
 * Immutable query node of a field name and a pattern string, both fixed at construction and read
 * only through getters.
 */
package com.inet.xportal.web.fulltext.query;

/**
 * The field matches the pattern (* and ?).
 */
public class WildcardQuery extends FQuery {
	private final String field;
	private final String value;

	public WildcardQuery(String field, String value) {
		this.field = field;
		this.value = value;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}
}
