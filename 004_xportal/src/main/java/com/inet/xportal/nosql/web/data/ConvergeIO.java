/*
 * Supplies MemoryOrder with sort fields taken from a comma-separated string.
 */
package com.inet.xportal.nosql.web.data;

import com.inet.xportal.xdb.data.MemoryOrder;

import org.apache.shiro.util.StringUtils;

public class ConvergeIO extends MemoryOrder {

	private static final long serialVersionUID = -2188959331346151135L;
	private final String[] orderField;

	public ConvergeIO(String fields) {
		super();
		// A null or empty string leaves the order null. The split does not trim, so "a, b" yields
		// "a" and " b".
		orderField = StringUtils.hasLength(fields) ? fields.split(",") : null;
	}

	@Override
	protected String[] orderBy() {
		return orderField;
	}

}
