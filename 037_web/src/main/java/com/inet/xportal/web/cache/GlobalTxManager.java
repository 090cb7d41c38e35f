/*
 * Maps names to GlobalTxAbstraction subclasses in one shared in-memory cache; get is a shortcut
 * for tx().getItem.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.transaction.GlobalTxAbstraction;

public enum GlobalTxManager {

	INSTANCE();

	public class GlobalTxCacheManager extends MemoryCacheManager<Class<? extends GlobalTxAbstraction>> {

		private GlobalTxCacheManager() {
			super();
		}
	}

	private final GlobalTxCacheManager instance = new GlobalTxCacheManager();

	public GlobalTxCacheManager tx() {
		return this.instance;
	}

	public Class<? extends GlobalTxAbstraction> get(final String val) {
		return tx().getItem(val);
	}
}
