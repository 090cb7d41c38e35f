package com.inet.xportal.web.data;

import com.inet.xportal.web.datatype.DtTypeBuilder;

/**
 * Threshold of one restriction: the attribute name, its data type and its value.
 */
public class RestrictAttribute {

	private final String name;
	private final DtTypeBuilder type;
	private Object value;

	public RestrictAttribute(String name, DtTypeBuilder type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DtTypeBuilder getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
