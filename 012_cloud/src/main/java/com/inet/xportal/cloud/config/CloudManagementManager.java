/*
 * Builds the database connection settings for the cloud agent from cloud-management.properties.
 * Any key the file lacks falls back to the global ConfigureBuilder value. The properties are
 * looked up first in the shared ConfigProvider cache. On a miss they are loaded from file and put
 * into that cache, so later lookups reuse them.
 */
package com.inet.xportal.cloud.config;

import com.inet.xportal.xdb.ConfigProvider;
import com.inet.xportal.xdb.ConfigureBuilder;
import com.inet.xportal.xdb.util.PropertyFileUtil;

import java.util.Properties;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Named("CloudManagementManager")
public class CloudManagementManager {

    private static final Logger logger = LoggerFactory.getLogger(CloudManagementManager.class);


    // cloud agent configuration
    private static final String CLOUD_MANAGEMENT_CONFIGURE = "cloud-management.properties";


    /**
     * Built during field initialisation, so the file is read when the bean is constructed, not on
     * the first getAgentConfig call.
     */
    private final AgentConfig agentConfig = configBuilder();

    public AgentConfig getAgentConfig() {
        return agentConfig;
    }

    private AgentConfig configBuilder() {
        logger.debug("Load {} file configure.",CLOUD_MANAGEMENT_CONFIGURE);
        // config file
        Properties p = ConfigProvider.INSTANCE.config().getProperty(CLOUD_MANAGEMENT_CONFIGURE);
        if (p==null) {
            logger.debug("Load {} file configure.", CLOUD_MANAGEMENT_CONFIGURE);
            p = PropertyFileUtil.loadProperty(CLOUD_MANAGEMENT_CONFIGURE);

            if (p!=null) {
                logger.debug("File configure {} loaded.", CLOUD_MANAGEMENT_CONFIGURE);
                ConfigProvider.INSTANCE.config().setProperty(CLOUD_MANAGEMENT_CONFIGURE,p);
            }
        }

        // create config agent
        AgentConfig c = new AgentConfig();
        c.setDbServer(getProperty(p,"database.host",
                ConfigureBuilder.INSTANCE.getDBServer()));
        // The port goes through Integer.parseInt, so a non-numeric database.port in the file
        // throws NumberFormatException and bean construction fails.
        c.setDbPort(Integer.parseInt(getProperty(p,"database.port",
                ConfigureBuilder.INSTANCE.getDBPort()+"")));
        c.setDbUsername(getProperty(p,"database.username",
                ConfigureBuilder.INSTANCE.getDBUsername()));
        c.setDbPassword(getProperty(p,"database.password",
                ConfigureBuilder.INSTANCE.getDBPassword()));
        return c;
    }

    /**
     * When no properties were found at all this returns the default v. Otherwise it returns p's
     * value for k, or v if k is absent. For example, with p null the host comes from
     * ConfigureBuilder.getDBServer.
     */
    private String getProperty(Properties p, String k, String v) {
        return (p==null)?v:p.getProperty(k,v);
    }
}
