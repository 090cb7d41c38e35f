/*
 * Replaces the base page cache manager for the pages region with one backed by a PageCloudCacheBO
 * store. Each page is stored with its module, service type, URI, key and a widget-plugin flag,
 * plus the whole PageDTO serialized to Base64. Reads deserialize that content and stamp the
 * current site ID. Writing or removing a page also updates the XUriManager mapping from
 * site-prefixed URI to page key. Removals clear every resource held by CloudResourceManager, then
 * call IgniteUtil.webresource().
 */
package com.inet.xportal.thesis.cache.factory;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.ccache.PageCloudCache;
import com.inet.xportal.thesis.ccache.bo.PageCloudCacheBO;
import com.inet.xportal.thesis.pagewidget.CloudResourceManager;
import com.inet.xportal.thesis.utils.ByteUtil;
import com.inet.xportal.thesis.utils.IgniteUtil;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.cache.factory.impl.PageCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.util.PageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalOverride(region = "pages")
public class IgnitePageManager extends PageCacheManager {

    /**
     * Captured once at construction. Reads and queries always use it; writes use it only in
     * web-deploy mode.
     */
    private final PageCloudCacheBO context = getContext();

    /**
     * @return Retrieve context
     */
    private PageCloudCacheBO getContext() {
        return WebContext.INSTANCE.requestContext("PageCloudCacheBO", PageCloudCacheBO.class);
    }

    public List<String> pagePlugin(String module) {
        // Never returns null: a null or empty module skips the query, and a null query result also
        // becomes an empty list.
        List<String> result = null;
        if (StringUtils.hasLength(module)) {
            result = context.query(module);
        }
        return result != null ? result : new ArrayList<>();
    }

    public List<String> pageService(String module, String uri, String prefix) {
        List<String> result = null;
        if (StringUtils.hasLength(module)) {
            // Without a URI, the module's stored list is returned as is. With a URI, each matching
            // record's URI is turned into a service path by PageUtil.pageService using the given
            // prefix. A null search result or a total of 0 yields an empty list.
            if (!StringUtils.hasLength(uri)) {
                result = context.query(module);
            } else {
                SearchDTO dto = context.query(module, uri);
                if (dto != null && dto.getTotal() > 0) {
                    result = new ArrayList<>();
                    for (PageCloudCache key : (List<PageCloudCache>) dto.getItems()) {
                        result.add(PageUtil.pageService(module, prefix, key.getUri()));
                    }
                }
            }
        }
        return result != null ? result : new ArrayList<>();
    }

    @Override
    public void setItem(String key, PageDTO value) {
        // The URI mapping is written before the page record, and its value is the DTO's own key,
        // not the key argument.
        SiteDTO siteDTO = SiteManager.INSTANCE.getSiteDTO();
        // map the page URI to its key
        XUriManager.INSTANCE.cache(true).setItem(PageUtil.makeURI(siteDTO.getPrefix(), value.getUri()), value.getKey());

        PageCloudCache cloudCache = new PageCloudCache();
        cloudCache.setModule(value.getModule());
        cloudCache.setServiceType(value.getServiceType());
        cloudCache.setUri(value.getUri());
        cloudCache.setKey(key);
        // True only when the DTO lists at least one widget plugin; a null or empty collection
        // gives false.
        cloudCache.setWidgetPlugin(!CollectionUtils.isEmpty(value.getWidgetPlugins()));
        cloudCache.setContent(ByteUtil.object2Base64(value));
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.add(cloudCache);
        } else {
            getContext().add(cloudCache);
        }
    }

    @Override
    public PageDTO getItem(String key) {
        try {
            PageCloudCache cloudCache = context.loadByKey(key);
            // A missing record or one with empty content reads as absent. Any deserialization or
            // store failure is also turned into null.
            if (cloudCache == null || !StringUtils.hasLength(cloudCache.getContent())) {
                return null;
            }
            PageDTO pageDTO = (PageDTO) ByteUtil.base642Object(cloudCache.getContent());
            if (pageDTO != null) {
                // The site is overwritten with the current site ID instead of keeping the
                // serialized value.
                pageDTO.setSite(SiteManager.INSTANCE.getSiteID());
            }
            return pageDTO;
        } catch (Throwable ex) {
            return null;
        }
    }

    public boolean moduleExists(String module) {
        return context.moduleExists(module);
    }

    @Override
    public void removeByModule(String module) {
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.removeByModule(module);
        } else {
            getContext().removeByModule(module);
        }
        // remove all resources
        CloudResourceManager.INSTANCE.resource().removeAll();
        IgniteUtil.webresource();
    }

    public void removeItem(String key) {
        // Resources are cleared even when the key is not found, and any failure is rethrown.
        try {
            // The record is loaded first because its stored URI is needed to drop the URI mapping
            // after deletion. If no current site is set, the mapping is left in place.
            PageCloudCache cloudCache = context.loadByKey(key);
            if (cloudCache != null) {
                if (WebContext.INSTANCE.cache().isWebdeploy()) {
                    context.removeByKey(key);
                } else {
                    getContext().removeByKey(key);
                }
                SiteDTO siteDTO = SiteManager.INSTANCE.getSiteDTO();
                if (siteDTO != null) {
                    XUriManager.INSTANCE.cache(true).removeItem(PageUtil.makeURI(siteDTO.getPrefix(), cloudCache.getUri()));
                }
            }
            // remove all resources
            CloudResourceManager.INSTANCE.resource().removeAll();
            IgniteUtil.webresource();
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    public void removeAll() {
        throw new RuntimeException("Function is not supported.");
    }

    public int cacheSize() {
        return (int) context.count();
    }

    public boolean contains(String key) {
        return context.exists(key);
    }

    public Set<String> getKeys() {
        throw new RuntimeException("Function is not supported.");
    }

}
