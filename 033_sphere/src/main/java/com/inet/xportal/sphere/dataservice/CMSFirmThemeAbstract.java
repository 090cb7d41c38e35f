/*
 * Shared base for sphere data services that act on a firm's CMS theme. It fills the base class
 * hooks: getBiz loads the CMSFirm of the request prefix, themeBiz and serviceTheme pick the theme
 * name, and lotusSubfirm finds the subfirm profile. The final six-argument service turns the firm
 * and theme into a ServiceDTO for the requesting application, then hands off to the abstract
 * four-argument service that subclasses implement. Helpers resolve sites, pages, templates, page
 * areas and plugin keys through the injected business objects. Site lookups are cached for one
 * HTTP request through a request attribute.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.plugin.dataservice.FirmCustomPluginAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.provider.PrefixMemberRole;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.sphere.utils.CMSDynamicUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class CMSFirmThemeAbstract extends FirmCustomPluginAbstraction<CMSFirm> implements PrefixMemberRole {

  @Inject
  private CMSFirmBO firmBO;
  @Inject
  protected CMSPackageBO packageBO;
  @Inject
  protected CMSPageBO pageBO;
  @Inject
  protected CMSSiteBO siteBO;
  @Inject
  private CMSTemplateBO templateBO;

  /**
   * Lists the template areas of the page in the service theme; an empty page name gives an empty
   * list without querying.
   */
  protected final List<String> pageAreas(final ServiceDTO service, final String page) {
    return StringUtils.hasLength(page) ? templateBO.queryAreas(service.getTheme(), page) : new ArrayList<String>();
  }

  /** Get package by {@link CMSPackage#getName()} */
  protected final CMSPackage getPkgByName(final String name) {
    return packageBO.loadByName(name);
  }

  /** Get all keys definition from the type of plugin. */
  protected final JSONObject pluginKeys(final CMSPluginDynamic dynamic) {
    // Also copies the package's key types onto the dynamic plugin as a side effect. An empty
    // JSONObject is returned when the plugin is null, has no name, is not found, or has no keys.
    JSONObject keys = null;
    if (dynamic != null && StringUtils.hasLength(dynamic.getPlugin())) {
      CMSPackage pkg = getPkgByName(dynamic.getPlugin());
      if (pkg != null) {
        keys = pkg.getPluginKeys();
        dynamic.setKeyTypes(pkg.getKeyTypes());
      }
    }
    return keys == null ? new JSONObject() : keys;
  }

  /** Load site instance, cached on the current request. */
  protected final CMSSite loadCMSSite(final ServiceDTO service) {
    // Keyed by theme name, so later calls in the same request reuse the loaded site. For example,
    // theme "blue" uses attribute "__loadCMSSite_blue".
    final String key = "__loadCMSSite_" + service.getTheme();
    Object o = action.getHttpServletRequest().getAttribute(key);
    if (o != null) {
      return (CMSSite) o;
    }

    CMSSite site = siteBO.loadByName(service.getTheme());
    // A missing site is not stored, so every call for it queries again.
    if (site != null) {
      action.getHttpServletRequest().setAttribute(key, site);
    }
    return site;
  }

  /** Load page instance. */
  protected final CMSPage loadCMSPage(final ServiceDTO service, final String uuid) {
    return loadCMSPage(loadCMSSite(service), uuid);
  }

  /**
   * A null site, such as one for an unknown theme, yields null without a page query.
   */
  protected final CMSPage loadCMSPage(final CMSSite site, final String uuid) {
    return site != null ? pageBO.loadBySite(site.getUuid(), uuid) : null;
  }

  /** Load page instance. */
  protected final CMSPage loadCMSPageByName(final ServiceDTO service, final String name) {
    return loadCMSPageByName(loadCMSSite(service), name);
  }

  protected final CMSPage loadCMSPageByName(final CMSSite site, final String name) {
    return site != null ? pageBO.loadByName(site.getUuid(), name) : null;
  }

  protected final DynamicAssetService dynamic() {
    return OverrideFactory.INSTANCE.service(DynamicAssetService.class, "cms-dynamic-area");
  }

  /**
   * Falls back to "--" when the area parameter has no length.
   */
  protected String getArea(final ServiceDTO service, Map<String, Object> parameters) {
    final String area = XParamUtils.getString("area", parameters);
    return StringUtils.hasLength(area) ? area : "--";
  }

  protected final boolean emptyValue(String val) {
    return CMSDynamicUtil.emptyValue(val);
  }

  /**
   * Always true here. An override returning false stops pageUri from taking the page from the
   * current action.
   */
  protected boolean requestUri(Map<String, Object> parameters) {
    return true;
  }

  /**
   * Resolves the template page name in this order. A pageID parameter is loaded as a page of the
   * service site and its page name returned, or "" if not found. Otherwise a page parameter is
   * kept only if the theme has that template. With no page parameter, the current HTML page's URI
   * is used with one leading slash removed, again only if the template exists. Example: URI
   * "/home/news" becomes "home/news", returned when templateBO.exists(theme, "home/news") holds,
   * else "".
   */
  protected final String pageUri(final ServiceDTO service, final AbstractBaseAction action, Map<String, Object> parameters) {
    String uri = XParamUtils.getString("pageID", parameters);
    if (!StringUtils.hasLength(uri)) {
      String page = XParamUtils.getString("page", parameters);
      if (!StringUtils.hasLength(page) && requestUri(parameters)) {
        if (action.getPageData() != null && action.getPageData().isHtmlPage()) {
          page = action.getPageData().getUri();
          if (page.startsWith("/")) {
            page = page.substring(1);
          }
          logger.debug("Page {} from action", page);
          // If not defined in page search area.
          if (!templateBO.exists(service.getTheme(), page)) {
            page = "";
          }
          logger.debug("Page recheck {} from action", page);
        }
      } else if (StringUtils.hasLength(page) && !templateBO.exists(service.getTheme(), page)) {
        page = "";// Given page does not exist.
      }
      return page;
    } else {
      CMSPage pageEntry = loadCMSPage(service, uri);
      return pageEntry != null ? pageEntry.getPage() : "";
    }
  }

  /**
   * Returns the uuid of the page named by the pageID parameter, else by the page parameter, within
   * the given site; returns "" when neither resolves.
   */
  protected final String pageIDScope(final CMSSite site, final AbstractBaseAction action, Map<String, Object> parameters) {
    String uri = XParamUtils.getString("pageID", parameters);
    if (!StringUtils.hasLength(uri)) {
      String page = XParamUtils.getString("page", parameters);
      if (StringUtils.hasLength(page)) {
        CMSPage entry = loadCMSPageByName(site, page);
        if (entry != null) {
          return entry.getUuid();
        }
      }
    } else {
      CMSPage pageEntry = loadCMSPage(site, uri);
      if (pageEntry != null) {
        return pageEntry.getUuid();
      }
    }
    return "";
  }

  /** Get page uuid. */
  protected final String pageIDScope(final ServiceDTO service, final AbstractBaseAction action, Map<String, Object> parameters) {
    return pageIDScope(loadCMSSite(service), action, parameters);
  }

  /**
   * Get theme or plugin detail description from the marketplace, falling back to the local package.
   */
  protected final Object themProfile(final String theme) {
    // The result is either the marketplace JSONObject or a local CMSPackage, hence the Object
    // type. An empty JSON reply, or any Throwable from the marketplace, counts as no result, and
    // the local package may itself be null.
    Object profiles = null;
    try {
      profiles = marketplace().themeByNames(Arrays.asList(theme));
      if (profiles != null && ((JSONObject) profiles).isEmpty()) {
        profiles = null;
      }
    } catch (Throwable e) {
      profiles = null;
    }

    if (profiles == null) {
      // Fall back to the local package.
      profiles = getPkgByName(theme);
    }

    return profiles;
  }

  /**
   * Ignores its site, subfirm and parameter arguments and returns the firm prefix of the action.
   */
  protected final String getFirmPrefix(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> parameters) {
    return action.getFirmPrefix();
  }

  /** Load the firm of the request prefix. */
  @Override
  protected final CMSFirm getBiz(FirmInformation fi, FirmService service, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    return firmBO.getBiz(getFirmPrefix(action));
  }

  /** The published site of the prefix on marketplace, otherwise the service theme. */
  @Override
  protected final String themeBiz(FirmInformation fi, FirmService service, CMSFirm firm, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    // In marketplace mode, a prefix that is itself a published site is the theme; otherwise the
    // theme comes from the firm's application list.
    String prefix = getFirmPrefix(action);
    if (CMSDeployUtil.marketplace() && SitePublishManager.INSTANCE.sites().contains(prefix)) {
      return prefix;
    }
    return serviceTheme(service, firm);
  }

  @Override
  protected final String serviceTheme(final FirmService service, final CMSFirm firm) {
    // Picks the theme of the first entry available to the action's application. For example,
    // entries [application "web" with theme "t1", application "crm" with otherapp "shop" and theme
    // "t2"] with application "shop" give "t2". A firm with no entries whose prefix equals the
    // request prefix uses the deployed theme name. Every other case logs, records the
    // CMSFIRM_MISSED field error and returns "".
    if (firm != null) {
      if (!CollectionUtils.isEmpty(firm.getApplication())) {
        for (ServiceDTO s : firm.getApplication()) {
          if (s.available(action.getApplication())) {
            return s.getTheme();
          }
        }
      } else if (getFirmPrefix(action).equals(firm.getPrefix())) {
        String now = CMSDeployUtil.themeName();
        if (StringUtils.hasLength(now)) {
          return now;
        }
      }
    }

    // Service not support.
    logger.error("CMSFirm {} is not registered with sphere.", firm);
    action.fieldError("CMSFIRM", "CMSFIRM_MISSED");
    return "";
  }

  /**
   * Get lotus subfirm instance.
   * The sphere subfirm instance can be found from Firm directly.
   */
  @Override
  protected SubFirmProfile lotusSubfirm(SiteDataModel site, String owner, String prefix, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    // Seeking for Firm internal subfirm.
    CMSFirm firm = firmBO.loadByPrefix(prefix);
    // Search order: first the subfirm under the owner of the firm registered for this prefix.
    // Next, in marketplace mode with a published site prefix, a subfirm copied from the site.
    // Last, the base class lookup.
    if (firm != null) {
      // Continue subfirm search on the designated Firm.
      SubFirmProfile result = loadSubFirmProfile("", firm.getOwner(), owner);
      if (result != null) {
        return result;
      }
    }
    logger.debug("lotusSubfirm {} search...", CMSDeployUtil.marketplace());
    if (CMSDeployUtil.marketplace() && SitePublishManager.INSTANCE.sites().contains(prefix)) {
      logger.debug("lotusSubfirm copy subfirm from this site.");
      return FirmServiceUtil.copy2Subfirm(site);
    }

    return super.lotusSubfirm(site, owner, prefix, action, parameters);
  }

  @Override
  protected final WebDataService service(FirmInformation fi, final FirmService service, final CMSFirm firm, final String theme, final AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException {
    if (firm == null) {
      logger.error("CMSFirm is not registered.");
      action.fieldError("CMSFIRM", "CMSFIRM_MISSED");
    }
    ServiceDTO cmsservice = null;
    // An application list yields the firm's own ServiceDTO for the action's application. A firm
    // with no list whose prefix matches the request gets a new service whose application and
    // otherapp both equal the action's application, using the theme chosen earlier. Otherwise null
    // is passed on, so subclasses must handle a null service.
    if (!CollectionUtils.isEmpty(firm.getApplication())) {
      cmsservice = firm.serviceDTO(action.getApplication());
    } else if (getFirmPrefix(action).equals(firm.getPrefix())) {
      cmsservice = new ServiceDTO();
      cmsservice.setApplication(action.getApplication());
      cmsservice.setOtherapp(action.getApplication());
      cmsservice.setTheme(theme);
    }
    return service(firm, cmsservice, action, parameters);
  }

  /**
   * Subclass hook that receives the firm and the resolved service, which may be null.
   */
  protected abstract WebDataService service(CMSFirm firm, ServiceDTO service, final AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException;

}
