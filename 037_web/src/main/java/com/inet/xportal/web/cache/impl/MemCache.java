package com.inet.xportal.web.cache.impl;

import java.util.Collection;
import java.util.Set;

public interface MemCache<T> {

    /**
     * Get number of items in cache
     *
     * @return
     */
    int cacheSize();

    /**
     * All keys in cache
     *
     * @return
     */
    Set<String> keySet();

    /**
     * Check is key exists
     *
     * @param key
     * @return
     */
    boolean contains(String key);

    /**
     * Set item for cache
     *
     * @param key
     * @param value
     */
    void setItem(String key, T value);

    /**
     * Get item from cache
     *
     * @param key
     * @return
     */
    T getItem(String key);

    /**
     * Get all values cache
     *
     * @return
     */
    Collection<T> getItems();

    /**
     * Remove cache by item
     *
     * @param key
     */
    void removeItem(String key);

    /**
     * Remove all item in cache
     */
    void removeAll();
}
