/*
 * Holds one shared "forward-service" local cache of classes without an expiry, reached through
 * services().
 */
package com.inet.xportal.web.cache;

public enum ForwardServiceManager {

	INSTANCE();

	public class ForwardServiceCache extends LocalCacheManager<Class<?>> {

		private ForwardServiceCache() {
			super("forward-service");
		}
	}

	private final ForwardServiceCache instance = new ForwardServiceCache();

	public ForwardServiceCache services() {
		return this.instance;
	}
}
