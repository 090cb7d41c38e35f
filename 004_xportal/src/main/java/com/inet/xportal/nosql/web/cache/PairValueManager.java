/*
 * Provides one shared local cache named pairvalues whose entries are string-to-string HashMaps; it
 * is reached through INSTANCE.reference() and cannot be built elsewhere.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.web.cache.LocalCacheManager;

import java.util.HashMap;

public enum PairValueManager {
	
	INSTANCE;
	
	private final PairValueCacheManager instance = new PairValueCacheManager();
	
	public PairValueCacheManager reference() {
		return instance;
	}
	
	public class PairValueCacheManager extends LocalCacheManager<HashMap<String, String>> {
		
		private PairValueCacheManager() {
			super("pairvalues");
		}
	}
	
}
