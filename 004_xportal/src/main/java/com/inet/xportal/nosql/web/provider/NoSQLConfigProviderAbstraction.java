/*
 * Takes connection settings from a CloudConfigAbstraction when one is supplied. With a null
 * config, every getter falls back to the parent defaults.
 */
package com.inet.xportal.nosql.web.provider;

import java.util.Properties;

public abstract class NoSQLConfigProviderAbstraction extends NoSQLConfigProvider {
	private final CloudConfigAbstraction cloudCfg;
	public NoSQLConfigProviderAbstraction(CloudConfigAbstraction cloudCfg) {
		this.cloudCfg=cloudCfg;
	}
	public final Properties getProperties() {
		// database.name is always overwritten with getDatabase(). The host is set only when
		// absent, using getHostname, which gives the cloud host when a config is present.
		Properties pro=cloudCfg!=null?cloudCfg.propertyBuilder():super.getProperties();
        if(pro!=null) {
        	pro.setProperty("database.name", getDatabase());
        	if(!pro.containsKey("database.host")) {
        		pro.setProperty("database.host", getHostname());
        	}
        }
        return pro;
	}
	public String getHostname() {
		if(cloudCfg!=null) return cloudCfg.getDbHost();
		return super.getHostname();
	}
	public int getPort() {
		if(cloudCfg!=null) return cloudCfg.getDbPort();
		return super.getPort();
	}
	public String getUsername() {
		if(cloudCfg!=null) return cloudCfg.getDbUsername();
		return super.getUsername();
	}
	public String getPassword() {
		if(cloudCfg!=null) return cloudCfg.getDbPassword();
		return super.getPassword(); 
	}
}
