/*
 * Holds one process-wide in-memory string cache, reached through INSTANCE.prefix(); the private
 * constructor stops other code from creating another.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.web.cache.MemoryCacheManager;

public enum GlobalPrefixManager {
	
	INSTANCE;
	
	private final GlobalPrefixCache instance = new GlobalPrefixCache();
	
	public GlobalPrefixCache prefix() {
		return instance;
	}
	
	public class GlobalPrefixCache extends MemoryCacheManager<String> {
		
		private GlobalPrefixCache() {
			
		}
		
	}

}
