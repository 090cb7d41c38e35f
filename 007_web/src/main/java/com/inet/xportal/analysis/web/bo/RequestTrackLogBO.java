/*
 * Persists RequestTrackLog records in the analysis-track-request collection and, on bean
 * initiation, ensures the indexes its time-bucketed lookups need. The keys cover year, month, day
 * and hour fields plus dynProperty name and value pairs, and childrenConvert ties that dynProperty
 * field to DynPropperty.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.RequestTrackLog;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.DynPropperty;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("RequestTrackLogBO")
public class RequestTrackLogBO extends MagicContentBO<RequestTrackLog> implements BeanInitiateInvoke {
	/**
	 * Maps the dynProperty field to DynPropperty; the map is public, static and mutable, so all
	 * users of the class share it.
	 */
	public static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("dynProperty", DynPropperty.class);
	}

	@Inject
	@SuppressWarnings("unused")
	protected RequestTrackLogBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-track-request");
	}

	@Override
	public void init() {
		// Per-application keys by duration and year, optionally month, stand apart from the
		// uuid-led keys below.
		ensureIndex("application,duration,year");
		ensureIndex("application,duration,year,month");

		// The uuid-led keys come in three scopes, by siteId, by application or by both, at four
		// time depths from year to hour; each key has a twin ending in dynProperty.name and
		// dynProperty.value for filters on a dynamic property.
		ensureIndex("uuid,siteId,context,anonymous,year");
		ensureIndex("uuid,siteId,context,anonymous,year,dynProperty.name,dynProperty.value");

		ensureIndex("uuid,application,context,anonymous,year");
		ensureIndex("uuid,application,context,anonymous,year,dynProperty.name,dynProperty.value");

		ensureIndex("uuid,siteId,application,context,anonymous,year");
		ensureIndex("uuid,siteId,application,context,anonymous,year,dynProperty.name,dynProperty.value");

		// Month depth: the year keys with month appended.
		ensureIndex("uuid,siteId,context,anonymous,year,month");
		ensureIndex("uuid,siteId,context,anonymous,year,month,dynProperty.name,dynProperty.value");

		ensureIndex("uuid,application,context,anonymous,year,month");
		ensureIndex("uuid,application,context,anonymous,year,month,dynProperty.name,dynProperty.value");

		ensureIndex("uuid,siteId,application,context,anonymous,year,month");
		ensureIndex("uuid,siteId,application,context,anonymous,year,month,dynProperty.name,dynProperty.value");

		// Day depth, adding day after month.
		ensureIndex("uuid,siteId,context,anonymous,year,month,day");
		ensureIndex("uuid,siteId,context,anonymous,year,month,day,dynProperty.name,dynProperty.value");

		ensureIndex("uuid,application,context,anonymous,year,month,day");
		ensureIndex("uuid,application,context,anonymous,year,month,day,dynProperty.name,dynProperty.value");

		ensureIndex("uuid,siteId,application,context,anonymous,year,month,day");
		ensureIndex("uuid,siteId,application,context,anonymous,year,month,day,dynProperty.name,dynProperty.value");

		// Hour depth, the finest bucket, adding hour after day.
		ensureIndex("uuid,siteId,context,anonymous,year,month,day,hour");
		ensureIndex("uuid,siteId,context,anonymous,year,month,day,hour,dynProperty.name,dynProperty.value");

		ensureIndex("uuid,application,context,anonymous,year,month,day,hour");
		ensureIndex("uuid,application,context,anonymous,year,month,day,hour,dynProperty.name,dynProperty.value");

		ensureIndex("uuid,siteId,application,context,anonymous,year,month,day,hour");
		ensureIndex("uuid,siteId,application,context,anonymous,year,month,day,hour,dynProperty.name,dynProperty.value");
	}

	@Override
	protected Class<RequestTrackLog> getClassConvetor() {
		return RequestTrackLog.class;
	}

}
