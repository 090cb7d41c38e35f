package com.inet.xportal.thesis.biolap;

import io.druid.query.select.PagingSpec;

/**
 * The paging of a select query.
 */
public class Page {

	private final PagingSpec pagingSpec;

	public Page(PagingSpec pagingSpec) {
		this.pagingSpec = pagingSpec;
	}

	public PagingSpec getPagingSpec() {
		return pagingSpec;
	}
}
