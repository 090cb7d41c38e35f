/*
 * Serves published site themes through one shared cache. The single INSTANCE constant owns one
 * SitePublishCacheManager, reached through sites(), and the theme areas parser that manager
 * builds. A theme lookup checks the cache first. On a miss it loads the published CMSSite from the
 * CMSSiteBO bean and stores a ThemeDTO of that site's page indexes. Counting, membership checks
 * and key listing skip the cache and query the business object on every call.
 */
package com.inet.xportal.sphere.cache;

import com.inet.xportal.common.sphere.ThemeAreasParser;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.data.ThemeDTO;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Set;
import java.util.TreeSet;

public enum SitePublishManager {
  INSTANCE;
  /**
   * Created once with the enum constant. The inner class is non-static and its constructor is
   * private, so outside code cannot create another instance.
   */
  private final SitePublishCacheManager instance = new SitePublishCacheManager();

  public SitePublishCacheManager sites() {
    return instance;
  }

  public ThemeAreasParser themeParser() {
    return sites().parserImpl;
  }

  public class SitePublishCacheManager extends LocalCacheManager<ThemeDTO> {
    private final ThemeAreasParser parserImpl;

    private SitePublishCacheManager() {
      super("cmssite-published", 60L);
      parserImpl = CMSDeployUtil.themeParser();
    }

    public int cacheSize() {
      Query query = (Query) new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
      return (int) ((CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class)).count((QueryImpl) query);
    }

    public boolean contains(final String theme) {
      return ((CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class)).existedPublished(theme);
    }

    /** Load the published theme on cache miss and remember it. */
    @Override
    public ThemeDTO getItem(final String theme) {
      ThemeDTO published = super.getItem(theme);

      // The cache miss path. A theme with no published site is not stored, so every later lookup
      // of it queries the business object again.
      if (published == null) {
        CMSSite site = ((CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class)).themePublished(theme);
        if (site != null) {
          published = new ThemeDTO(site.getPageIndex(), site.isIndexDefault());
          setItem(theme, published);
        }
      }
      return published;
    }

    public Set<String> getKeys() {
      return new TreeSet<>(((CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class)).publishedTheme());
    }
  }

}
