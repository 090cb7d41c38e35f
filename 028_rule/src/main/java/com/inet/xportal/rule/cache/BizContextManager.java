/*
 * Holds one process-wide local cache, named "biz-rule-context", of BusinessAction entries;
 * EngineAbstract scans every entry when linking rule patterns to the bean methods that supply
 * them.
 */
package com.inet.xportal.rule.cache;

import com.inet.xportal.rule.data.BusinessAction;
import com.inet.xportal.web.cache.LocalCacheManager;

public enum BizContextManager {

    INSTANCE;

    private final BizContextCacheManager instance = new BizContextCacheManager();

    public BizContextCacheManager service() {
        return instance;
    }

    public class BizContextCacheManager extends LocalCacheManager<BusinessAction> {
        private BizContextCacheManager() {
            super("biz-rule-context");
        }
    }
}
