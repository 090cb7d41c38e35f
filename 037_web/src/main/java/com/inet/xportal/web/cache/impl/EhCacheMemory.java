/*
 * Wraps one named Ehcache region behind MemCache, adding a cached snapshot of its keys because the
 * region has no direct key set. Writes and removals clear the snapshot, and keySet or cacheSize
 * rebuild it by iterating the region.
 */
package com.inet.xportal.web.cache.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.ehcache.Cache;

public class EhCacheMemory<T> implements MemCache<T> {

    protected final Cache<String, T> _regionCache;
    /**
     * Key snapshot guarded by synchronizing on itself; empty means it must be rebuilt.
     */
    private final Set<String> _keys = new HashSet<>();
    private final long timeToLive;

    protected EhCacheMemory(String regionName, Class<T> clazz) {
        this._regionCache = EhcacheManager.INSTANCE.cache().start(regionName, clazz);
        this.timeToLive = 0;
    }

    protected EhCacheMemory(String regionName, long timeToLive, Class<T> clazz) {
        this._regionCache = EhcacheManager.INSTANCE.cache().start(regionName, clazz, timeToLive);
        this.timeToLive = timeToLive;
    }

    @Override
    public void setItem(final String key, final T value) {
        this._regionCache.put(key, value);
        // Clearing after the put forces the next keySet to pick up the new key.
        synchronized (_keys) { _keys.clear(); }
    }

    @Override
    public T getItem(final String key) {
        return this._regionCache.get(key);
    }

    @Override
    public int cacheSize() {
        // Size comes from the key snapshot, so it may walk the whole region.
        return keySet().size();
    }

    @Override
    public Set<String> keySet() {
        // Ehcache is not support. Only for TimeToLive
        synchronized (_keys) {
            // With an expiry, entries vanish without passing through removeItem, so the snapshot
            // is rebuilt on every call; otherwise it is rebuilt only when it was cleared or the
            // region is empty.
            if (timeToLive > 0 || _keys.size() <= 0) {
                _keys.clear();
                _regionCache.forEach(c -> {
                    _keys.add(c.getKey());
                });
            }
            return new HashSet<>(_keys);
        }
    }

    @Override
    public boolean contains(String key) {
        return _regionCache.containsKey(key);
    }

    @Override
    public void removeItem(String key) {
        this._regionCache.remove(key);
        synchronized (_keys) { _keys.clear(); }
    }

    @Override
    public Collection<T> getItems() {
        ArrayList<T> list = new ArrayList<>();
        _regionCache.forEach(c -> {
            list.add(c.getValue());
        });
        return list;
    }

    @Override
    public void removeAll() {
        _regionCache.clear();
        synchronized (_keys) { _keys.clear(); }
    }
}
