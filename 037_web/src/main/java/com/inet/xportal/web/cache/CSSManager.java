/*
 * Finds CSS items by id or by name, first in the local cache and then in the distributed cache
 * obtained from override(). An item fetched from the distributed side has its site mapped through
 * SiteManager and is kept locally with a lifetime of 60. It is also indexed in DCacheManager under
 * "CSS:" plus its id, so DCacheManager can later evict the local copy. A separate names cache maps
 * names to uuids.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.impl.CSSCacheManager;
import com.inet.xportal.web.data.CSSItemDTO;

public enum CSSManager {
    INSTANCE;

    private final CSSCacheManager instance = new CSSCacheManager();

    /**
     * true casts the result of instance.override() to CSSCacheManager, and false returns the local
     * instance.
     */
    public CSSCacheManager cache(final boolean distribute) {
        return distribute ? (CSSCacheManager) instance.override() : instance;
    }

    /** the local cache, as cache(false) */
    public CSSCacheManager cache() {
        return cache(false);
    }

    /**
     * A name already in the names cache resolves through getItem by its stored uuid, and context
     * is not used. Otherwise the lookup tries the local cache, then the distributed one. Any hit
     * has its uuid remembered under the name, and a miss returns null with nothing cached.
     */
    public CSSItemDTO getByName(final String name, final String context) {
        if (instance.namesCache().contains(name)) {
            return getItem(instance.namesCache().getItem(name));
        } else {
            CSSItemDTO dto = cache(false).getByName(name, context);
            if (null == dto) {
                dto = cache(true).getByName(name, context);
                if (null != dto) {
                    dto.setSite(SiteManager.INSTANCE.getSiteID(dto.getSite()));
                    cache(false).setItem(dto.getUuid(), dto, 60l);
                    DCacheManager.INSTANCE.cache().setItem(DCacheManager.CSS_KEY + dto.getUuid(), dto.getUuid(), 60l);
                }
            }
            if (dto != null) {
                instance.namesCache().setItem(name, dto.getUuid());
            }
            return dto;
        }
    }

    public CSSItemDTO getItem(final String id) {
        CSSItemDTO dto = cache(false).getItem(id);
        if (null == dto) {
            dto = cache(true).getItem(id);
            if (null != dto) {
                dto.setSite(SiteManager.INSTANCE.getSiteID(dto.getSite()));
                cache(false).setItem(id, dto, 60l);
                DCacheManager.INSTANCE.cache().setItem(DCacheManager.CSS_KEY + id, id, 60l);
            }
        }
        return dto;
    }

}
