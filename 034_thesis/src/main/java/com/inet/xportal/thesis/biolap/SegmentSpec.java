/*
 * Holds one Druid query segment spec, chosen by the last setter called. It is a legacy spec built
 * from an arbitrary object, a spec over a list of intervals, or one over specific segment
 * descriptors. Each setter replaces the previous spec, and getSegmentSpec returns null until one
 * has run.
 */
package com.inet.xportal.thesis.biolap;

import io.druid.query.SegmentDescriptor;
import io.druid.query.spec.LegacySegmentSpec;
import io.druid.query.spec.MultipleIntervalSegmentSpec;
import io.druid.query.spec.MultipleSpecificSegmentSpec;
import io.druid.query.spec.QuerySegmentSpec;

import java.util.List;

import org.joda.time.Interval;

/**
 * Each builder call returns a new instance.
 */
public class SegmentSpec {
	
	private QuerySegmentSpec segmentSpec;
	
	private SegmentSpec() {
		segmentSpec = null;
	}

	public static SegmentSpec builder() {
		return new SegmentSpec();
	}
	
	public SegmentSpec interval(Object obj) {
		segmentSpec = new LegacySegmentSpec(obj);
		return this;
	}

	public SegmentSpec interval(List<Interval> obj) {
		segmentSpec = new MultipleIntervalSegmentSpec(obj);
		return this;
	}

	public SegmentSpec intervals(List<SegmentDescriptor> obj) {
		segmentSpec = new MultipleSpecificSegmentSpec(obj);
		return this;
	}

	public QuerySegmentSpec getSegmentSpec() {
		return segmentSpec;
	}
}
