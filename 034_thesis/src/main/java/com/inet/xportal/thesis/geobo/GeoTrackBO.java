/*
 * Searches tracked geo points in the cloud-geotrack table for one source user within a time range;
 * init indexes source and time together to match this filter.
 */
package com.inet.xportal.thesis.geobo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.GeoTrack;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Geo Trackable data
 * < table-name >
 * cloud-geotrack
 */
@Named("GeoTrackBO")
public class GeoTrackBO extends MagicContentBO<GeoTrack> implements BeanInitiateInvoke {

	@Inject
	protected GeoTrackBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
		super(bf, "cloud-geotrack");
	}

	public SearchDTO<GeoTrack> query(String username, long time, long toTime) {
		// query data
		Query query = new QueryImpl().field("source").equal(username).field("time").greaterThanOrEq(time);
		// A toTime of zero or less leaves the range open; for example time 1000 with toTime 0
		// matches every point at or after 1000, while toTime 5000 also caps it at 5000 inclusive.
		if(toTime > 0)
			query.field("time").lessThanOrEq(toTime);
		// return search
		return super.query((QueryImpl) query);
	}

	@Override
	public void init() {
		// index
		ensureIndex("source,time");
	}

	@Override
	protected Class<GeoTrack> getClassConvetor() {
		return GeoTrack.class;
	}
}
