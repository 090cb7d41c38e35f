/*
 * Stores micro-service method metadata in one shared memory cache, keyed by the discovery key
 * built from category and site.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.MethodMedata;

public enum MicroServiceManager {

	INSTANCE();

	public class MicroserviceCacheManager extends MemoryCacheManager<MethodMedata> {

		private MicroserviceCacheManager() {
			super();
		}
	}

	private final MicroserviceCacheManager instance = new MicroserviceCacheManager();

	public MicroserviceCacheManager methods() {
		return this.instance;
	}

	/**
	 * The key comes from DiscoveryServiceManager.keyBuilder, so lookups must build it the same
	 * way.
	 */
	public void register(final String cate, final String site, final MethodMedata method) {
		methods().setItem(DiscoveryServiceManager.INSTANCE.keyBuilder(cate, site), method);
	}
}
