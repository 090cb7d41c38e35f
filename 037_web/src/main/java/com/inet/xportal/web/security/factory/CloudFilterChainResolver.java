package com.inet.xportal.web.security.factory;

import javax.servlet.FilterConfig;

import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;

/**
 * Shiro's path matching resolver over a CloudFilterChainManager, whose chains can be added and
 * removed while the application runs.
 */
public class CloudFilterChainResolver extends PathMatchingFilterChainResolver {

    public CloudFilterChainResolver() {
        super();
        setFilterChainManager(new CloudFilterChainManager());
    }

    public CloudFilterChainResolver(FilterConfig filterConfig) {
        super(filterConfig);
        setFilterChainManager(new CloudFilterChainManager(filterConfig));
    }
}
