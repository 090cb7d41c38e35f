package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.DCacheManager;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.PageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * the page cache manager
 * 
 */
public class PageCacheManager extends LocalCacheManager<PageDTO> {

    /**
     * constructor
     */
    public PageCacheManager() {
        super("pages");

    } // constructor

    /**
     * return the first cached page
     * 
     * @return the page or null
     */
    public final PageDTO systemPageID() {
        // Returns the item for the first key in the cache's iteration order, or null when the
        // cache is empty.
        for (String key : getKeys()) {
            return getItem(key);
        } // for
        return null;

    } // method

    /**
     * list of page plugin names
     * 
     * @param module the module name to match transform
     * @return list of page is names
     */
    public List<String> pagePlugin(String module) {
        List<String> list = new ArrayList<String>();
        for (String key : getKeys()) {
            PageDTO item = getItem(key);
            // A null or empty module turns the module filter off. Module matching is
            // case-sensitive here.
            if (StringUtils.hasLength(module) && !item.getModule().equals(module)) {
                continue;
            } // if

            // Pages without widget plugins are skipped. The result holds page keys.
            if (CollectionUtils.isEmpty(item.getWidgetPlugins())) {
                continue;
            } // if

            list.add(key);
        } // for
        return list;

    } // method

    /**
     * list of page service names names
     * 
     * @param module the module name to match transform
     * @param serviceType the service type to search for
     * @param prefix the prefix to construct the service
     * @return list of page is names
     */
    public List<String> pageService(String module, String serviceType, String prefix) {
        // Despite its name, this is true when a service type is given. That branch collects built
        // service names instead of page keys.
        boolean serviceTypeEmpty = StringUtils.hasLength(serviceType);
        List<String> list = new ArrayList<String>();
        for (String key : getKeys()) {
            PageDTO item = getItem(key);
            if (serviceTypeEmpty) {
                if (StringUtils.hasLength(module) && !item.getModule().equals(module)) {
                    continue;
                } // if

                // A null service type on an item never matches, because the given type is the
                // receiver.
                if (!serviceType.equals(item.getServiceType())) {
                    continue;
                } // if
                // These entries are built by PageUtil from the module, the prefix and the page
                // uri.
                list.add(PageUtil.pageService(item.getModule(), prefix, item.getUri()));
            } else {
                if (StringUtils.hasLength(module) && !item.getModule().equals(module)) {
                    continue;
                } // if
                list.add(key);
            } // else
        } // for
        return list;

    } // method

    /**
     * check if a module exists
     * 
     * @param module the module name to check
     * @return true if exists otherwise false
     */
    public boolean moduleExists(String module) {
        // Answers from the configured site modules, not from the cached pages.
        return ConfigureLoader.INSTANCE.ini().getSiteHandler().getModules().contains(module);

    } // method

    /**
     * remove all pages with the named module
     * 
     * @param module the module to delete
     */
    public void removeByModule(String module) {
        int size = cacheSize();
        if (size > 0) {
            for (String key : getKeys()) {
                PageDTO item = getItem(key);
                // Module comparison ignores case here, unlike the lookups above.
                if (item.getModule().equalsIgnoreCase(module)) {
                    removeItem(key);
                } // if
            } // for
        } // if

    } // method

    /**
     * removes the page from cache area
     * 
     * @param pageId the id of the page
     */
    public void removeItem(String pageId) {
        PageDTO item = getItem(pageId);
        if (item != null) {
            // The URI entry can only be rebuilt and cleared while the page's site is still cached.
            SiteDTO site = SiteManager.INSTANCE.cache().getItem(item.getSite());
            if (site != null) {
                XUriManager.INSTANCE.cache(false).removeItem(PageUtil.makeURI(site.getPrefix(), item.getUri()));
            } // if
            DCacheManager.INSTANCE.cache().removeItem("Page:" + pageId);
        } // if
        // This runs even when the page is absent, so the local entry is always dropped.
        super.removeItem(pageId);

    } // method

    /**
     * removes all pages of the site from cache area
     * 
     * @param site the site of the pages
     */
    public void removeBySite(String site) {
        int size = cacheSize();
        if (size > 0) {
            for (String key : getKeys()) {
                PageDTO item = getItem(key);
                if (item.getSite().equalsIgnoreCase(site)) {
                    SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(site);
                    if (siteDTO != null) {
                        XUriManager.INSTANCE.cache(false).removeItem(PageUtil.makeURI(siteDTO.getPrefix(), item.getUri()));
                    } // if
                    // removeItem also evicts the distributed copy under Page: plus the key.
                    removeItem(key);
                } // if
            } // for
        } // if

    } // method

    /**
     * add a page to cache
     * 
     * @param pageId the id of the page
     * @param pageDTO the page itself
     */
    public void setItem(String pageId, PageDTO pageDTO) {
        // A page whose site is not cached is not stored, and no URI mapping is made for it.
        SiteDTO site = SiteManager.INSTANCE.cache().getItem(pageDTO.getSite());
        if (site != null) {
            String pageURI = PageUtil.makeURI(site.getPrefix(), pageDTO.getUri());
            // Maps the site-prefixed URI to the page key, so URI lookups resolve to this page.
            XUriManager.INSTANCE.cache(false).setItem(pageURI, pageDTO.getKey());
            super.setItem(pageId, pageDTO);
        } // if

    } // method

} // class
