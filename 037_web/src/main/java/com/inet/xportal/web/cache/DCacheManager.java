/*
 * Keeps a local index from prefixed keys to the keys of entries in the local caches of the CSS,
 * XUri, tile, page and widget managers, so those entries can be evicted later. Managers such as
 * CSSManager write an index entry when they copy an item from the distributed cache. clear takes a
 * bare key and tries each prefix in turn. clearKey takes a key that already carries its prefix.
 */
package com.inet.xportal.web.cache;

public enum DCacheManager {
    INSTANCE;

    public static final String CSS_KEY = "CSS:";
    public static final String XURI_KEY = "XUri:";
    public static final String PAGE_KEY = "Page:";
    public static final String WIDGET_KEY = "Widget:";
    public static final String TILE_KEY = "Tile:";
    private final DCacheCacheLocal instance = new DCacheCacheLocal();

    public DCacheCacheLocal cache() {
        return instance;
    }

    /**
     * Tries the prefixes in the order CSS, XUri, Tile, Page, Widget and evicts only the first
     * match. A bare key indexed under two prefixes therefore needs a second call. For example,
     * with "CSS:42" mapped to "abc", clear("42") removes "abc" from CSSManager's local cache and
     * then removes "CSS:42". A key that is not indexed does nothing.
     */
    public void clear(final String dkey) {
        if (cache().contains(CSS_KEY + dkey)) {
            String key = cache().getItem(CSS_KEY + dkey);
            CSSManager.INSTANCE.cache(false).removeItem(key);
            cache().removeItem(CSS_KEY + dkey);
        } else if (cache().contains(XURI_KEY + dkey)) {
            String key = cache().getItem(XURI_KEY + dkey);
            XUriManager.INSTANCE.cache(false).removeItem(key);
            cache().removeItem(XURI_KEY + dkey);
        } else if (cache().contains(TILE_KEY + dkey)) {
            String key = cache().getItem(TILE_KEY + dkey);
            TilesManager.INSTANCE.cache(false).removeItem(key);
            cache().removeItem(TILE_KEY + dkey);
        } else if (cache().contains(PAGE_KEY + dkey)) {
            String key = cache().getItem(PAGE_KEY + dkey);
            PageManager.INSTANCE.cache(false).removeItem(key);
            cache().removeItem(PAGE_KEY + dkey);
        } else if (cache().contains(WIDGET_KEY + dkey)) {
            String key = cache().getItem(WIDGET_KEY + dkey);
            WidgetManager.INSTANCE.cache(false).removeItem(key);
            cache().removeItem(WIDGET_KEY + dkey);
        }
    }

    /**
     * Removes the index entry whenever it exists. When the key starts with none of the five
     * prefixes, no manager cache is touched.
     */
    public void clearKey(final String dkey) {
        if (cache().contains(dkey)) {
            String key = cache().getItem(dkey);
            if (dkey.startsWith(CSS_KEY)) {
                CSSManager.INSTANCE.cache(false).removeItem(key);
            } else if (dkey.startsWith(XURI_KEY)) {
                XUriManager.INSTANCE.cache(false).removeItem(key);
            } else if (dkey.startsWith(TILE_KEY)) {
                TilesManager.INSTANCE.cache(false).removeItem(key);
            } else if (dkey.startsWith(PAGE_KEY)) {
                PageManager.INSTANCE.cache(false).removeItem(key);
            } else if (dkey.startsWith(WIDGET_KEY)) {
                WidgetManager.INSTANCE.cache(false).removeItem(key);
            }
            cache().removeItem(dkey);
        }
    }

    public class DCacheCacheLocal extends LocalCacheManager<String> {
        private DCacheCacheLocal() {
            super("dcache-local");
        }
    }

}
