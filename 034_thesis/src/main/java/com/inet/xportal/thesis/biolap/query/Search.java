package com.inet.xportal.thesis.biolap.query;

import com.inet.xportal.thesis.biolap.SearchSpec;

import io.druid.query.dimension.DimensionSpec;
import io.druid.query.search.SearchQuerySpec;

import java.util.Collections;
import java.util.List;

/**
 * A search query: the dimension values matching the search spec.
 */
public class Search extends DruidQuery<Search> {

	private Search() {
		super("search");
	}

	public static Search builder() {
		return new Search();
	}

	public Search query(SearchSpec searchSpec) {
		return put("query", searchSpec == null ? null : node(searchSpec.getSearchSpec(), SearchQuerySpec.class));
	}

	/**
	 * A sort type such as "lexicographic", "alphanumeric", "strlen" or "numeric".
	 */
	public Search orderBy(String order) {
		return put("sort", order == null ? null : Collections.singletonMap("type", order));
	}

	public Search limit(Integer limit) {
		return put("limit", limit);
	}

	@Override
	public Search dimensions(List<DimensionSpec> dimensions) {
		return put("searchDimensions", nodes(dimensions, DimensionSpec.class));
	}
}
