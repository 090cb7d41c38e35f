/*
 * Starts RESTEasy for the web application with class scanning switched on, after first handing the
 * REST URL prefix to the RESTful manager.
 */
package com.inet.xportal.web.listener;

import com.inet.xportal.web.cache.RESTfulManager;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.plugins.server.servlet.ResteasyBootstrap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebListener
public class CloudRestBootstrap extends ResteasyBootstrap {

    protected final static Logger LOG = LoggerFactory.getLogger(CloudRestBootstrap.class);

    public CloudRestBootstrap() {
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        LOG.debug("cloud resteasy configure setup");

        // This is set before super.contextInitialized runs, so the parent bootstrap sees it when
        // it starts.
        event.getServletContext().setInitParameter("resteasy.scan", "true");

        // Set the RESTful prefix default.
        String prefix = event.getServletContext().getInitParameter("firm.prefix");
        LOG.debug("Get context parameter: {}", prefix);
        // An unset or empty firm.prefix falls back to smartcloud.
        if (!StringUtils.hasLength(prefix)) {
            prefix = "smartcloud";
        }
        // The pattern must be registered before the parent bootstrap starts.
        RESTfulManager.INSTANCE.restful().setRestPattern(event, prefix);

        super.contextInitialized(event);
    }
}
