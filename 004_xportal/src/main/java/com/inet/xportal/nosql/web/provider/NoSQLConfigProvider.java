/*
 * Default connection settings for a NoSQL data context: the context is enabled, host, username and
 * password are empty, the port is -1, and properties come from the shared ConfigureBuilder
 * instance.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.web.nosql.DataContextInject;
import com.inet.xportal.xdb.ConfigureBuilder;

import java.util.Properties;

public abstract class NoSQLConfigProvider extends DataContextInject {	
	public boolean contextEnabled() {
		return true;
	}
	public String getHostname() {
		return "";
	}
	public int getPort() {
		return -1;
	}
	public String getUsername() {
		return "";
	}
	public String getPassword() {
		return "";
	}
	public Properties getProperties() {        
		return ConfigureBuilder.INSTANCE.getInstance().getProperty();
	}
}
