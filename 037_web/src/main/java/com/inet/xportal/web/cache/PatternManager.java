package com.inet.xportal.web.cache;

import java.util.Vector;

import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.PatternMatcher;

/**
 * pattern manager is enum function. It keeps the protected link patterns and matches link of request with link
 * pattern in key caches.
 *
 */
public enum PatternManager {
    /**
     * singleton style.
     */
    INSTANCE;

    private final PatternCacheManager instance = new PatternCacheManager();

    public PatternCacheManager cache() {
        return this.instance;
    }

    /**
     * <p>
     * matchPattern match path with keys in config. this method will return null if restrict keys is empty or it cannot
     * matches any keys.
     * </p>
     *
     * @param path URL without prefix
     * @return list of permission need to call URL
     */
    public Vector<String> matchPattern(String path) {
        if (cache().cacheSize() > 0) {
            for (String key : cache().getKeys()) {
                if (key.contains("*")) {
                    if (key.endsWith("/")) {
                        if (cache().pathMatcher.matches(key + "**", path)) {
                            return cache().getItem(key);
                        }
                    } else {
                        if (cache().pathMatcher.matches(key + "/**", path)) {
                            return cache().getItem(key);
                        }
                    }
                }

            }
        }
        return null;
    }

    public class PatternCacheManager extends LocalCacheManager<Vector<String>> {
        protected PatternMatcher pathMatcher = new AntPathMatcher();

        private PatternCacheManager() {
            super("pattern-protected");
        }
    }
}
