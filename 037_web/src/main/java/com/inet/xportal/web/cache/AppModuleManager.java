package com.inet.xportal.web.cache;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.util.PageUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

/**
 * 类描述：Defines and implements a AppModuleManager for applications.
 *
 */
public enum AppModuleManager {
    INSTANCE;

    private final ApplicatioCacheManager instance = new ApplicatioCacheManager();

    /**
     * Returns the application cache.
     */
    public ApplicatioCacheManager application() {
        return instance;
    }

    /**
     * Gains a application definition from cache.
     *
     * @param name
     *            the name of application for gains.
     *
     * @return the definition of application.
     */
    public ApplicationDTO getApplication(final String name) {
        return application().getItem(name);
    }

    /**
     * Sets a application definition to cache.
     *
     * @param app
     *            the definition of application.
     */
    public void setApplication(final ApplicationDTO app) {
        // app must not be null. Its name is the cache key, so a later application with the same
        // name replaces the earlier one.
        application().setItem(app.getName(), app);
    }

    /**
     * Removes the application cache.
     *
     * @param id
     *            the name of application for removes.
     */
    public void removeApplication(final String id) {
        application().removeItem(id);
    }

    /**
     * Determine to the existence of application or not.
     *
     * @param name
     *            the name of application.
     */
    public boolean existedApplication(final String name) {
        return application().contains(name);
    }

    /**
     * Returns the web context name when the module URI is empty, when it equals "smartcloud", or
     * when it equals the web context name itself; these comparisons ignore case. Any other prefix
     * is returned unchanged.
     */
    public String getFirmPrefix(final HttpServletRequest request) {
        String prefix = PageUtil.getModuleRequestUri(request);
        if (StringUtils.hasLength(prefix)) {
            return ("smartcloud".equalsIgnoreCase(prefix) || WebContext.INSTANCE.cache().getWebContext()
                    .equalsIgnoreCase(prefix)) ? WebContext.INSTANCE.cache().getWebContext() : prefix;
        } else {
            return WebContext.INSTANCE.cache().getWebContext();
        }
    }

    /**
     * Cache named "applications" that holds ApplicationDTO entries keyed by application name.
     */
    public class ApplicatioCacheManager extends LocalCacheManager<ApplicationDTO> {

        private ApplicatioCacheManager() {
            super("applications");
        }

    }
}
