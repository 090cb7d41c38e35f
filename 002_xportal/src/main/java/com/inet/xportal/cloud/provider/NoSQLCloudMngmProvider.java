/*
 * Supplies NoSQL connection settings for the cloud management context, all read from the injected
 * CloudManagementManager and its agent config. Host, port, username and the decrypted password
 * come from the agent config, while getProperties starts from the manager's property set.
 */
package com.inet.xportal.cloud.provider;

import com.inet.xportal.cloud.config.CloudManagementManager;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import java.util.Properties;

import javax.inject.Inject;

@XPortalBigData(context="management-cloudmngt")
@ApplicationContext(context="NoSQLCloudMngm")
public class NoSQLCloudMngmProvider extends NoSQLConfigProvider{
	
	@Inject
	private CloudManagementManager managementCfg;
	
	@Override
	public final Properties getProperties() {
		Properties properties = managementCfg.propertyBuilder();
		// Properties.put replaces any database.name the builder already set with the value of
		// getDatabase().
		properties.put("database.name", getDatabase());
		return properties;
	}
	
	@Override
	public boolean contextEnabled() {
		return false;
	}

	@Override
	public String getHostname() {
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
