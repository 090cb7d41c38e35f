/*
 * Holds one process-wide local cache, named "rule-context", of RuleContext entries; EngineAbstract
 * keys them by a token of the rule query or DRL text, so each rule set is parsed once per key.
 */
package com.inet.xportal.rule.cache;

import com.inet.xportal.rule.data.RuleContext;
import com.inet.xportal.web.cache.LocalCacheManager;

public enum RuleContextManager {

    INSTANCE;

    private final RuleContextCacheManager instance = new RuleContextCacheManager();

    public RuleContextCacheManager rules() {
        return instance;
    }

    public class RuleContextCacheManager extends LocalCacheManager<RuleContext> {
        private RuleContextCacheManager() {
            super("rule-context");
        }
    }
}
