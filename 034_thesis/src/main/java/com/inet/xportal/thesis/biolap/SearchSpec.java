package com.inet.xportal.thesis.biolap;

import io.druid.query.search.ContainsSearchQuerySpec;
import io.druid.query.search.FragmentSearchQuerySpec;
import io.druid.query.search.InsensitiveContainsSearchQuerySpec;
import io.druid.query.search.RegexSearchQuerySpec;
import io.druid.query.search.SearchQuerySpec;

import java.util.List;

import lombok.NonNull;

/**
 * Each instance holds a single spec; each builder call replaces the previous spec instead of
 * combining with it.
 */
public class SearchSpec {
	
	private SearchQuerySpec searchSpec;
	
	private SearchSpec() {
		searchSpec = null;
	}

	/**
	 * Returns a new instance; getSearchSpec is null until some builder method has run.
	 */
	public static SearchSpec builder() {
		return new SearchSpec();
	}
	
	public SearchSpec contains(@NonNull String value) {
		// The one-argument form always builds the case-insensitive spec.
		searchSpec = new InsensitiveContainsSearchQuerySpec(value);
		return this;
	}

	public SearchSpec contains(@NonNull String value, Boolean boolValue) {
		searchSpec = new ContainsSearchQuerySpec(value, boolValue);
		return this;
	}

	public SearchSpec fragment(@NonNull List<String> values) {
		return fragment(values, null);
	}

	public SearchSpec fragment(@NonNull List<String> values, Boolean boolValue) {
		searchSpec = new FragmentSearchQuerySpec(values, boolValue);
		return this;
	}

	public SearchSpec regex(@NonNull String pattern) {
		searchSpec = new RegexSearchQuerySpec(pattern);
		return this;
	}

	public SearchQuerySpec getSearchSpec() {
		return searchSpec;
	}
}
