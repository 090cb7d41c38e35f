/*
 * Maps a service class name to its ProxyDTO registration. service looks up the bean in WebContext
 * by the class stored in the entry, and remote reports the entry's flag. Both throw when no entry
 * exists for the class name.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ProxyDTO;

public enum ProxyServiceManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;
    private final ProxyServiceCacheManager instance = new ProxyServiceCacheManager();

    public ProxyServiceCacheManager proxy() {
        return this.instance;
    }

    public <T> T service(Class<T> clzz) throws Exception {
        String remote = clzz.getName();
        if (proxy().contains(remote)) {
            ProxyDTO pdt = proxy().getItem(remote);
            return (T) WebContext.INSTANCE.cache().getBean(pdt.getClzz());
        }
        throw new Exception("Proxy " + remote + " is not found!");
    }

    public boolean remote(Class<?> clzz) throws Exception {
        String remote = clzz.getName();
        if (proxy().contains(remote)) {
            ProxyDTO pdt = proxy().getItem(remote);
            return pdt.isRemote();
        }
        throw new Exception("Proxy " + remote + " is not found!");
    }

    public class ProxyServiceCacheManager extends LocalCacheManager<ProxyDTO> {
        private ProxyServiceCacheManager() {
            super("proxy-factory");
        }

        /**
         * Once the cache holds any entry, a remote proxy never replaces an existing key. A local
         * one, or the first entry of an empty cache, always overwrites.
         */
        public void setProxy(String key, ProxyDTO proxy) {
            if (proxy.isRemote() && cacheSize() > 0) {
                if (!contains(key)) {
                    setItem(key, proxy);
                }
            } else {
                setItem(key, proxy);
            }
        }
    }
}
