/*
 * Immutable query node of a field name and the string its values must begin with, both fixed at
 * construction.
 */
package com.inet.xportal.web.fulltext.query;

/**
 * The field starts with the value.
 */
public class PrefixQuery extends FQuery {
	private final String field;
	private final String value;

	public PrefixQuery(String field, String value) {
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
