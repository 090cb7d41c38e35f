/*
 * Reads the JBoss base, home and configuration directory paths from JVM system properties. Each
 * getter returns null when its property is not set.
 */
package com.inet.xportal.util;

public class SystemUtil {
    
    /**
     * The key of the server base directory property, which getSystemPath reads.
     */
    public static final String JBOSS_SERVER_HOME_URL = "jboss.server.base.dir";
    public static final String JBOSS_SERVER_CONF_URL = "jboss.server.config.dir";
    public static final String JBOSS_SERVER_HOME = "jboss.home.dir";
    
    public static String getSystemPath() {
        return System.getProperty(JBOSS_SERVER_HOME_URL);
    }
    
    public static String getHomePath() {
        return System.getProperty(JBOSS_SERVER_HOME);
    }
    
    public static String getConfPath() {
        return System.getProperty(JBOSS_SERVER_CONF_URL);
    }
}
