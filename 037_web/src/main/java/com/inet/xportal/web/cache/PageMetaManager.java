/*
 * Exposes one local cache named "pages-meta" holding PageMetaDTO values, reached through the enum
 * singleton's cache() accessor.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.PageMetaDTO;

public enum PageMetaManager {

    INSTANCE;

    private final PageMetaCacheManager instance = new PageMetaCacheManager();

    public PageMetaCacheManager cache() {
        return instance;
    }

    public class PageMetaCacheManager extends LocalCacheManager<PageMetaDTO> {
        private PageMetaCacheManager() {
            super("pages-meta");
        }
    }
}
