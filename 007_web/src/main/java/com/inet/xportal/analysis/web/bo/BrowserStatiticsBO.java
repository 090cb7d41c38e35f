/*
 * Persists BrowserStatitics records in the analysis-browser-statitics collection and, on bean
 * initiation, ensures indexes for lookups by trackId, browser and browser version.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.BrowserStatitics;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("BrowserStatiticsBO")
public class BrowserStatiticsBO extends MagicContentBO<BrowserStatitics> implements BeanInitiateInvoke {

	@Inject
	@SuppressWarnings("unused")
	protected BrowserStatiticsBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-browser-statitics");
	}

	@Override
	public void init() {
		ensureIndex("trackId");
		// Browser-led keys serve filters across all trackIds; the trackId-led ones below serve the
		// same filters inside one trackId.
		ensureIndex("browser");
		ensureIndex("browser,version");
		ensureIndex("trackId,browser");
		ensureIndex("trackId,browser,version");
	}

	@Override
	protected Class<BrowserStatitics> getClassConvetor() {
		return BrowserStatitics.class;
	}

}
