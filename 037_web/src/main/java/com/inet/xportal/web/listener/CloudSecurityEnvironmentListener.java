/*
 * Starts Shiro's web environment with the CloudWebEnvironment class by setting the
 * shiroEnvironmentClass init parameter; shutdown is left to the parent listener.
 */
package com.inet.xportal.web.listener;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.shiro.web.env.EnvironmentLoaderListener;

public class CloudSecurityEnvironmentListener extends EnvironmentLoaderListener
{
  public void contextInitialized(ServletContextEvent sce)
  {
    // Must come before super.contextInitialized, which creates the environment.
    sce.getServletContext().setInitParameter("shiroEnvironmentClass", "com.inet.xportal.web.security.env.CloudWebEnvironment");
    super.contextInitialized(sce);
  }
  public void destroyEnvironment(ServletContext sc) {
    super.destroyEnvironment(sc);
  }
}
