/*
 * Keeps one shared in-memory cache of servlet context listeners by name; get is a shortcut for
 * listener().getItem.
 */
package com.inet.xportal.web.cache;

import javax.servlet.ServletContextListener;

public enum ListenerManager {

	INSTANCE();

	public class ListenerCacheManager extends MemoryCacheManager<ServletContextListener> {

		private ListenerCacheManager() {
			super();
		}
	}

	private final ListenerCacheManager instance = new ListenerCacheManager();

	public ListenerCacheManager listener() {
		return this.instance;
	}

	public ServletContextListener get(final String val) {
		return listener().getItem(val);
	}
}
