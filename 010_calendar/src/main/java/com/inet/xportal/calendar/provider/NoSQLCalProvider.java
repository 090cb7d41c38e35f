/*
 * Registers the calendar module's NoSQL configuration provider under the "NoSQLCalProvider"
 * context. It hands the injected "CalConfig" configuration to its superclass and always reports
 * its context as disabled.
 */
package com.inet.xportal.calendar.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

/**
 * NoSQL configuration: CalProvider
 */
@XPortalBigData(context = "icloud-calendar")
@ApplicationContext(context = "NoSQLCalProvider")
public class NoSQLCalProvider extends NoSQLConfigProviderAbstraction {

	@Inject
	protected NoSQLCalProvider(@ApplicationContext(context = "CalConfig") CloudConfigAbstraction config) {
		super(config);
	}

	@Override
	public boolean contextEnabled() {
		return false;
	}

}
