package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.DCacheManager;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.Iterator;

import org.apache.shiro.util.StringUtils;

/**
 * the widget cache manager
 * 
 */
public class WidgetCacheManager extends LocalCacheManager<TileDTO> {

    /** name cache */
    private final WidgetNameCache names = new WidgetNameCache();

    /**
     * constructor
     */
    public WidgetCacheManager() {
        super("widgets");

    } // constructor

    /**
     * @return the names
     */
    public WidgetNameCache namesCache() {
        return names;

    } // method

    /**
     * get the widget by the identifier
     * 
     * @param code the identifier to search for
     * @return the widget object
     */
    public TileDTO getByIdentifier(String code) {
        int size = cacheSize();
        if (size > 0) {
            // A null or empty identifier returns null without scanning.
            if (StringUtils.hasLength(code)) {
                Iterator<String> it = getKeys().iterator();
                while (it.hasNext()) {
                    TileDTO item = getItem(it.next());
                    // The identifier is compared ignoring case. A null item identifier never
                    // matches.
                    if (code.equalsIgnoreCase(item.getIdentifier())) {
                        return item;
                    } // if
                } // while
            } // if
        } // if
        return null;

    } // method

    /**
     * get the widget by the name
     * 
     * @param site the site name
     * @param name the widget name to search for
     * @return the widget object
     */
    public TileDTO getByName(String site, String name) {
        int size = cacheSize();
        if (size > 0) {
            Iterator<String> it = getKeys().iterator();
            while (it.hasNext()) {
                TileDTO item = getItem(it.next());
                // The site and the name are compared, ignoring case. The first match in
                // key order is returned.
                if (item.getSite().equalsIgnoreCase(site) && item.getName().equalsIgnoreCase(name)) {
                    return item;
                } // if
            } // while
        } // if
        return null;

    } // method

    /**
     * check if a module exists
     * 
     * @param module the module name to check
     * @return true if exists otherwise false
     */
    public boolean moduleExists(String module) {
        // Answers from the configured site modules, not from the cached widgets.
        return ConfigureLoader.INSTANCE.ini().getSiteHandler().getModules().contains(module);

    } // method

    /**
     * remove all widgets with the named module
     * 
     * @param module the module to delete
     */
    public void removeByModule(String module) {
        int size = cacheSize();
        if (size > 0) {
            Iterator<String> it = getKeys().iterator();
            while (it.hasNext()) {
                String key = it.next();
                TileDTO widget = getItem(key);
                if (widget.getModule().equalsIgnoreCase(module)) {
                    // removeItem also drops the name cache entry and the distributed copy.
                    removeItem(key);
                } // if
            } // while
        } // if

    } // method

    /**
     * remove all widgets of the named site
     * 
     * @param site the site name to delete like: my-portal
     */
    public void removeBySite(String site) {
        int size = cacheSize();
        if (size > 0) {
            Iterator<String> it = getKeys().iterator();
            while (it.hasNext()) {
                String key = it.next();
                TileDTO widget = getItem(key);
                // The site comparison ignores case, so My-Portal matches my-portal.
                if (widget.getSite().equalsIgnoreCase(site)) {
                    removeItem(key);
                } // if
            } // while
        } // if

    } // method

    /**
     * removes the widget from cache area
     * 
     * @param code the id of the widget
     */
    public void removeItem(String code) {
        TileDTO item = getItem(code);
        if (item != null) {
            // The name cache is keyed by widget name, so the name is read before the item is
            // evicted.
            namesCache().removeItem(item.getName());
            // Nothing is evicted when the code is not cached locally. The distributed key is
            // Widget: plus the code.
            DCacheManager.INSTANCE.cache().removeItem("Widget:" + code);
            super.removeItem(code);
        } // if

    } // method

    /**
     * the widget name cache
     */
    public class WidgetNameCache extends LocalCacheManager<String> {

        /**
         * The constructor is private, so only the enclosing manager creates its name cache.
         */
        private WidgetNameCache() {
            super("widgetnames", 60);

        } // constructor

    } // class

} // class
