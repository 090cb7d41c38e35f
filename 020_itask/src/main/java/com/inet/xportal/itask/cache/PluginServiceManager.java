package com.inet.xportal.itask.cache;

import com.inet.xportal.itask.data.PluginServiceDTO;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.cache.LocalCacheManager;

import org.apache.shiro.util.StringUtils;

/**
 * Enum singleton holding one shared "plugin-services" cache of PluginServiceDTO entries.
 */
public enum PluginServiceManager {

    /**
     * More all refer to {@link PluginServiceDTO} 
     */
    INSTANCE;

    private final PluginServiceCache instance = new PluginServiceCache();

    public PluginServiceCache service() { 
        return instance;
    }

    /**
     * Builds the cache key from the application and the service type.
     * @param app
     * @param type
     * @return the key, or an empty string when either part is missing
     */
    public String keyBuilder(String app, PluginServiceType type){
        // Key is the app, a dash, then the enum constant name; app "hr" gives "hr-" followed by
        // type.name().
        if (type != null && StringUtils.hasLength(app)) {
            return String.format("%s-%s", app, type.name());
        }
        // Every call with a null type or empty app returns this same empty key.
        return "";
    }



    /**
     * Class cache instance contains server data
     */
    public class PluginServiceCache extends LocalCacheManager<PluginServiceDTO> {

        private PluginServiceCache() {
            super("plugin-services");
        }

    }
}
