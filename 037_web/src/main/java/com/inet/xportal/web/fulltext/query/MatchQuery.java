/*
 * Immutable query node that holds a field name and a value of any type, both set once in the
 * constructor.
 */
package com.inet.xportal.web.fulltext.query;

/**
 * The field matches the analysed value.
 */
public class MatchQuery extends FQuery {
	private final String field;
	private final Object value;

	public MatchQuery(String field, Object value) {
		this.field = field;
		this.value = value;
	}

	public String getField() {
		return field;
	}

	public Object getValue() {
		return value;
	}
}
