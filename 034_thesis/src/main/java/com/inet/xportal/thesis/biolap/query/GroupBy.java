/*
 * Builds a Druid groupBy query through a private constructor and the static builder(). limit and
 * having unwrap their wrapper objects and convert them with node before storing them under the
 * Druid keys through put.
 */
package com.inet.xportal.thesis.biolap.query;

import com.inet.xportal.thesis.biolap.GroupHaving;
import com.inet.xportal.thesis.biolap.Limit;

import io.druid.query.groupby.having.HavingSpec;

import java.util.Map;

/**
 * A groupBy query: the aggregators for each combination of the dimensions' values.
 */
public class GroupBy extends DruidQuery<GroupBy> {

	private GroupBy() {
		super("groupBy");
	}

	public static GroupBy builder() {
		return new GroupBy();
	}

	public GroupBy limit(Limit limit) {
		// A null Limit passes null to put without calling getLimitSpec. A non-null one has its
		// limit spec converted to a Map.
		return put("limitSpec", limit == null ? null : node(limit.getLimitSpec(), Map.class));
	}

	public GroupBy having(GroupHaving having) {
		// A null GroupHaving passes null to put without calling getHavingSpec.
		return put("having", having == null ? null : node(having.getHavingSpec(), HavingSpec.class));
	}
}
