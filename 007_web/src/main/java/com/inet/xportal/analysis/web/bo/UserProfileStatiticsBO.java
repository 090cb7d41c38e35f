/*
 * Persists user profile statistics in the "analysis-userprofile-statitics" collection of the
 * CloudAnalytics context, and creates lookup indexes on trackId, visitorId, username and type when
 * init runs.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.UserProfileStatitics;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UserProfileStatiticsBO")
public class UserProfileStatiticsBO extends MagicContentBO<UserProfileStatitics> implements BeanInitiateInvoke {

	@Inject
	protected UserProfileStatiticsBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf,"analysis-userprofile-statitics");
	}

	
	public void init() {
		ensureIndex("trackId");
		ensureIndex("trackId,visitorId");
		ensureIndex("trackId,visitorId,username,type");
		ensureIndex("visitorId");
		ensureIndex("visitorId,username,type");
	}

	/**
	 * Tells the inherited content base which class each stored row is converted into.
	 */
	@Override
	protected Class<UserProfileStatitics> getClassConvetor() {
		return UserProfileStatitics.class;
	}
	

}
