/*
 * Keeps one shared map from a name to its Properties, reached through INSTANCE and config().
 * getProperty gives null for an unknown name, and setProperty replaces any earlier entry.
 */
package com.inet.xportal.xdb;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum ConfigProvider{
	INSTANCE;

	private final ConfigCacheProvider instance = new ConfigCacheProvider();

	public ConfigCacheProvider config(){
		return instance;
	}

	public class ConfigCacheProvider{

		private ConcurrentMap<String, Properties> properties = new ConcurrentHashMap<>();

		public void setProperty(String name, Properties property){
			properties.put(name, property);
		}

		public Properties getProperty(String name){
			if(properties.containsKey(name)){
				return properties.get(name);
			}
			return null;
		}
	}
}
