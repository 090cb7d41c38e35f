/*
 * Registers a NoSQL config provider under the NoSQLCloudAPIKey context for the management-apikey
 * store. It is built from the CloudConfigAbstraction bound as CloudApiKeyConfig, and
 * contextEnabled always returns false.
 */
package com.inet.xportal.cloud.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context="NoSQLCloudAPIKey")
@XPortalBigData(context="management-apikey")
public class NoSQLCloudAPIKeyProvider extends NoSQLConfigProviderAbstraction {

	@Inject
	protected NoSQLCloudAPIKeyProvider(@ApplicationContext(context = "CloudApiKeyConfig") CloudConfigAbstraction abstraction) {
		super(abstraction);
	}

	public boolean contextEnabled() {
		return false;
	}

}
