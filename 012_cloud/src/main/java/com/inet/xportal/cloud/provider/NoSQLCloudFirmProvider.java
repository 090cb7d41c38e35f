/*
 * Registers a NoSQL config provider under the NoSQLCloudFirm context for the firm-common-data
 * store. It is built from the CloudConfigAbstraction bound as CloudFirmConfig, and contextEnabled
 * always returns false.
 */
package com.inet.xportal.cloud.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context="NoSQLCloudFirm")
@XPortalBigData(context="firm-common-data")
public class NoSQLCloudFirmProvider extends NoSQLConfigProviderAbstraction{

	@Inject
	protected NoSQLCloudFirmProvider(
			@ApplicationContext(context = "CloudFirmConfig") CloudConfigAbstraction abstraction) {
		super(abstraction);
	}

	public boolean contextEnabled() {
		return false;
	}


}
