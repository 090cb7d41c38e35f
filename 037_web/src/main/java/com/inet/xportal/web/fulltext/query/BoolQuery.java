package com.inet.xportal.web.fulltext.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of clauses: all must match (must = true) or any of them (must = false).
 */
public class BoolQuery extends FQuery {
	private final boolean must;
	private final List<FQuery> clauses = new ArrayList<>();

	public BoolQuery(boolean must) {
		this.must = must;
	}

	public BoolQuery add(FQuery clause) {
		clauses.add(clause);
		return this;
	}

	public boolean isMust() {
		return must;
	}

	public List<FQuery> getClauses() {
		return clauses;
	}
}
