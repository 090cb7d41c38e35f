package com.inet.xportal.memory.cache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractMemoryManager<T> {

    /**
     * One region cache for all items which will be saved into memory
     */
    protected final ConcurrentHashMap<String, T> _regionCache;

    /**
     * Constructor for abstract memory manager. Will initialize concurrent hash map for given manager
     */
    protected AbstractMemoryManager() {
        // ConcurrentHashMap rejects nulls: a null key throws NullPointerException in every method
        // here, as does a null object in setItem.
        this._regionCache = new ConcurrentHashMap<String, T>();
    }

    public void setItem(String key, T object) {
        this._regionCache.put(key, object);
    }

    public T getItem(String key) {
        return this._regionCache.get(key);
    }

    /**
     * Live view backed by the map: removing a key from it removes the cached item.
     */
    public Set<String> keySet() {
        return this._regionCache.keySet();
    }

    public boolean contains(String key) {
        return this._regionCache.containsKey(key);
    }

    public int cacheSize() {
        return this._regionCache.size();
    }

    /**
     * Removes an item from the cache
     *
     * @param key key of the item to remove
     */
    public void removeItem(String key) {
        this._regionCache.remove(key);
    }
}
