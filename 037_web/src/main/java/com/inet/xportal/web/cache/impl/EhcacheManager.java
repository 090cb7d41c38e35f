/*
 * Holds the process-wide Ehcache CacheManager, built and initialised when the enum is first used,
 * and creates heap-only String-keyed regions on it while recording each alias. shutdown removes
 * the recorded regions and closes the manager, swallowing any error.
 */
package com.inet.xportal.web.cache.impl;

import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.Builder;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;

public enum EhcacheManager {

    INSTANCE;

    /**
     * If manager construction fails, the RuntimeException escapes the enum initializer, so the
     * first use of INSTANCE fails with ExceptionInInitializerError.
     */
    private final EhCacheSupported instance = new EhCacheSupported();

    public EhCacheSupported cache() {
        return instance;
    }

    public void shutdown() {
        if (cache().manager != null) {
            try {
                // Remove any remaining cache
                for (String alias : cache().alias) {
                    cache().manager.removeCache(alias);
                }
                cache().manager.close();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    public class EhCacheSupported {

        /**
         * Aliases of created regions in creation order, read back by shutdown.
         */
        private final ConcurrentLinkedQueue<String> alias = new ConcurrentLinkedQueue<>();
        private final CacheManager manager;
        /**
         * Each region holds at most 128 entries on heap; putting a 129th evicts another entry.
         */
        private final int heapEntries = 128;

        private EhCacheSupported() {
            try {
                manager = CacheManagerBuilder.newCacheManagerBuilder().build();
                manager.init();
            } catch (Throwable e) {
                throw new RuntimeException("EhCache fail!", e);
            }
        }

        public <T> Cache<String, T> start(String alias, Class<T> clazz, long timeToLive) {
            CacheConfigurationBuilder<String, T> builder =
                    CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, clazz,
                            ResourcePoolsBuilder.heap(heapEntries));

            // timeToLive is read as minutes, so 30 means entries expire 30 minutes after being
            // written; Ehcache rejects an alias already registered with this manager.
            Cache<String, T> cache = manager.createCache(alias, (timeToLive > 0
                            ? builder.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofMinutes(timeToLive)))
                            : builder)
            );
            this.alias.add(alias);
            return cache;
        }

        public <T> Cache<String, T> start(String alias, Class<T> clazz) {
            return start(alias, clazz, 0);
        }
    }
}
