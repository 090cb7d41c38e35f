/*
 * Adapts a Guava LoadingCache to MemCache, choosing at construction between access-based expiry
 * with a size bound, expiry alone, or neither. Every branch wires the same GGLoader into the
 * CacheLoader, but the methods here read with getIfPresent, so a miss returns null rather than
 * loading.
 */
package com.inet.xportal.web.cache.impl;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GGCacheMemory<T> implements MemCache<T> {

	private final LoadingCache<String, T> _regionCache;

	protected GGCacheMemory(long timeToLive, long maxSize, final GGLoader<T> loader) {
		// The size bound applies only with a positive timeToLive: (10, 500) keeps at most 500
		// entries and drops any not read or written for 10 minutes, while (0, 500) ignores the
		// bound.
		if (timeToLive > 0 && maxSize > 0) {
			this._regionCache = CacheBuilder.newBuilder().expireAfterAccess(timeToLive, TimeUnit.MINUTES)
					.maximumSize(maxSize).build(new CacheLoader<String, T>() {
						@Override
						public T load(String key) throws Exception {
							return loader.load(key);
						}
					});
		} else if (timeToLive > 0) {
			this._regionCache = CacheBuilder.newBuilder().expireAfterAccess(timeToLive, TimeUnit.MINUTES)
					.build(new CacheLoader<String, T>() {
						@Override
						public T load(String key) throws Exception {
							return loader.load(key);
						}
					});
		} else {
			this._regionCache = CacheBuilder.newBuilder().build(new CacheLoader<String, T>() {
				@Override
				public T load(String key) throws Exception {
					return loader.load(key);
				}
			});
		}
	}

	@Override
	public void setItem(String key, T value) {
		_regionCache.put(key, value);
	}

	@Override
	public T getItem(String key) {
		return _regionCache.getIfPresent(key);
	}

	@Override
	public int cacheSize() {
		// Guava reports an approximate long count, narrowed to int here.
		return (int) _regionCache.size();
	}

	@Override
	public Set<String> keySet() {
		return _regionCache.asMap().keySet();
	}

	@Override
	public boolean contains(String key) {
		try {
			return _regionCache.getIfPresent(key) != null;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public void removeItem(String key) {
		_regionCache.invalidate(key);
	}

	@Override
	public Collection<T> getItems() {
		return _regionCache.asMap().values();
	}

	@Override
	public void removeAll() {
		_regionCache.invalidateAll();
	}
}
