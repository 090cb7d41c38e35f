package com.inet.xportal.web.fulltext.query;

/**
 * The field lies between from and to (both inclusive); a null bound leaves that side open.
 */
public class RangeQuery extends FQuery {
	private final String field;
	private Object from;
	private Object to;

	public RangeQuery(String field) {
		this.field = field;
	}

	public RangeQuery withFrom(Object from) {
		this.from = from;
		return this;
	}

	public RangeQuery withTo(Object to) {
		this.to = to;
		return this;
	}

	public String getField() {
		return field;
	}

	public Object getFrom() {
		return from;
	}

	public Object getTo() {
		return to;
	}
}
