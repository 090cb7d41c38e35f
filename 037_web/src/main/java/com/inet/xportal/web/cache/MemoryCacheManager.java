/*
 * Thin base over AbstractMemoryManager that adds getKeys as an alias of keySet, matching the key
 * API of the local caches.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.impl.AbstractMemoryManager;

import java.util.Set;

public abstract class MemoryCacheManager<T> extends AbstractMemoryManager<T> {

	protected MemoryCacheManager() {
		super();
	}

	/**
	 * Same as the three-argument form with an expiry of 0.
	 */
	protected MemoryCacheManager(final String name, final Class<T> clazz) {
		this(name, 0, clazz);
	}

	protected MemoryCacheManager(final String name, final long expireinMs, final Class<T> clazz) {
		super(name, expireinMs, clazz);
	}

	public Set<String> getKeys() {
		return keySet();
	}
}
