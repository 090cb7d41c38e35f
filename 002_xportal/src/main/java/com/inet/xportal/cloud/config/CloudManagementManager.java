/*
 * Supplies the cloud management settings as one shared singleton. The constructor finds the
 * cloud-management.properties set, preferring the copy already held by ConfigProvider, and builds
 * an AgentConfig from it holding the database host, port and credentials. Callers then read either
 * that AgentConfig or the raw properties.
 */
package com.inet.xportal.cloud.config;

import com.inet.xportal.xdb.ConfigProvider;
import com.inet.xportal.xdb.MongoDBConstant;
import com.inet.xportal.xdb.util.PropertyFileUtil;

import java.util.Properties;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CloudManagementManager")
@Singleton
public class CloudManagementManager {

	private static final Logger logger = LoggerFactory.getLogger(CloudManagementManager.class);

	private static final String CLOUD_MANAGEMENT_CONFIGURE = "cloud-management.properties";

	private final AgentConfig agentConfig;

	private final Properties props;

	public CloudManagementManager() {
		logger.debug("Load {} file configure.", CLOUD_MANAGEMENT_CONFIGURE);
		// A properties set found here is used as is; only when it is absent is the file read and
		// then registered with ConfigProvider, so later lookups skip the file.
		Properties loadProperty = ConfigProvider.INSTANCE.config().getProperty(CLOUD_MANAGEMENT_CONFIGURE);
		if (loadProperty == null) {
			logger.debug("Load {} file configure.", CLOUD_MANAGEMENT_CONFIGURE);
			loadProperty = PropertyFileUtil.loadProperty(CLOUD_MANAGEMENT_CONFIGURE);
			if (loadProperty != null) {
				logger.debug("File configure {} loaded.", CLOUD_MANAGEMENT_CONFIGURE);
				ConfigProvider.INSTANCE.config().setProperty(CLOUD_MANAGEMENT_CONFIGURE, loadProperty);
			}
		}
		props = loadProperty == null ? new Properties() : loadProperty;

		agentConfig = new AgentConfig();
		agentConfig.setDbServer(getProperty(props, "database.host", MongoDBConstant.SERVER_NAME));
		// A non-numeric database.port makes parseInt throw NumberFormatException, which propagates
		// out of the constructor.
		agentConfig.setDbPort(Integer
				.parseInt(getProperty(props, "database.port", MongoDBConstant.PORT_DEFAULT + "")));
		agentConfig.setDbUsername(getProperty(props, "database.username", ""));
		agentConfig.setDbPassword(getProperty(props, "database.password", ""));
	}

	public AgentConfig getAgentConfig() {
		return agentConfig;
	}

	public final Properties propertyBuilder() {
		return props;
	}

	private String getProperty(Properties props, String key, String deflt) {
		return props == null ? deflt : props.getProperty(key, deflt);
	}
}
