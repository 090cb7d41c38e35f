/*
 * Publishes a business facade under the CloudAnalytics content context, built on the NoSQL
 * provider from the AnalyticsProvider context; each BO in this package injects its facade through
 * CloudAnalytics.
 */
package com.inet.xportal.analysis.web.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudAnalyticsBF")
@ContentContext(context = "CloudAnalytics")
public class CloudAnalyticsBF extends MagicContentBF {

	@Inject
	protected CloudAnalyticsBF(@ApplicationContext(context = "AnalyticsProvider") NoSQLConfigProvider provider) {
		super(provider);
	}
}
