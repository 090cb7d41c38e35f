/*
 * Provides one shared in-memory cache whose entries are lists of strings, reached through
 * INSTANCE.attributes(); the private constructor prevents a second instance.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.web.cache.MemoryCacheManager;

import java.util.ArrayList;

public enum ProfileAttributeManager {
	
	INSTANCE;
	
	private final ProfileAttributeCacheManager instance = new ProfileAttributeCacheManager();
	
	public ProfileAttributeCacheManager attributes() {
		return instance;
	}
	
	public class ProfileAttributeCacheManager extends MemoryCacheManager<ArrayList<String>> {
		
		private ProfileAttributeCacheManager() {
			
		}

	}
	
}
