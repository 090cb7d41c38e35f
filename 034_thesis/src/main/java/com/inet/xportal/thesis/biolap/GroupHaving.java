package com.inet.xportal.thesis.biolap;

import io.druid.query.groupby.having.HavingSpec;

/**
 * The having clause of a group-by query.
 */
public class GroupHaving {

	private final HavingSpec havingSpec;

	public GroupHaving(HavingSpec havingSpec) {
		this.havingSpec = havingSpec;
	}

	public HavingSpec getHavingSpec() {
		return havingSpec;
	}
}
