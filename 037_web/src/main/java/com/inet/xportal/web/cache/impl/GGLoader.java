/*
 * Supplies a value for a key on behalf of the Guava loader in GGCacheMemory.
 */
package com.inet.xportal.web.cache.impl;

public interface GGLoader<T> {

	T load(String key);
}
