/*
 * Holds a single registry, named "waf-firewall", of action classes keyed by bean name, and runs
 * each enabled action against an incoming request. firewall does no work when the registry is
 * empty or the request URI is in the exclusion queue.
 */
package com.inet.xportal.web.waf;

import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebFirewallException;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public enum WAFFactory
{
	INSTANCE;

  private final WAFCacheFactory instance = new WAFCacheFactory();

  public WAFCacheFactory factory() {
    return this.instance;
  }

  public class WAFCacheFactory extends LocalCacheManager<Class<Action>>
  {
    private final ConcurrentLinkedQueue<String> excluri = new ConcurrentLinkedQueue<>();


    public ConcurrentLinkedQueue<String> getExcluri() {
      return this.excluri;
    }

    /** whether a request matching a denied pattern is denied */
    private Boolean deniedMatched = Boolean.FALSE;

    public Boolean getDeniedMatched() {
      return this.deniedMatched;
    }

    public void setDeniedMatched(Boolean deniedMatched) {
      this.deniedMatched = deniedMatched;
    }

    public void firewall(HttpServletRequest request, HttpServletResponse response) throws WebFirewallException {
      if (cacheSize() <= 0) {
        return;
      }

      String uri = request.getRequestURI();
      // This is an exact string match against the full request URI, so prefixes or patterns do not
      // exclude a request.
      if (this.excluri.contains(uri)) {
        return;
      }

      for (String key : getKeys()) {
        Class action = (Class)getItem(key);
        if (action != null) {
          // The instance comes from the WebContext bean cache by key and class, and it gets the
          // current request and response before filter() runs. Any exception thrown there ends the
          // loop, so later actions are skipped.
          com.inet.xportal.web.waf.Action act = (com.inet.xportal.web.waf.Action)WebContext.INSTANCE.cache().getBean(key, action);
          if ((act != null) && (act.isEnabled())) {
            act.setRequest(request);
            act.setResponse(response);
            act.filter();
          }
        }
      }
    }

    private WAFCacheFactory() {
      super("waf-firewall");
    }
  }
}
