/*
 * Owns one embedded Infinispan cache manager, created when the enum is first used, and exposes
 * named caches of Serializable values keyed by String through the CacheManager interface. Each
 * call looks up the cache by its type name on the manager and applies one operation; shutdown
 * stops the manager and swallows any error.
 */
package com.inet.xportal.web.cache.impl;

import com.inet.xportal.cache.CacheManager;
import com.inet.xportal.web.context.WebContext;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.util.StringUtils;
import org.infinispan.configuration.global.GlobalConfiguration;
import org.infinispan.configuration.global.GlobalConfigurationBuilder;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;

public enum InfinispanManager {

	INSTANCE;

	private final InfinispanSupported instance = new InfinispanSupported();

	public InfinispanSupported cache() {
		return instance;
	}

	public void shutdown() {
		try {
			cache().manager.stop();
		} catch (Throwable e) {
			// ignore
		}
	}

	public class InfinispanSupported implements CacheManager {

		private EmbeddedCacheManager manager;

		private InfinispanSupported() {
			try {
				// When the web context name is non-empty it is used as the JMX statistics domain;
				// otherwise JMX statistics keep the default domain and duplicate domains are
				// allowed.
				GlobalConfiguration configuration = StringUtils
						.hasLength(WebContext.INSTANCE.cache().getWebContext())
								? new GlobalConfigurationBuilder().globalJmxStatistics()
										.jmxDomain(
												WebContext.INSTANCE.cache().getWebContext())
										.build()
								: new GlobalConfigurationBuilder().globalJmxStatistics()
										.allowDuplicateDomains(true).build();
				manager = new DefaultCacheManager(configuration);
			} catch (Throwable e) {
				// A failure here escapes the enum initializer, making the first use of INSTANCE
				// throw.
				throw new RuntimeException("InfinispanManager fail!", e);
			}
		}

		@Override
		public void setItem(String type, String key, Serializable value) {
			manager.<String, Serializable> getCache(type).put(key, value);
		}

		public void setItem(String type, String key, Serializable value, long timeToLive) {
			// timeToLive is a lifespan in minutes, so 5 removes the entry 5 minutes after this
			// put.
			manager.<String, Serializable> getCache(type).put(key, value, timeToLive, TimeUnit.MINUTES);
		}

		@Override
		public Serializable getItem(String type, String key) {
			return manager.<String, Serializable> getCache(type).get(key);
		}

		@Override
		public void removeItem(String type, String key) {
			manager.<String, Serializable> getCache(type).remove(key);
		}

		public void removeAll(String type) {
			manager.<String, Serializable> getCache(type).clear();
		}

		@Override
		public boolean contains(String type, String key) {
			return manager.<String, Serializable> getCache(type).containsKey(key);
		}

		public void addListener(String type, Object listener) {
			manager.<String, Serializable> getCache(type).addListener(listener);
		}

		@Override
		public Set<String> getKeys(String type) {
			return manager.<String, Serializable> getCache(type).keySet();
		}
	}
}
