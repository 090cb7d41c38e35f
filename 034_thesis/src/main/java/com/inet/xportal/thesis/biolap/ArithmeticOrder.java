/*
 * Enum that Jackson writes as its string value through @JsonValue, e.g. NUMERIC_FIRST as
 * "numericFirst".
 */
package com.inet.xportal.thesis.biolap;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ArithmeticOrder {
	
	NULL("null"),
	NUMERIC_FIRST("numericFirst");

	private String value;
	
	ArithmeticOrder(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() {
		return value;
	}
}
