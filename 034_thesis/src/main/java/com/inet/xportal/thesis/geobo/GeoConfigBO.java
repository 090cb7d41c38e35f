/*
 * Keeps per-user geo tracking settings in the cloud-geoconfig table of the CloudThesis content
 * context. Switching tracking on inserts a default record for the user when none exists; switching
 * it off removes the records matching that username. Lookups filter on username, which init
 * indexes.
 */
package com.inet.xportal.thesis.geobo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.model.GeoConfig;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * < table-name >
 * cloud-geoconfig
 */
@Named("GeoConfigBO")
public class GeoConfigBO extends MagicContentBO<GeoConfig> implements BeanInitiateInvoke {

	@Inject
	protected GeoConfigBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
		super(bf, "cloud-geoconfig");
	}

	/**
	 * trackable username
	 * @param username User name
	 * @param trackable The true is turn on track or otherwise
	 */
	public void trackable(String username, boolean trackable) {
		Query query = new QueryImpl().field("username").equal(username);
		if(trackable) {
			// Adds only when no record matches, so repeated calls with true leave the existing
			// entry as is.
			if (count((QueryImpl) query) <= 0) {
				GeoConfig trackGeo = new GeoConfig();
				trackGeo.setUsername(username);
				// not exists and init track data
				add(trackGeo);
			}
		} else {
			// Turning tracking off deletes by the same username query instead of updating a flag.
			remove((QueryImpl) query);
		}
	}

	public GeoConfig loadByUser(String username) {
		Query query = new QueryImpl().field("username").equal(username);
		return load((QueryImpl) query);
	}

	@Override
	public void init() {
		ensureIndex("username");
	}

	@Override
	protected Class<GeoConfig> getClassConvetor() {
		return GeoConfig.class;
	}
}
