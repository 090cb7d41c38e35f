/*
 * Names the request parameter, analyticID, through which a page passes its analytics ID.
 */
package com.inet.xportal.analysis.web.bf;

public interface AnalyticsConstant {
	String PAGE_ANALYTIC_PARAMETER = "analyticID";
}
