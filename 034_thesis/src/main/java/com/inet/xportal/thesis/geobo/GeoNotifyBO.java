/*
 * Reads geo notification records from the cloud-geonotify table by organisation id: one call loads
 * a single record for an id, the other searches for all records whose id is in a collection. init
 * indexes organId, the field both lookups filter on.
 */
package com.inet.xportal.thesis.geobo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.GeoNotify;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Geo Notify Data
 * < table-name >
 * cloud-geonotify
 */
@Named("GeoNotifyBO")
public class GeoNotifyBO extends MagicContentBO<GeoNotify> implements BeanInitiateInvoke {

	@Inject
	protected GeoNotifyBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
		super(bf, "cloud-geonotify");
	}

	public GeoNotify loadByOrgId(String organId) {
		Query query = new QueryImpl().field("organId").equal(organId);
		return load((QueryImpl) query);
	}

	/**
	 * Matches records whose organId equals any value in the given collection and returns them as a
	 * SearchDTO.
	 */
	public SearchDTO<GeoNotify> query(Collection<String> organId) {
		// query
		Query query = new QueryImpl().field("organId").in(organId);
		// search
		return query((QueryImpl) query);
	}

	@Override
	public void init() {
		// index
		ensureIndex("organId");
	}

	@Override
	protected Class<GeoNotify> getClassConvetor() {
		return GeoNotify.class;
	}
}
