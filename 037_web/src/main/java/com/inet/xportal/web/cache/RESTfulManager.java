package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.RestDTO;

/**
 * Enum class for managing all RESTful defined in your Components. They are shared
 * for all {@code RESTfulService} annotations in your projects, Components, and plugins.
 *
 */
public enum RESTfulManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;
    private final RESTfulCacheManager instance = new RESTfulCacheManager();

    /**
     * RESTful cache management. this method will return all RESTful cached. They will be shared in one application.
     *
     * @return RESTful cache manager
     */
    public RESTfulCacheManager restful() {
        return this.instance;
    }

    /**
     * One shared "restful-service" local cache of RestDTO entries. The private constructor leaves
     * the enum's INSTANCE as the only one.
     */
    public class RESTfulCacheManager extends LocalCacheManager<RestDTO> {
        private RESTfulCacheManager() {
            super("restful-service");
        }

        /**
         * Maps RESTEasy under "/<prefix>/restapi" (set before RESTEasy reads its parameters).
         */
        public void setRestPattern(javax.servlet.ServletContextEvent event, String prefix) {
            event.getServletContext().setInitParameter("resteasy.servlet.mapping.prefix", "/" + prefix + "/restapi");
        }
    }

}
