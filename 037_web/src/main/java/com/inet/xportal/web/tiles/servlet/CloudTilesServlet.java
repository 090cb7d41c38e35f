/*
 * Servlet-context listener that hands Tiles startup to CloudTilesInitializer, which
 * AbstractTilesListener obtains through createTilesInitializer when the context starts.
 */
package com.inet.xportal.web.tiles.servlet;

import javax.servlet.annotation.WebListener;

import org.apache.tiles.startup.TilesInitializer;
import org.apache.tiles.web.startup.AbstractTilesListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * A CloudTilesServlet extends {@link AbstractTilesListener} Tiles Listener
 */
@WebListener
public class CloudTilesServlet extends AbstractTilesListener {
  private static final Logger LOG = LoggerFactory.getLogger(CloudTilesServlet.class);
  
  @Override
  protected TilesInitializer createTilesInitializer() {
    LOG.debug("CloudTilesServlet is creating...");
    return new CloudTilesInitializer();
  }

}
