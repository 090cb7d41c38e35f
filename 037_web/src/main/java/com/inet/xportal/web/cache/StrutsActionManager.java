/*
 * Caches StrutsActionDTO entries in two tiers, chosen by cache(syncRedis): the local cache and the
 * one returned by instance.override(). setItem writes both tiers only when the name is not yet
 * local. getItem fills the local tier from the override on a miss. Key listing and size come from
 * the override.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.impl.StrutsActionCacheManager;
import com.inet.xportal.web.struts.StrutsActionDTO;

import java.util.Set;

public enum StrutsActionManager {
    INSTANCE;
    private final StrutsActionCacheManager instance;

    StrutsActionManager() {
        instance = new StrutsActionCacheManager();
    }

    public StrutsActionCacheManager cache(boolean syncRedis) {
        return syncRedis ? (StrutsActionCacheManager) instance.override() : instance;
    }

    public void setItem(String name, StrutsActionDTO struts) {
        // An entry that already exists locally is not replaced, and the new value is dropped for
        // both tiers.
        if (!cache(false).contains(name)) {
            cache(true).setItem(name, struts);
            cache(false).setItem(name, struts);
        }
    }

    public StrutsActionDTO getItem(String name) {
        StrutsActionDTO strutsActionDTO = null;
        if (!cache(false).contains(name)) {
            strutsActionDTO = cache(true).getItem(name);
            if (strutsActionDTO != null) {
                cache(false).setItem(name, strutsActionDTO);
            }
        } else {
            strutsActionDTO = cache(false).getItem(name);
        }
        return strutsActionDTO;
    }

    public Set<String> getKeys() {
        return cache(true).getKeys();
    }

    public int cacheSize() {
        return cache(true).cacheSize();
    }
}
