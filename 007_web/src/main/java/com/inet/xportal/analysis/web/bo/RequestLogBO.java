/*
 * Stores raw request-log rows in the "analysis-request-log" collection of the CloudAnalytics
 * content store. On init it creates indexes for request time and for combinations led by context.
 * It can also purge rows older than a given number of weeks.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.RequestLogModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

@Named("AlyRequestLogBO")
public class RequestLogBO extends MagicContentBO<RequestLogModel> implements BeanInitiateInvoke {

	@Inject
	protected RequestLogBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-request-log");
	}

	@Override
	protected Class<RequestLogModel> getClassConvetor() {
		return RequestLogModel.class;
	}

	public void weekExpired(int week) throws WebOSBOException {
		Calendar cal = Calendar.getInstance();
		// Cutoff is now minus the given number of weeks; rows at or before it are removed, so 0
		// removes every row up to now.
		cal.add(Calendar.WEEK_OF_YEAR, -week);
		remove(new QueryImpl().field("requestTime").lessThanOrEq(cal.getTimeInMillis()));
	}

	@Override
	public void init() {
		ensureIndex("requestTime");
		ensureIndex("webContext,requestTime");
		ensureIndex("webContext,processTime");
		ensureIndex("webContext,username,referer,processTime");
	}
}
