/*
 * Builds a Druid select query from builder(). intervals, paging, metrics and descending each store
 * one query key through put or the inherited intervals overload, and return a Select so calls
 * chain.
 */
package com.inet.xportal.thesis.biolap.query;

import com.inet.xportal.thesis.biolap.Page;
import com.inet.xportal.thesis.biolap.SegmentSpec;

import io.druid.query.select.PagingSpec;

import java.util.List;

/**
 * A select query: the raw rows of the intervals, a page at a time.
 */
public class Select extends DruidQuery<Select> {

	private Select() {
		super("select");
	}

	public static Select builder() {
		return new Select();
	}

	public Select intervals(SegmentSpec intervals) {
		// Both a null SegmentSpec and a SegmentSpec whose inner spec is null end up as a null
		// intervals value, so neither one is dereferenced.
		return intervals(intervals == null || intervals.getSegmentSpec() == null ? null
				: intervals.getSegmentSpec().getIntervals());
	}

	public Select paging(Page paging) {
		// A null Page stores null. Otherwise the page's paging spec is converted as a PagingSpec.
		return put("pagingSpec", paging == null ? null : node(paging.getPagingSpec(), PagingSpec.class));
	}

	public Select metrics(List<String> metrics) {
		return put("metrics", metrics);
	}

	public Select descending(Boolean descending) {
		return put("descending", descending);
	}
}
