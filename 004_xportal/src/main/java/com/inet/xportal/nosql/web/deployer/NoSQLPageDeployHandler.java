/*
 * Deploys portal pages and keeps them in a page store, layered over the default archive-based page
 * deployer. The `query` method with a servlet context builds a map from page keys to {module,
 * name, marker}. Stored pages get keys prefixed "[0]" and pages built from resources or archives
 * get "[1]". `update` later resolves each entry into {id, content}, loading or refreshing stored
 * templates or storing new ones through `addItem`. The plugin value set by `load` is shared state,
 * and `addItem` stamps it as the new page's theme.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.ApplicationShortcutBO;
import com.inet.xportal.nosql.web.bo.MenuBO;
import com.inet.xportal.nosql.web.bo.PageBO;
import com.inet.xportal.nosql.web.bo.PagePluginBO;
import com.inet.xportal.nosql.web.bo.PageWidgetBO;
import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class NoSQLPageDeployHandler extends DefaultPageDeployHandler {

  /**
   * The business objects below are looked up once, when the handler is constructed, and reused for
   * every call.
   */
  private final PageBO pageBO = WebContext.INSTANCE.cache().getBean(PageBO.class);

  private final RedirectMapBO redirectBO = WebContext.INSTANCE.cache().getBean(RedirectMapBO.class);

  private final PagePluginBO pluginBO = WebContext.INSTANCE.cache().getBean(PagePluginBO.class);

  private final MenuBO menuBO = WebContext.INSTANCE.cache().getBean(MenuBO.class);

  private final PageWidgetBO relBO = WebContext.INSTANCE.cache().getBean(PageWidgetBO.class);

  private final ApplicationShortcutBO shortcutBO = WebContext.INSTANCE.cache().getBean(ApplicationShortcutBO.class);

  /**
   * Returns a page only when the profile lists exactly one page service for the current web
   * context; zero or several give the empty string.
   */
  public String homeRedirectService() {
    String app = WebContext.INSTANCE.cache().getWebContext();
    List<String> gotoPages = SiteProfileUtil.pageService("", app);
    if (!CollectionUtils.isEmpty(gotoPages) && gotoPages.size() == 1) {
      return gotoPages.get(0);
    }
    return "";
  }

  protected void relationship(String site, String page) {
    relBO.add(site, page);
  }

  /**
   * Registers only when the tile and config are present and the config has provider, theme and
   * area; an empty area falls back to the tile name. When the cache is not remote, the tile is
   * cached and each child found by name is processed too; skipping children already in the cache
   * stops the recursion from revisiting a tile.
   */
  protected void widgetPlugin(PageDTO page, TileDTO tile, JSONObject pageConf) {
    if (tile != null && pageConf != null && JSONUtils.hasKey(pageConf, "provider") && JSONUtils.hasKey(pageConf, "theme") && JSONUtils.hasKey(pageConf,"area")) {
      String area = pageConf.getString("area");
      pluginBO.add(pageConf.getString("provider"),
          WebContext.INSTANCE.cache().getApplication(),
          pageConf.getString("theme"),
          StringUtils.hasLength(area) ? area : tile.getName(),
          page.getUuid(),
          tile.getUuid());
      if (!remoteCache()) {
        WidgetManager.INSTANCE.cache(true).setItem(tile.getUuid(), tile);
        if (!CollectionUtils.isEmpty(tile.getChildrenTiles())) {
          for (String childId : tile.getChildrenTiles()) {
            TileDTO childTile = WidgetManager.INSTANCE.cache(false).getByName(page.getSite(), childId);
            if (childTile != null && WidgetManager.INSTANCE.cache(true).getItem(childTile.getUuid()) == null) {
              widgetPlugin(page, childTile, pageConf);
            }
          }
        }
      }
    }
  }

  /**
   * Each key becomes one redirect from that path to the page URI. The page's redirect page takes
   * the key when its flag is false or none is set yet, so with several keys the final value
   * depends on the map's iteration order.
   */
  protected void redirectMapUpdate(PageDTO page, boolean htmlPage, Map<String, Boolean> map) {
    if (!CollectionUtils.isEmpty(map)) {
      for (String key : map.keySet()) {
        if (!map.get(key) || !StringUtils.hasLength(page.getRedirectPage())) {
          page.setRedirectPage(key);
        }
        RedirectMapModel redirect = new RedirectMapModel();
        redirect.setSite(WebContext.INSTANCE.cache().getWebContext());
        redirect.setFrompath(key);
        // The override flag comes from the page itself, while the htmlPage argument only chooses
        // which target field receives the URI.
        redirect.setOverried(page.isHtmlPage());
        if (htmlPage) {
          redirect.setTompath(page.getUri());
        } else {
          redirect.setTopath(page.getUri());
        }
        redirectBO.add(redirect);
      }
    }
  }

  /**
   * Each data service name gets one shortcut update, all with the same application icon.
   */
  protected void shortcutUpdate(PageDTO page, String site) {
    if (!CollectionUtils.isEmpty(page.getDataservices())) {
      String app = WebContext.INSTANCE.cache().getApplication();
      String icon = SiteProfileUtil.getAppIcon(null, app);
      for (String dataservice : page.getDataservices().keySet()) {
        shortcutBO.update(app, icon, dataservice, site);
      }
    }
  }

  @Override
  public TWPDataModel load(String site, String key) {
    // The plugin is reset first so a theme from a previously loaded page never carries over into
    // `addItem`.
    setPlugin("");
    TWPDataModel obj = pageBO.load(site, key);
    // Any theme except an empty one or "all" (in any case) becomes the current plugin.
    if (obj != null && StringUtils.hasLength(obj.getTheme()) && !"all".equalsIgnoreCase(obj.getTheme())) {
      setPlugin(obj.getTheme());
    }
    return obj;
  }

  protected void filterNewFiles(String site, String module, Map<String, String> filter) {
    pageBO.newFilesQuery(site, module, filter);
  }

  /**
   * The theme is only used when a module is also given; without a module, all of the owner's pages
   * are queried.
   */
  public Object query(String owner, Map<String, Object> query) {
    String module = XParamUtils.getString("module", query);
    String plugin = XParamUtils.getString("theme", query);

    if (StringUtils.hasLength(module)) {
      if (StringUtils.hasLength(plugin)) {
        return pageBO.query(owner, module, plugin, query, true);
      }

      return pageBO.query(owner, module, query, true);
    }

    return pageBO.query(owner, query, true);
  }

  @Override
  public Map<String, String[]> query(ServletContext sc, String application, String path, boolean key) {
    logger.debug("Query page from database..");
    SiteDTO rootSite = SiteManager.INSTANCE.cache().getItem(application);
    // An unknown application yields null rather than an empty map.
    if (rootSite == null) {
      return null;
    }
    SearchDTO result = pageBO.query(getModules(), true);
    Map<String, String[]> module2page = new HashMap<String, String[]>();
    if (result != null && result.getTotal() > 0) {
      logger.debug("Add more from default resource module..");
      List<String> pluginModule = new ArrayList<String>();
      for (Object o : result.getItems()) {
        TWPDataModel page = (TWPDataModel) o;
        // Pages of the "_##" module are kept only when they belong to this application; pages of
        // any other module are always kept.
        if (!"_##".equals(page.getModule()) || page.getSite().equals(application)) {
          // With key set, the raw id maps to a null marker. Otherwise "[0]" plus the id maps to
          // the request marker, which `update` later resolves from the store.
          if (key) {
            module2page.put(page.getUuid(), new String[] {page.getModule(), page.getName(), null});
          } else {
            module2page.put("[0]" + page.getUuid(),
              new String[] {page.getModule(), page.getName(), "INETCLOUD-REQUESTED"});
          }
          if (!pluginModule.contains(page.getModule())) {
            pluginModule.add(page.getModule());
          }
        }
      }

      // Removing "_##" from the seen modules makes it be rebuilt from resources below, even when
      // stored pages exist for it.
      if (ConfigureLoader.INSTANCE.fileserver() || localStatic()) {
        pluginModule.remove("_##");
      }
      for (String module : getModules()) {
        if (!pluginModule.contains(module)) {
          logger.debug("Build page from {}", module);
          buildResource(sc, application, key, module, module2page, "[1]");
        }
      }
    } else {
      // With nothing stored, every archive entry is taken with a "[1]" prefix so `update` treats
      // it as not yet stored.
      Map<String, String[]> archivePage = super.query(sc, application, path, key);
      if (!CollectionUtils.isEmpty(archivePage)) {
        for (String k : archivePage.keySet()) {
          module2page.put("[1]" + k, archivePage.get(k));
        }
      }
    }
    // The default zone widget script is loaded, or created from the bundled form resource and
    // saved. It is only saved and executed when it has template content.
    TWPDataModel defaultScript = pageBO.loadByKey(application, "/page/defzonewidget", "_##");
    if (defaultScript == null) {
      defaultScript = new TWPDataModel();
      defaultScript.setModule("_##");
      defaultScript.setName("/page/defzonewidget");
      defaultScript.setSite(application);
      String content = ResourceUtil.getResourceAsString("defpage-form.frm");
      if (StringUtils.hasLength(content)) {
        defaultScript.setTemplate(content);
        defaultScript.setUuid(pageBO.add(defaultScript));
      }
    }
    if (StringUtils.hasLength(defaultScript.getTemplate())) {
      this.execute(sc, null, application, defaultScript.getModule(), defaultScript.getName(), defaultScript.getTemplate());
    }
    return module2page;
  }

  /**
   * Updates the stored page's region and, when a title is given, its description. A menu entry
   * pointing at the page id is created for the landing page name only if none exists yet for this
   * application and module.
   */
  protected void business(ServletContext sc, PageDTO page, String landPageName, String title, String plugin) {
    if (page != null && StringUtils.hasLength(page.getKey())) {
      TWPDataModel obj = pageBO.load(page.getSite(), page.getKey());
      logger.debug("Business {} is excuting...: {}", page.getKey(), obj);
      if (obj != null) {
        obj.setRegion(page.getServiceType());
        if (StringUtils.hasLength(title)) {
          obj.setDescription(title);
        }
        if (StringUtils.hasLength(landPageName) &&
            menuBO.loadByKey(WebContext.INSTANCE.cache().getApplication(), landPageName, page.getModule()) == null) {
          TWPDataModel menu = new TWPDataModel();
          menu.setName(landPageName);
          menu.setTemplate(page.getUuid());
          menu.setDescription(title);
          menu.setModule(page.getModule());
          menu.setRegion(WebContext.INSTANCE.cache().getApplication());
          menuBO.add(menu);
        }
        pageBO.update(obj.getUuid(), obj);
      }
    }
  }

  /**
   * Returns {id, content}. For example, "[0]abc" with the marker loads page abc and returns
   * {"abc", template}, refreshing the template from the zip when an update is enabled. "[1]" keys
   * with the marker go to the superclass. A result of two or more entries clears the key and
   * stores the content as a new page with version 0. Content that is still the marker becomes
   * empty, so nothing is stored.
   */
  @Override
  protected String[] update(ServletContext sc, String key, String site, String module, String name,
      String resource) {
    boolean newSource = false;
    String page = resource;
    if ("INETCLOUD-REQUESTED".equals(resource) && StringUtils.hasLength(key)) {
      if (key.startsWith("[0]")) {
        final TWPDataModel obj = load(site, key.substring(3));
        if (obj != null) {
          page = obj.getTemplate();
          if (updateEnabled(module, obj.getVersion(), obj.getModified())) {
            logger.debug("Load page {} with update.", obj.getName());
            StringWriter out = new StringWriter();
            try {
              loadZipContent(out, sc, site, module, name);
              String value = out.toString();
              if (StringUtils.hasLength(value)) {
                page = value;
                obj.setTemplate(page);
                obj.setModified(getModified(module));
                pageBO.update(obj.getUuid(), obj);
              }
            } catch (Throwable th) {
              // On failure the stored template is kept as the returned content.
              logger.warn("Page {} is saved fail.", name, th);
            } finally {
              IOUtils.closeQuietly(out);
            }
          }
        } else {
          // A "[0]" key whose page is no longer stored yields empty content.
          page = "";
        }
      } else {
        if (StringUtils.hasLength(resource)) {
          String[] rs = super.update(sc, key, site, module, name, resource);
          if (rs != null && rs.length > 1) {
            newSource = true;
            page = rs[1];
            key = "";
          }
        }
      }
      if ("INETCLOUD-REQUESTED".equals(page)) {
        page = "";
      }
    }
    logger.debug("Content name {} with ID : {}", name, key);
    // "[0]" keys return their stripped id and skip any store write here.
    if (StringUtils.hasLength(key) && key.startsWith("[0]")) {
      return new String[] {key.substring(3), page};
    } else if (StringUtils.hasLength(page)) {
      if (!StringUtils.hasLength(key) || key.startsWith("[1]")) {
        // A missing key or a "[1]" key stores a new page, with version 0 for freshly resolved
        // content and 1 otherwise. If the add returns null, the original key and content are
        // returned unchanged.
        final TWPDataModel obj = addItem(site, module, name, page, newSource ? 0 : 1);
        if (obj != null) {
          key = obj.getUuid();
          page = obj.getTemplate();
        }
      } else if (StringUtils.hasLength(page)) {
        pageBO.update(site, key, page);
      }
    }
    return new String[] {key, page};
  }

  /**
   * The theme comes from the plugin last set by `load`, and the modified stamp from the module's
   * current modified value.
   */
  private TWPDataModel addItem(String site, String module, String name, String txt, int version) {
    final TWPDataModel obj = new TWPDataModel();
    obj.setSite(site);
    obj.setModule(module);
    obj.setName(name);
    obj.setTemplate(txt);
    obj.setTheme(getPlugin());
    obj.setVersion(version);
    obj.setModified(getModified(module));
    return pageBO.addLoad(obj);
  }

  @Override
  protected void remove(String site, String id, String module, String pageName) {
    // The stored page and its widget relationships are deleted only when the page loads; this also
    // resets the plugin. The superclass removal runs in every case.
    if (load(site, id) != null) {
      pageBO.remove(site, id);
      relBO.removeByPage(id);
    }
    super.remove(site, id, module, pageName);
  }
}
