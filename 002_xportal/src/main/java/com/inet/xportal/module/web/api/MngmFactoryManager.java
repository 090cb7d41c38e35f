package com.inet.xportal.module.web.api;

import com.inet.xportal.web.cache.ProxyServiceManager;

/**
 * Get the singelton like implementation of {@link MngmFactory}.
 */
public enum MngmFactoryManager {

	INSTANCE;

	/**
	 * Looks up the proxy on every call; any lookup failure is rethrown wrapped in a
	 * RuntimeException.
	 */
	public MngmFactory service() {
		try {
			return ProxyServiceManager.INSTANCE.service(MngmFactory.class);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}
