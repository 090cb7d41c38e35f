package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.impl.RedirectPageCacheManager;
import com.inet.xportal.web.data.LinkPath;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.StringUtils;

/**
 * redirect page cacher stores all redirect links registered for old links.
 *
 */
public enum RedirectPageManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;

    private final RedirectPageCacheManager instance = new RedirectPageCacheManager();

    /**
     * Every access goes through override(), so reads and registrations use the cache it returns
     * rather than the field itself.
     */
    public RedirectPageCacheManager map() {
        return ((RedirectPageCacheManager) this.instance.override());
    }

    /**
     * The site argument is ignored; the path alone is the key.
     */
    @Deprecated
    public boolean existed(String site, final String path) {
        return existed(path);

    }

    /**
     * verify link is existed into cache.
     *
     * @param url page's url
     * @return true if the cache contain the input url
     */
    public boolean existed(String url) {
        return map().contains(url);
    }


    /**
     * register link from section loaded in ini file.
     *
     * @param rdt list of redirect registration.
     */
    public void register(final Ini.Section rdt) {
        // Keys are trimmed and values are not. Entries with an empty target are skipped.
        if (rdt != null) {
            for (String key : rdt.keySet()) {
                String path = rdt.get(key);
                if (StringUtils.hasLength(path)) {
                    map().register(key.trim(), path);
                }
            }
        }
    }

    /**
     * The site argument is ignored; the path alone is the key.
     */
    @Deprecated
    public String redirectToPath(final String siteuri, final String path) {
        return redirectToPath(path);
    }

    /**
     * return string redirected for input url.
     *
     * @param path page's url
     * @return string for redirect
     */
    public String redirectToPath(String path) {
        LinkPath item = map().getItem(path);
        if (item != null) {
            return item.getToPath();
        }
        return "";
    }

    /**
     * Returns the getToPath and getToMPath values, or null when the path is not registered,
     * whereas redirectToPath returns "".
     */
    public String[] toPath(String path) {
        LinkPath item = map().getItem(path);
        if (item != null) {
            return new String[]{item.getToPath(), item.getToMPath()};
        }
        return null;
    }
}
