package com.inet.xportal.web.security.servlet;

import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;

import org.apache.shiro.web.servlet.ProxiedFilterChain;

/**
 * Runs the filters of a cloud chain, then the original chain (Shiro's ProxiedFilterChain).
 */
public class CloudProxiedFilterChain extends ProxiedFilterChain {

    public CloudProxiedFilterChain(FilterChain orig, List<Filter> filters) {
        super(orig, filters);
    }
}
