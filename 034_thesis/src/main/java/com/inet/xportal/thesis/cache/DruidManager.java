/*
 * Keeps one lazily loaded value fetched from the DruidOverlordBO bean. It is loaded on the first
 * request and reused until a full day passes with no access, after which the next call loads it
 * again.
 */
package com.inet.xportal.thesis.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.inet.xportal.thesis.druid.bo.DruidOverlordBO;
import com.inet.xportal.web.context.WebContext;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public enum DruidManager {

    INSTANCE;

    /**
     * Keep the overlord leadership and expire it one day after the last access
     */
    private LoadingCache<String, String> leadertship = CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.DAYS).build(new CacheLoader<String, String>() {
        @Override
        public String load(String key) throws Exception {
            return WebContext.INSTANCE.cache().getBean(DruidOverlordBO.class).leadership();
        }
    });

    public void cleanUp() {
        leadertship.cleanUp();
    }

    public String leadership() throws ExecutionException {
        // All callers share one fixed key, so the cache holds at most one entry. If the loader
        // fails, get throws and nothing is cached, so the next call tries the load again.
        return leadertship.get("leadership");
    }
}
