package com.inet.xportal.thesis.biolap;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The functions of a Druid arithmetic post-aggregator. QUOTIENT divides without the zero check of
 * DIVIDE.
 */
public enum ArithmeticFunc {

	PLUS("+"),
	MINUS("-"),
	MULTIPLY("*"),
	DIVIDE("/"),
	QUOTIENT("quotient");

	private String value;

	ArithmeticFunc(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() {
		return value;
	}
}
