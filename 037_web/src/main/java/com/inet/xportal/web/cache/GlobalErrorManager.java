/*
 * Keeps one shared in-memory cache of ErrorDTO entries, built with the base's default constructor
 * and reached through cache().
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.ErrorDTO;

public enum GlobalErrorManager {

	INSTANCE();

	public class GlobalErrorCacheManager extends MemoryCacheManager<ErrorDTO> {

		private GlobalErrorCacheManager() {
			super();
		}
	}

	private final GlobalErrorCacheManager instance = new GlobalErrorCacheManager();

	public GlobalErrorCacheManager cache() {
		return instance;
	}
}
