/*
 * Base for named regions of the shared Infinispan cache: each instance owns one region and
 * registers itself with OverrideFactory under that name when constructed. Writes use the region's
 * default expiry unless a call passes its own.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.cache.impl.InfinispanManager;

import java.io.Serializable;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalCacheManager<T extends Serializable> extends OverrideBase {

	protected static final Logger logger = LoggerFactory.getLogger(LocalCacheManager.class);

	private final InfinispanManager.InfinispanSupported cache = InfinispanManager.INSTANCE.cache();

	private final String region;

	/**
	 * Zero or less means entries are stored without an expiry.
	 */
	private final long expired;

	public LocalCacheManager(final String name) {
		this(name, 0);
	}

	public LocalCacheManager(final String name, final long expired) {
		super(name);
		this.region = name;
		this.expired = expired;
		// Runs inside the constructor, so the instance is registered before any subclass fields
		// are initialized.
		OverrideFactory.INSTANCE.register(name, false, this);
	}

	public void setItem(final String key, final T val) {
		if (expired <= 0)
			cache.setItem(region, key, val);
		else
			setItem(key, val, expired);
	}

	public void setItem(final String key, final T val, final long exp) {
		cache.setItem(region, key, val, exp);
	}

	@SuppressWarnings("unchecked")
	public T getItem(final String key) {
		return (T) cache.getItem(region, key);
	}

	public void removeItem(final String key) {
		cache.removeItem(region, key);
	}

	public void removeAll() {
		InfinispanManager.INSTANCE.cache().removeAll(region);
	}

	public boolean contains(final String key) {
		return cache.contains(region, key);
	}

	public Set<String> getKeys() {
		return cache.getKeys(region);
	}

	public void addListener(final Object obj) {
		cache.addListener(region, obj);
	}

	/**
	 * A null key set counts as an empty region.
	 */
	public int cacheSize() {
		Set<String> keys = getKeys();
		return keys == null ? 0 : keys.size();
	}

	public long getExpire() {
		return expired;
	}
}
