/*
 * Persists PlatformStatitics records in the analysis-platform-statitics collection and, on bean
 * initiation, ensures indexes on trackId, platform and both together.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.PlatformStatitics;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("PlatformStatiticsBO")
public class PlatformStatiticsBO extends MagicContentBO<PlatformStatitics> implements BeanInitiateInvoke {

	@Inject
	@SuppressWarnings("unused")
	protected PlatformStatiticsBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-platform-statitics");
	}

	@Override
	public void init() {
		ensureIndex("trackId");
		ensureIndex("platform");
		// Serves filters pinning one trackId and one platform together; the single-field keys
		// serve either alone.
		ensureIndex("trackId,platform");
	}

	@Override
	protected Class<PlatformStatitics> getClassConvetor() {
		return PlatformStatitics.class;
	}

}
