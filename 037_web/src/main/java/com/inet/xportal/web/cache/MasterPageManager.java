/*
 * Holds one shared "master-page" local cache of strings without an expiry, reached through
 * cache().
 */
package com.inet.xportal.web.cache;

public enum MasterPageManager {

	INSTANCE();

	public class MasterPageCacheManager extends LocalCacheManager<String> {

		private MasterPageCacheManager() {
			super("master-page");
		}

	}

	private final MasterPageCacheManager instance = new MasterPageCacheManager();

	public MasterPageCacheManager cache() {
		return instance;
	}
}
