/*
 * Holds one cache of restriction rules keyed by scope and checks actions against it. Each cached
 * RestrictionDTO names a bean class, which WebContext resolves to a RestrictAction.
 */
package com.inet.xportal.web.license;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.context.WebContext;

public enum RestrictionFactory
{
  INSTANCE;

  private final RestrictionMagager instance;

  private RestrictionFactory() {
    this.instance = new RestrictionMagager();
  }
  public RestrictionMagager factory() {
    return this.instance;
  }
  /**
   * Returns true at the first scope whose rule reports true. Scopes not in the cache, or whose
   * bean is not found, are skipped, so an empty array gives false.
   */
  public boolean restriction(String[] scopes, AbstractBaseAction action, Object... params) { boolean first = false;
    for (String scope : scopes) {
      if (factory().contains(scope)) {
        RestrictionDTO r = factory().getItem(scope);
        RestrictAction restriction = WebContext.INSTANCE.cache().getBean(r.getClazz());
        if (restriction != null) {
          first = restriction.restriction(scope, action, params);
          if (first)
            return true;
        }
      }
    }
    return first;
  }

  public class RestrictionMagager extends LocalCacheManager<RestrictionDTO>
  {
    private RestrictionMagager()
    {
      super("restriction-rules");
    }
  }
}
