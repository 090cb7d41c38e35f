/*
 * Holds one shared in-memory cache of Object arrays, reached through INSTANCE.factory(); the
 * private constructor stops other code from building a second one.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.web.cache.MemoryCacheManager;

/**
 * The singleton cache for the dss setting
 *
 */
public enum DataSSFManager {
	
	INSTANCE;
	
	private final DataSSFactoryCache instance = new DataSSFactoryCache();
	
	public DataSSFactoryCache factory() {
		return instance;
	}
	
	public class DataSSFactoryCache extends MemoryCacheManager<Object[]> {
		
		private DataSSFactoryCache() {
			
		}
	}

}
