/*
 * Base class for typed caches that picks one MemCache back end at construction and forwards every
 * MemCache call to it unchanged. The no-argument constructor uses an in-process map, the loader
 * constructors use the Guava store, and the type-name constructors use an Ehcache region named by
 * that type.
 */
package com.inet.xportal.web.cache.impl;

import java.util.Collection;
import java.util.Set;

public abstract class AbstractMemoryManager<T> implements MemCache<T> {

	/**
	 * Set once by whichever constructor runs; every method below only delegates to it.
	 */
	protected final MemCache<T> memcache;

	protected AbstractMemoryManager() {
		memcache = new JVMCacheMemory<>();
	}

	protected AbstractMemoryManager(long timeTollive, GGLoader<T> loader) {
		// A maxSize of 0 leaves the Guava cache without a size bound.
		memcache = new GGCacheMemory<>(timeTollive, 0, loader);
	}

	protected AbstractMemoryManager(long timeTollive, long maxSize, GGLoader<T> loader) {
		memcache = new GGCacheMemory<>(timeTollive, maxSize, loader);
	}

	protected AbstractMemoryManager(final String type, final Class<T> clazz) {
		this(type, 0, clazz);
	}

	protected AbstractMemoryManager(final String type, long timeToLive, final Class<T> clazz) {
		// A positive timeToLive, in minutes, gives the region an expiry; zero or less creates the
		// region without one.
		memcache = timeToLive > 0 ? new EhCacheMemory<>(type, timeToLive, clazz)
				: new EhCacheMemory<>(type, clazz);
	}

	@Override
	public int cacheSize() {
		return memcache.cacheSize();
	}

	@Override
	public Set<String> keySet() {
		return memcache.keySet();
	}

	@Override
	public boolean contains(String key) {
		return memcache.contains(key);
	}

	@Override
	public void setItem(String key, T value) {
		memcache.setItem(key, value);
	}

	@Override
	public T getItem(String key) {
		return memcache.getItem(key);
	}

	@Override
	public Collection<T> getItems() {
		return memcache.getItems();
	}

	@Override
	public void removeItem(String key) {
		memcache.removeItem(key);
	}

	@Override
	public void removeAll() {
		memcache.removeAll();
	}
}
