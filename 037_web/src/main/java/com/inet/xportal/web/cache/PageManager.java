package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.impl.PageCacheManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public enum PageManager {
    /**
     * singleton style.
     */
    INSTANCE;

    private final PageCacheManager instance = new PageCacheManager();

    /**
     * With siteModify the override() view of the same page cache manager is returned instead of
     * the base cache.
     */
    public PageCacheManager cache(boolean siteModify) {
        if (!siteModify) {
            return this.instance;
        }
        return (PageCacheManager) this.instance.override();
    }

    /** the local cache, as cache(false) */
    public PageCacheManager cache() {
        return cache(false);
    }

    /**
     * @return system default page id
     */
    public final PageDTO systemPageID() {
        return this.instance.systemPageID();
    }

    /**
     * @param link        full link with prefix
     * @param queryParams object map
     * @return link + post data
     */
    public String pagePath(String link, String termId, String objectKeys, JSONObject queryParams) {
        return pagePath("", link, termId, objectKeys, queryParams);
    }

    /**
     * Links to the first page serving the term and object keys, or returns "#" when there is none.
     * Each non-empty value of queryParams is then appended in key order. Example: {a:"1", b:""}
     * appends "?a=1".
     */
    public String pagePath(String root, String link, String termId, String objectKeys, JSONObject queryParams) {
        List<String> pages = this.pageService(termId, objectKeys);
        if (CollectionUtils.isEmpty(pages)) {
            return "#";
        }

        // With a root the URI is built from root, link and page. Otherwise the page is made into a
        // full URL against link.
        if (StringUtils.hasLength(root)) {
            link = PageUtil.uriBuilder(root, link, pages.get(0) + XUriManager.INSTANCE.getExtension());
        } else {
            link = PageUtil.fullUrl(pages.get(0) + XUriManager.INSTANCE.getExtension(), link);
        }

        if (queryParams != null && queryParams.size() > 0) {
            String first = "?";
            for (Object objectKey : queryParams.keySet()) {
                String value = XParamUtils.getString(queryParams.get(objectKey));
                if (!StringUtils.hasLength(value)) {
                    continue;
                }
                link += first + objectKey.toString() + "=" + value;
                first = "&";
            }
        }
        return link;
    }

    /**
     * The base cache is tried first. The override cache is asked only when nothing was found and
     * the key is non-empty and not "_##".
     */
    public List<String> pagePlugin(final String objectKeys) {
        List<String> res = INSTANCE.cache(false).pagePlugin(objectKeys);
        if (res.size() == 0 && StringUtils.hasLength(objectKeys) && !"_##".equals(objectKeys)) {
            res = INSTANCE.cache(true).pagePlugin(objectKeys);
        }
        return res;
    }

    public List<String> pageService(final String objectKeys) {
        return this.pageService("", objectKeys);
    }

    public List<String> pageService(final String termId, final String objectKeys) {
        return this.pageService(termId, objectKeys, "");
    }

    /**
     * Same fallback rule as pagePlugin, keyed on termId.
     */
    public List<String> pageService(final String termId, final String objectKeys, final String type) {
        List<String> res = INSTANCE.cache(false).pageService(termId, objectKeys, type);
        if (res.size() == 0 && StringUtils.hasLength(termId) && !"_##".equals(termId)) {
            res = INSTANCE.cache(true).pageService(termId, objectKeys, type);
        }
        return res;
    }

    /**
     * verify page using for URI
     *
     * @param pageURI page name call
     * @return true if pageURI has a query string or ends with the extension URI
     */
    public boolean pagePathURI(String pageURI) {
        if (!StringUtils.hasLength(pageURI)) {
            return false;
        }
        // A "?" at position 0 does not count as a query string.
        if (pageURI.indexOf("?") > 0
                || pageURI.endsWith(XUriManager.INSTANCE.getExtension())) {
            return true;
        }
        return false;
    }

    /**
     * get page from a page object ID
     *
     * @param objectKeys page object id (if p=)
     * @return PageDTO
     */
    public PageDTO getItem(final String objectKeys) {
        // The override cache is used only for keys that look like an object id. A page found there
        // gets the current site set on it and is stored in the base cache and under "Page:" + key
        // in the distributed cache, both with 60L.
        PageDTO page = null;
        if (StringUtils.hasLength(objectKeys)) {
            page = cache(false).getItem(objectKeys);
            if (page == null && CommonUtil.isObjectId(objectKeys)) {
                page = cache(true).getItem(objectKeys);
                if (page != null) {
                    page.setSite(SiteManager.INSTANCE.getSiteID());
                    cache(false).setItem(objectKeys, page, 60L);
                    DCacheManager.INSTANCE.cache().setItem("Page:" + objectKeys, objectKeys, 60L);
                }
            }
        }
        return page;

    }

    public PageDTO getPageByURI(String pageURI) {
        if (!StringUtils.hasLength(pageURI)) {
            return null;
        }
        // Strips the query string, then either the configured extension or any last dot suffix,
        // and ensures a leading slash. Example: "a/b.jsp?x=1", where .jsp is not the extension,
        // becomes "/a/b".
        int index = pageURI.indexOf("?");
        if (index > 0) {
            pageURI = pageURI.substring(0, index);
        }
        if (pageURI.endsWith(XUriManager.INSTANCE.getExtension())) {
            pageURI = pageURI.substring(0, pageURI.length() - XUriManager.INSTANCE.getExtension().length());
        } else {
            final int e = pageURI.lastIndexOf(".");
            if (e > 0) {
                pageURI = pageURI.substring(0, e);
            }
        }
        if (!pageURI.startsWith("/")) {
            pageURI = "/" + pageURI;
        }
        // The normalized URI is mapped to a page id through XUriManager, then resolved like any
        // id.
        return getItem(XUriManager.INSTANCE.getItem(pageURI));
    }

    /**
     * get page cache object by page ID
     *
     * @param pageID page ID in cache
     * @return PageDTO object
     */
    public PageDTO getPageID(final String pageID) {
        return getItem(pageID);
    }

    public PageDTO getPage(String URI) {
        return getPageByURI(URI);
    }

    /**
     * get page by page name and site uri
     *
     * @param site site uri (for multi-site)
     * @param name page name
     * @return PageDTO object
     */
    public PageDTO getPageByName(SiteDTO site, String name) {
        // A null site means the current site from SiteManager.
        final String siteURI;
        if (site == null) {
            siteURI = SiteManager.INSTANCE.getSiteDTO().getPrefix();
        } else {
            siteURI = site.getPrefix();
        }
        return getPageByPrefix(siteURI, name);
    }

    /**
     * get page object from prefix for site and page name
     *
     * @param prefix site prefix
     * @param name   page name
     * @return PageDTO object
     */
    public PageDTO getPageByPrefix(final String prefix, final String name) {

        // The extension is added here so that getPageByURI strips it again.
        return getPageByURI(PageUtil.makeURI(prefix, name) + XUriManager.INSTANCE.getExtension());
    }

}
