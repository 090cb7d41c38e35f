/*
 * Persists CampaignTracker records in the analysis-track-campaign collection of the CloudAnalytics
 * store; unlike its sibling BOs it creates no indexes at initiation.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.CampaignTracker;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.DynPropperty;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CampaignTrackerBO")
public class CampaignTrackerBO extends MagicContentBO<CampaignTracker> implements BeanInitiateInvoke {
	/**
	 * Maps the field name dynProperty to the DynPropperty class; being public, static and mutable,
	 * this one map is shared by every user of the class.
	 */
	public static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("dynProperty", DynPropperty.class);
	}

	@Inject
	@SuppressWarnings("unused")
	protected CampaignTrackerBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-track-campaign");
	}

	@Override
	public void init() {
	}

	@Override
	protected Class<CampaignTracker> getClassConvetor() {
		return CampaignTracker.class;
	}

}
