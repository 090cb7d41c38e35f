package com.inet.xportal.cache;

import java.io.Serializable;
import java.util.Set;

/**
 * Gives an interface for cache management.
 */
public interface CacheManager {
    /**
     * Sets an entry to cache.
     * 
     * @param cache
     *            The cache name.
     * @param key
     *            The identity of the entry.
     * @param element
     *            The object to cache.
     */
    void setItem(String cache, String key, Serializable element);

    /**
     * Sets an entry to cache.
     * 
     * @param cache
     *            The cache name.
     * @param key
     *            The identity of the entry.
     * @param element
     *            The object to cache.
     * @param delay
     *            The start time in milliseconds since epoch.
     */
    void setItem(String cache, String key, Serializable element, long delay);

    /**
     * Gets an entry from the cache.
     * 
     * @param cache
     *            The cache name.
     * @param key
     *            The identity of the object.
     * @return The object from the cache.
     */
    Serializable getItem(String cache, String key);

    /**
     * Removes an entry from the cache.
     * 
     * @param cache
     *            The cache name.
     * @param key
     *            The identity of the entry.
     */
    void removeItem(String cache, String key);

    /**
     * Checks if cache contains an entry.
     * 
     * @param cache
     *            The cache name.
     * @param key
     *            The identity of the entry.
     * @return True if the cache contains the entry.
     */
    boolean contains(String cache, String key);

    /**
     * Gets all key in cache.
     * 
     * @param cache
     *            The cache name.
     * @return A list of keys.
     */
    Set<String> getKeys(String cache);
}
