/*
 * Adds a public Cache-Control max-age header to a response, choosing the max age by the kind of
 * static resource the servlet path names. Script and stylesheet paths are matched by suffix, and
 * font and image paths by the configure loader.
 */
package com.inet.xportal.cloud.service;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.filter.StaticResourceCache;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletResponse;

/**
 * resource cache enhancement
 *
 */
@Singleton
public class ResourceCacheEnhancement extends StaticResourceCache {

    public void cacheEnhancement(String servletPath, HttpServletResponse response) {
        final CloudServiceConfigBO configBO = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class);
        // The branches are tried in order and at most one header is added. A type whose max age is
        // zero or less gets no header: a .js path with a jsMaxAge of 0 falls through to the later
        // checks.
        if (configBO.jsMaxAge() > 0 && servletPath.endsWith(".js")) {
            response.addHeader("Cache-Control", String.format("public,max-age=%d", configBO.jsMaxAge()));
        } else if (configBO.cssMaxAge() > 0 && servletPath.endsWith(".css")) {
            response.addHeader("Cache-Control", String.format("public,max-age=%d", configBO.cssMaxAge()));
        } else if (configBO.fontMaxAge() > 0 && ConfigureLoader.INSTANCE.isMatchedFonts(servletPath)) {
            response.addHeader("Cache-Control", String.format("public,max-age=%d", configBO.fontMaxAge()));
        } else if (configBO.imageMaxAge() > 0 && ConfigureLoader.INSTANCE.isMatchedImages(servletPath)) {
            response.addHeader("Cache-Control", String.format("public,max-age=%d", configBO.imageMaxAge()));
        }
    }
}
