/*
 * Caches web content strings in a cache named "webcontent", built with a second argument of 1440,
 * used in two ways. The first is FIFO-limited groups whose membership TopNManager tracks. The
 * second is one-time previews keyed per signed-in principal.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.util.SecurityUtil;

import org.apache.shiro.util.StringUtils;

public enum WebContentManager {
    INSTANCE;
    private final WebContentCacheManager instance;

    WebContentManager() {
        instance = new WebContentCacheManager();
    }

    public WebContentCacheManager cache() {
        return instance;
    }

    /**
     * A hit stores the value again and refreshes its place in the group, removing any content the
     * group evicts. A miss drops the item from the group and returns "".
     */
    public String getFifo(String group, String item, int limit) {
        String buf = "";
        if (cache().contains(item)) {
            buf = cache().getItem(item);
            cache().setItem(item, buf);
            // The group expires on the content cache's own expiry, so the two stay in step.
            String key = TopNManager.INSTANCE.fifo(group, item, cache().getExpire(), limit);
            if (StringUtils.hasLength(key)) {
                cache().removeItem(key);
            }
        } else {
            TopNManager.INSTANCE.removeItem(group, item);
        }
        return buf;
    }

    public void setFifo(String group, String item, String value, int limit) {
        cache().setItem(item, value);
        String key = TopNManager.INSTANCE.fifo(group, item, cache().getExpire(), limit);
        if (StringUtils.hasLength(key)) {
            cache().removeItem(key);
        }
    }

    public void previewContent(String item, String value) {
        if (SecurityUtil.isAuthenticated()) {
            // Keys are principal + "://" + item, so each user gets their own preview. Anonymous
            // calls store nothing, and the entry is stored with 1.
            cache().setItem(SecurityUtil.getPrincipal() + "://" + item, value, 1);
        }
    }

    public boolean previewExisted(String item) {
        if (SecurityUtil.isAuthenticated()) {
            return cache().contains(SecurityUtil.getPrincipal() + "://" + item);
        }
        return false;
    }

    /**
     * Reading consumes the preview, which is removed after the first read; a missing preview or an
     * anonymous caller gets "".
     */
    public String previewContent(String item) {
        String value = "";
        if (SecurityUtil.isAuthenticated()) {
            String key = SecurityUtil.getPrincipal() + "://" + item;
            if (cache().contains(key)) {
                value = cache().getItem(key);
                cache().removeItem(key);
            }
        }
        return value;
    }


    public class WebContentCacheManager extends LocalCacheManager<String> {

        private WebContentCacheManager() {
            super("webcontent", 1440l);
        }
    }
}
