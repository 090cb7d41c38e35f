/*
 * Adapts Velocity's LogChute logging to SLF4J. init picks a logger name and swaps in that logger,
 * then each log call maps Velocity's integer level to an SLF4J method: -1 to trace, 0 to debug, 1
 * to info, 2 to warn and 3 to error.
 */
package com.inet.xportal.web.velocity.log;

import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SLF4JLogChute
  implements LogChute
{
  private static final String RUNTIME_LOG_SLF4J_LOGGER = "runtime.log.logsystem.slf4j.logger";
  public static final String DEFAULT_LOGGER = "velocity";
  /**
   * Named after this class until init replaces it, so anything logged before init goes to this
   * logger.
   */
  private Logger log = LoggerFactory.getLogger(SLF4JLogChute.class);

  public void init(RuntimeServices rs) throws Exception
  {
	  
    // An explicitly configured logger name wins. Otherwise the name comes from the servlet
    // context, so a context named "shop-admin" gives "velocity.shop.admin"; with no servlet
    // context it is "velocity".
    String defaultLogger = (String)rs.getProperty(RUNTIME_LOG_SLF4J_LOGGER);
    if (!StringUtils.hasLength(defaultLogger))
    {
    	ServletContext context = (ServletContext)rs.getApplicationAttribute("javax.servlet.ServletContext");
      if (context != null) {
    	  defaultLogger = ("velocity." + context.getServletContextName()).replace("-", ".");
      } else {
    	  defaultLogger = DEFAULT_LOGGER;
      }
    }
    log = LoggerFactory.getLogger(defaultLogger);
    // Level 1 sends this announcement to info.
    log(1, "SLF4JLogChute using logger '" + defaultLogger + '\'');
  }

  public void log(int level, String message)
  {
    switch (level)
    {
    case -1:
      log.trace(message);break;
    case 0:
      log.debug(message);break;
    case 1:
      log.info(message);break;
    case 2:
      log.warn(message);break;
    case 3:
      log.error(message);break;
    // Any level outside -1 to 3 is written at debug.
    default:
      log.debug(message);
    }
  }

  public void log(int level, String message, Throwable t)
  {
    switch (level)
    {
    case -1:
      log.trace(message, t);break;
    case 0:
      log.debug(message, t);break;
    case 1:
      log.info(message, t);break;
    case 2:
      log.warn(message, t);break;
    case 3:
      log.error(message, t);break;
    default:
      log.debug(message, t);
    }
  }

  public boolean isLevelEnabled(int level)
  {
    switch (level)
    {
    case -1:
      return log.isTraceEnabled();
    case 0:
      return log.isDebugEnabled();
    case 1:
      return log.isInfoEnabled();
    case 2:
      return log.isWarnEnabled();
    case 3:
      return log.isErrorEnabled();
    }
    // Unmapped levels report as enabled, while log writes them at debug.
    return true;
  }
}
