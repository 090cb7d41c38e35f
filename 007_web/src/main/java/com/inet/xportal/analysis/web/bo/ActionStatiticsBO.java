/*
 * Persists ActionStatitics records in the analysis-action-statitics collection of the
 * CloudAnalytics store and, when the bean is initiated, makes sure the indexes its lookups need
 * exist.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.ActionStatitics;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ActionStatiticsBO")
public class ActionStatiticsBO extends MagicContentBO<ActionStatitics> implements BeanInitiateInvoke {

	@Inject
	@SuppressWarnings("unused")
	protected ActionStatiticsBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-action-statitics");
	}

	@Override
	public void init() {
		// Compound keys open with trackId, then narrow by name and keyword; the name-led pair
		// below serves filters that leave trackId out.
		ensureIndex("trackId");
		ensureIndex("trackId,name");
		ensureIndex("trackId,name,keyword");
		ensureIndex("name");
		ensureIndex("name,keyword");
	}

	@Override
	protected Class<ActionStatitics> getClassConvetor() {
		return ActionStatitics.class;
	}

}
