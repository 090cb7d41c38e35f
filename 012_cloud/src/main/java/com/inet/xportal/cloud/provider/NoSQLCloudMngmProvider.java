/*
 * Takes the host, port, username and decrypted password for the management-cloudmngt store from
 * the injected CloudManagementManager's agent configuration. It reads that configuration again on
 * every call instead of keeping a copy, and contextEnabled always returns false.
 */
package com.inet.xportal.cloud.provider;

import com.inet.xportal.cloud.config.CloudManagementManager;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context="NoSQLCloudMngm")
@XPortalBigData(context="management-cloudmngt")
public class NoSQLCloudMngmProvider extends NoSQLConfigProvider{
	@Inject
	private CloudManagementManager managementCfg;
	
	public boolean contextEnabled() {
		return false;
	}


	@Override
	public String getHostname() {
		// The manager must be injected before any getter runs; while the field is null these calls
		// throw NullPointerException.
		return managementCfg.getAgentConfig().getDbServer();
	}
	 
	@Override
	public String getPassword() {
		return managementCfg.getAgentConfig().getDecryptDbPassword();
	}
	

	@Override
	public int getPort() {
		return managementCfg.getAgentConfig().getDbPort();
	}
	
	
	@Override
	public String getUsername() {
		return managementCfg.getAgentConfig().getDbUsername();
	}
}
