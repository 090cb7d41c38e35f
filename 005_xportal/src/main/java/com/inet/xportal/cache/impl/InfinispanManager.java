/*
 * Provides one shared cache backend for the whole process. The single enum constant builds an
 * InfinispanSupported when the enum is first initialized, and cache() hands out that same object.
 * It opens an Infinispan DefaultCacheManager from infinispan.xml in the configured conf path. Each
 * CacheManager method looks up the named cache and passes a put, get, remove, containsKey or
 * keySet call to it.
 */
package com.inet.xportal.cache.impl;

import com.inet.xportal.cache.CacheManager;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.SystemUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;

/**
 * Enum which initializes and configures the infinispan cache for the application
 */
public enum InfinispanManager {
    INSTANCE;

    /**
     * Created once in the enum constructor, so every caller of cache() works on the same manager
     * and the same named caches.
     */
    private final InfinispanSupported instance;

    InfinispanManager() {
        instance = new InfinispanSupported();
    }

    public InfinispanSupported cache() {
        return instance;
    }

    /**
     * Class which provides methods to support a global cache manager which is based on Infinispan
     * and initializes the application cache with a configuration file by it.
     */
    public class InfinispanSupported implements CacheManager {

        private EmbeddedCacheManager manager;

        private InfinispanSupported() {
            final String configPath = FileUtil.pathBuilder(SystemUtil.getConfPath(), "infinispan.xml");

            // If loading the file throws any exception, either catch branch falls back to
            // Infinispan's default configuration, so a missing or broken file does not stop
            // startup.
            try {
                this.manager = new DefaultCacheManager(configPath);
            } catch (IOException e) {
                this.manager = new DefaultCacheManager();
            } catch (Exception e) {
                this.manager = new DefaultCacheManager();
            }
        }

        @Override
        public void setItem(String cacheName, String key, Serializable value) {
            this.manager.getCache(cacheName).put(key, value);
        }

        @Override
        public void setItem(String cacheName, String key, Serializable value, long lifetime) {
            // The lifetime is counted in minutes, so passing 30 keeps the entry for half an hour.
            this.manager.getCache(cacheName).put(key, value, lifetime, TimeUnit.MINUTES);
        }

        @Override
        public Serializable getItem(String cacheName, String key) {
            return (Serializable) this.manager.getCache(cacheName).get(key);
        }

        @Override
        public void removeItem(String cacheName, String key) {
            this.manager.getCache(cacheName).remove(key);
        }

        @Override
        public boolean contains(String cacheName, String key) {
            return this.manager.getCache(cacheName).containsKey(key);
        }

        @Override
        public Set<String> getKeys(String cacheName) {
            return this.manager.<String, Object>getCache(cacheName).keySet();
        }
    }
}
