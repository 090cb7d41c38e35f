/*
 * Persists CountryStatitics records in the analysis-country-statitics collection and, on bean
 * initiation, ensures indexes for lookups by trackId, country and city.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.CountryStatitics;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CountryStatiticsBO")
public class CountryStatiticsBO extends MagicContentBO<CountryStatitics> implements BeanInitiateInvoke {

	@Inject
	@SuppressWarnings("unused")
	protected CountryStatiticsBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-country-statitics");
	}

	@Override
	public void init() {
		ensureIndex("trackId");
		// Country-led keys serve filters across every trackId, and the trackId-led keys below
		// serve the same filters within one trackId; city is only indexed behind country.
		ensureIndex("country");
		ensureIndex("country,city");
		ensureIndex("trackId,country");
		ensureIndex("trackId,country,city");
	}

	@Override
	protected Class<CountryStatitics> getClassConvetor() {
		return CountryStatitics.class;
	}

}
