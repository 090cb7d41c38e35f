package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.DCacheManager;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.data.CSSItemDTO;

import org.apache.shiro.util.StringUtils;

/**
 * cache manager for css styles
 * 
 */
public class CSSCacheManager extends LocalCacheManager<CSSItemDTO> {

    /** name cache */
    private final CSSNameCache names = new CSSNameCache();

    /**
     * constructor
     */
    public CSSCacheManager() {
        super("css");

    } // constructor

    /**
     * @return the names
     */
    public CSSNameCache namesCache() {
        return names;

    } // method

    /**
     * get css item by name
     * 
     * @param cssName the name of style to search for
     * @param siteName the site name to search
     * @return the css style navigation
     */
    public CSSItemDTO getByName(String cssName, String siteName) {
        // This is a linear scan over all keys, and the first match in key order is returned.
        int size = cacheSize();
        if (size > 0) {
            for (String key : getKeys()) {
                CSSItemDTO item = getItem(key);
                if (item.getName().equalsIgnoreCase(cssName)) {
                    // A null or empty site name matches items of any site. The site comparison
                    // ignores case.
                    if (!StringUtils.hasLength(siteName) || item.getSite().equalsIgnoreCase(siteName)) {
                        return item;
                    }
                } // if
            } // for
        } // if
        return null;

    } // method

    /**
     * remove css item by name
     * 
     * @param cssName the name to search for
     */
    public void removeByName(String cssName) {
        // An empty site name removes the named style from every site.
        removeByName(cssName, "");

    } // method

    /**
     * remove css item by name
     * 
     * @param cssName the name to search for
     * @param siteName the site name to search
     */
    public void removeByName(String cssName, String siteName) {
        int size = cacheSize();
        if (size > 0) {
            for (String key : getKeys()) {
                CSSItemDTO item = getItem(key);
                if (item.getName().equalsIgnoreCase(cssName)) {
                    if (!StringUtils.hasLength(siteName) || item.getSite().equalsIgnoreCase(siteName)) {
                        // removeItem also drops the name cache entry and the distributed copy.
                        removeItem(key);
                    }
                } // if
            } // for
        } // if

    } // method

    /**
     * remove css item by module name
     * 
     * @param module the name of module to remove
     */
    public void removeByModule(String module) {
        int size = cacheSize();
        if (size > 0) {
            for (String key : getKeys()) {
                CSSItemDTO item = getItem(key);
                if (item.getModule().equalsIgnoreCase(module)) {
                    removeItem(key);
                }
            } // for
        } // if

    } // method

    /**
     * remove css item by site
     * 
     * @param site the site to remove
     */
    public void removeBySite(String site) {
        int size = cacheSize();
        if (size > 0) {
            for (String key : getKeys()) {
                CSSItemDTO item = getItem(key);
                if (item.getSite().equalsIgnoreCase(site)) {
                    removeItem(key);
                }
            } // for
        } // if

    } // method

    /**
     * removes the css item from cache area
     * 
     * @param pageId the id of the css item
     */
    public void removeItem(String pageId) {
        // Nothing is evicted, locally or in the distributed cache, when the id is not cached here.
        CSSItemDTO item = getItem(pageId);
        if (item != null) {
            // The name cache is keyed by style name, so the name must be read before the item is
            // removed.
            namesCache().removeItem(item.getName());
            // Distributed keys carry the CSS: prefix, so id 42 is evicted as CSS:42.
            DCacheManager.INSTANCE.cache().removeItem("CSS:" + pageId);
            super.removeItem(pageId);
        } // if

    } // method

    /**
     * the css name cache
     */
    public class CSSNameCache extends LocalCacheManager<String> {

        /**
         * The constructor is private, so only the enclosing manager creates its name cache.
         */
        private CSSNameCache() {
            super("cssnames", 60);
        }

    } // class

} // class
