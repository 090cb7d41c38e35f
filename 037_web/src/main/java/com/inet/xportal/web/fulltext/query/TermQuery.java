/*
 * Immutable query node of a field name and the exact string it must hold, both fixed at
 * construction.
 */
package com.inet.xportal.web.fulltext.query;

/**
 * The field holds exactly the value.
 */
public class TermQuery extends FQuery {
	private final String field;
	private final String value;

	public TermQuery(String field, String value) {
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
