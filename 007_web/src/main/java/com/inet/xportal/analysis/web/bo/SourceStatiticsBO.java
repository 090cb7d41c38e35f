/*
 * Persists SourceStatitics records in the analysis-source-statitics collection and, on bean
 * initiation, ensures indexes on trackId, source and both together.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.SourceStatitics;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("SourceStatiticsBO")
public class SourceStatiticsBO extends MagicContentBO<SourceStatitics> implements BeanInitiateInvoke {

	@Inject
	@SuppressWarnings("unused")
	protected SourceStatiticsBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-source-statitics");
	}

	@Override
	public void init() {
		ensureIndex("trackId");
		ensureIndex("source");
		// Serves filters pinning one trackId and one source; the single-field keys serve either
		// alone.
		ensureIndex("trackId,source");
	}

	@Override
	protected Class<SourceStatitics> getClassConvetor() {
		return SourceStatitics.class;
	}

}
