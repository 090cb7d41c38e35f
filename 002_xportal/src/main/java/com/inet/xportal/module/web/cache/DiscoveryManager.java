/*
 * Caches DiscoveryDTO results in one process-wide local cache named "discovery-function". Entries
 * are keyed by a path built from the proxy, the API and the optional redirect's app name, cloud
 * domain and organisation ID; getItem and setItem only build that key and delegate.
 */
package com.inet.xportal.module.web.cache;

import com.inet.xportal.nosql.web.data.DiscoveryDTO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.web.cache.LocalCacheManager;

import org.apache.shiro.util.StringUtils;

public enum DiscoveryManager {
    INSTANCE;

    private final DiscoveryManagerCache instance = new DiscoveryManagerCache();

    public DiscoveryManagerCache discovery() {
        return instance;
    }

    public DiscoveryDTO getItem(AppRedirect redirect, String sproxy, String api) {
        return discovery().getItem(keyBuilder(redirect, sproxy, api));
    }

    public void setItem(AppRedirect redirect, String sproxy, String api, DiscoveryDTO accessToken) {
        discovery().setItem(keyBuilder(redirect, sproxy, api), accessToken);
    }

    private String keyBuilder(AppRedirect redirect, String sproxy, String api) {
        // Example: sproxy "p", api "list", a redirect with appname "crm", no cloud domain and
        // organId "o1" give "p/list/crm/o1". A null redirect gives "p/list", empty redirect fields
        // are skipped rather than left as empty segments, and a null sproxy is appended as the
        // text "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append(sproxy).append("/" + api);
        if (redirect != null) {
            if (StringUtils.hasLength(redirect.getAppname())) {
                buffer.append("/" + redirect.getAppname());
            }
            if (StringUtils.hasLength(redirect.getCloudDomain())) {
                buffer.append("/" + redirect.getCloudDomain());
            }
            if (StringUtils.hasLength(redirect.getOrganId())) {
                buffer.append("/" + redirect.getOrganId());
            }
        }
        return buffer.toString();
    }

    public class DiscoveryManagerCache extends LocalCacheManager<DiscoveryDTO> {

        private DiscoveryManagerCache() {
            super("discovery-function");
        }
    }
}
