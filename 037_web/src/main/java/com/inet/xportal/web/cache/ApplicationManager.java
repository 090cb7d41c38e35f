/*
 * Holds registered applications in a named local cache keyed by application name, and works out
 * which URL prefix a request belongs to. Registration, lookup, removal and existence checks all go
 * through the single ApplicatioCacheManager instance owned by the enum singleton.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.util.PageUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

/**
 * Managing the modules
 *
 */
public enum ApplicationManager {

    INSTANCE;

    private final ApplicatioCacheManager instance = new ApplicatioCacheManager();

    public ApplicatioCacheManager application() {
        return instance;
    }

    /**
     * Get Module By Cached
     *
     * @param module
     * @return application
     */
    public ApplicationDTO getApplication(String module) {
        return application().getItem(module);
    }

    /**
     * Add new application
     *
     * @param application
     */
    public void setApplication(ApplicationDTO application) {
        // The key is the DTO's name, so getApplication, removeApplication and existedApplication
        // must be given that same name to find the entry.
        application().setItem(application.getName(), application);
    }

    /**
     * Remove application
     *
     * @param mod
     */
    public void removeApplication(String mod) {
        application().removeItem(mod);
    }

    public boolean existedApplication(String mod) {
        return application().contains(mod);
    }

    /**
     * Get prefix url module its important URL of application
     *
     * @param request
     * @return prefix string url
     */
    public String getFirmPrefix(HttpServletRequest request) {
        String prefix = PageUtil.getModuleRequestUri(request);
        // A prefix of "smartcloud", or one equal to the web context ignoring case, is replaced by
        // the web context's own spelling; any other prefix is returned unchanged.
        if (StringUtils.hasLength(prefix)) {
            if ("smartcloud".equalsIgnoreCase(prefix) || WebContext.INSTANCE.cache().getWebContext().equalsIgnoreCase(prefix)) {
                prefix = WebContext.INSTANCE.cache().getWebContext();
            }
        } else {
            // When the request yields no module segment, the prefix falls back to the web context.
            prefix = WebContext.INSTANCE.cache().getWebContext();
        }
        return prefix;
    }

    public class ApplicatioCacheManager extends LocalCacheManager<ApplicationDTO> {

        private ApplicatioCacheManager() {
            super("applications");
        }
    }
}
