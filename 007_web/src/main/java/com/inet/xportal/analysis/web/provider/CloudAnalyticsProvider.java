/*
 * Analytics NoSQL provider for the "cloud-analytics-database" big-data context, built on the
 * injected CloudAnalyticsConfig.
 */
package com.inet.xportal.analysis.web.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context = CloudAnalyticsProvider.CONTEXT)
@XPortalBigData(context = "cloud-analytics-database")
public class CloudAnalyticsProvider extends NoSQLConfigProviderAbstraction {

	static final String CONTEXT = "AnalyticsProvider";

	@Override
	public boolean contextEnabled() {
		// Always reports the context as disabled, whatever the configuration holds.
		return false;
	}

	@Inject
	public CloudAnalyticsProvider( @ApplicationContext(context = CloudAnalyticsConfig.CONTEXT) CloudConfigAbstraction cloudConfig ) {
		super( cloudConfig );
	}

}
