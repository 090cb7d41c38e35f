/*
 * Keeps entries in a ConcurrentHashMap with no expiry or size limit, mapping each MemCache call
 * directly onto the map.
 */
package com.inet.xportal.web.cache.impl;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JVMCacheMemory<T> implements MemCache<T> {

    /**
     * ConcurrentHashMap rejects null keys and values, so setItem with either throws
     * NullPointerException.
     */
    private final ConcurrentHashMap<String, T> _regionCache = new ConcurrentHashMap<>();

    protected JVMCacheMemory() {
        // ignore
    }

    @Override
    public void setItem(String key, T value) {
        this._regionCache.put(key, value);
    }

    @Override
    public T getItem(String key) {
        return this._regionCache.get(key);
    }

    @Override
    public int cacheSize() {
        return this._regionCache.size();
    }

    @Override
    public Set<String> keySet() {
        // Returns the map's live view, so later changes show through it and removing from it
        // removes entries; getItems behaves the same for values.
        return this._regionCache.keySet();
    }

    @Override
    public boolean contains(String key) {
        return this._regionCache.containsKey(key);
    }

    @Override
    public void removeItem(String key) {
        this._regionCache.remove(key);
    }

    @Override
    public Collection<T> getItems() {
        return this._regionCache.values();
    }

    @Override
    public void removeAll() {
        this._regionCache.clear();
    }
}
