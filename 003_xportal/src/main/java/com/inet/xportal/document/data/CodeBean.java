/*
 * Fixed set of four constants named after barcode formats; their declaration order sets each
 * ordinal().
 */
package com.inet.xportal.document.data;

public enum CodeBean {
	EAN8,
	EAN13,
	CODE39,
	CODE128;
}
