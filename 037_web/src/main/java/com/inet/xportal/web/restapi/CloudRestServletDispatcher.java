/*
 * A RESTEasy servlet dispatcher that adds nothing beyond its serial version id.
 */
package com.inet.xportal.web.restapi;

import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;

public class CloudRestServletDispatcher extends HttpServletDispatcher {
    private static final long serialVersionUID = 4618307127126804131L;
}
