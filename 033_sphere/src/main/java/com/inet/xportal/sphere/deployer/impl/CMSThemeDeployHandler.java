/*
 * Deploys and removes CMS theme sites: the theme's published plugins, its static resources and
 * widgets, and then its pages, each compiled from stored HTML. The entry points are `siteDeploy`
 * and `init` at startup, and `broadcast` for site and plugin messages on non-master nodes.
 * `siteDeploy` runs plugins first, then `published(application, site)`. That method publishes the
 * theme package's resources and widgets, then calls `pageDeployed`, which drives `query` and
 * `execute` for each page and collects a service-to-URI page index. The site is then saved with
 * that index, registered in `SitePublishManager`, storage is refreshed and the theme's prefix
 * cache is cleared. `getModified` memoizes per-theme versions in `versions` and writes the value
 * into the global `WebContext` cache version.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.PagePluginBO;
import com.inet.xportal.nosql.web.bo.PageWidgetBO;
import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.data.ThemeDTO;
import com.inet.xportal.sphere.message.CMSPluginMessage;
import com.inet.xportal.sphere.message.CMSSiteMessage;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.cache.FirmPrefixManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.util.JSONUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Page deploy handler for theme sites. `init` performs startup deployment of the configured theme,
 * and `broadcast` reacts to `CMSSiteMessage` and `CMSPluginMessage` objects.
 */
@Named("CMSThemeDeployHandler")
public class CMSThemeDeployHandler extends DefaultPageDeployHandler implements BeanInitiateInvoke, BroadcastInvoke {

    @Inject
    private CMSSiteBO cmsSiteBO;

    @Inject
    private CMSPageBO pageBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private RedirectMapBO redirectBO;

    @Inject
    private PagePluginBO wpluginBO;

    @Inject
    private PageWidgetBO relBO;

    /**
     * Widget handler for the theme package. It is queried by package uuid to deploy and remove
     * widgets, and during removal it is cast to `DefaultWidgetDeployHandler` to call
     * `relationship`.
     */
    @Inject
    public CMSThemeWidgetDeployHandler widget;

    /**
     * Handles static resources: `published` and `unpublished` work on a package, while
     * `staticDeploy` copies static files by package or theme name.
     */
    @Inject
    private CMSThemeResourceDeploy resourceBO;

    // default always is slave
    private boolean caller = false;

    /**
     * Passed to `CMSDeployUtil.deployCMSSite` together with a site, which decides whether this
     * node deploys that site.
     */
    public boolean isCaller() {
        return caller;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    /**
     * Returns the package whose name equals the theme name; callers here check for null before
     * using it.
     */
    public CMSPackage loadPkgByName(String themeName) {
        return packageBO.loadByName(themeName);
    }

    /**
     * Computes a theme's version only once and caches it in `versions`. The value is the package's
     * created time when a package exists; otherwise it is the file system modified time of the
     * theme's module resource. The later fallback to 0 applies only if the map lacks the key.
     */
    public long getModified(String themeName) {
        if (!versions.containsKey(themeName)) {
            CMSPackage cmsp = loadPkgByName(themeName);
            versions.put(themeName, (cmsp != null) ? cmsp.getCreatedTime()
                    : ConfigureLoader.INSTANCE.getFsHandler().getModified(getModuleResource(themeName)));
        }
        long l = (versions.containsKey(themeName)) ? versions.get(themeName) : 0;
        // Each call overwrites the shared cache version with this theme's value, so the theme
        // queried last decides it. For example, querying theme A (5000) and then theme B (7000)
        // leaves 7000.
        if (WebContext.INSTANCE.cache().getVersion() != l) {
            WebContext.INSTANCE.cache().setVersion(l);
        }
        return l;
    }

    /**
     *
     *
     * @param pageUri String
     * @param theme String
     * @param pageUuid String
     * @return long
     */
    public long getModified(String pageUri, String theme, String pageUuid) {
        // A stored page's published time wins; when no page exists for the uuid, the theme-level
        // version from `getModified(theme)` is used instead.
        CMSPage page = pageBO.load(pageUuid);
        return page != null ? page.getPublishedTime() : getModified(theme);
    }

    /**
     * Chooses which `PageManager` cache `pageDeployed` and `pagecompile` read deployed pages from.
     */
    public boolean remoteCache() {
        return ConfigureLoader.INSTANCE.remoteTheme();
    }

    /**
     * A site whose theme has no package yields false, unless the storage engine is in use.
     */
    protected boolean deployEnabled(CMSSite site) {
        return deployEnabled(loadPkgByName(site.getThemeName()));
    }

    /**
     * With the storage engine, deployment is always enabled. Otherwise it requires a package that
     * the file system handler reports as deployed for this handler name, with an empty path and
     * the package's created time.
     */
    protected boolean deployEnabled(CMSPackage cmsp) {
        return storageEngine()
                || cmsp != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), cmsp.getName(),
                "", cmsp.getCreatedTime());
    }

    /**
     * @see com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler#remoteApplication(String, String, String)
     */
    @Override
    protected String remoteApplication(String application, String theme, String parent) {
        // When a theme section names a theme, requests for exactly that theme resolve to the
        // configured application; every other theme falls back to the superclass.
        if (CMSDeployUtil.themeSection() != null && StringUtils.hasLength(CMSDeployUtil.themeName())) {
            return CMSDeployUtil.themeName().equals(theme) ? CMSDeployUtil.application() : super.remoteApplication(
                    application, theme, parent);
        } else {
            return super.remoteApplication(application, theme, parent);
        }
    }

    protected int inheritMode(String theme) {
        return cmsSiteBO.inheritMode(theme);
    }

    /**
     * Records a page–widget link; `remove` drops these links again through `removeByPage`.
     */
    protected void relationship(String pageUuid, String widgetUuid) {
        relBO.add(pageUuid, widgetUuid);
    }

    /**
     * Registers a widget plugin only when the config has all three keys: `provider`, `theme` and
     * `area`. An empty area falls back to the tile name, so area "" on tile "header" registers
     * under "header".
     */
    protected void widgetPlugin(PageDTO page, TileDTO tile, JSONObject config) {
        if (tile != null && config != null && JSONUtils.hasKey(config, "provider")
                && JSONUtils.hasKey(config, "theme") && JSONUtils.hasKey(config, "area")) {
            String area = config.getString("area");
            wpluginBO.add(config.getString("provider"), config.getString("theme"),
                    StringUtils.hasLength(area) ? area : tile.getName(), page.getUuid(), tile.getUuid());
        }
    }

    /**
     *
     * @param main PageDTO
     * @param uriMap Map
     */
    @Override
    protected void redirectMapUpdate(PageDTO main, boolean toMPath, Map<String, Boolean> uriMap) {
        // The superclass update runs first. Then each old URI in `uriMap` becomes a non-overridden
        // redirect under site "_##" to the main page URI, e.g. "/old.html" redirects to the main
        // URI.
        if (main != null && !CollectionUtils.isEmpty(uriMap)) {
            super.redirectMapUpdate(main, toMPath, uriMap);
            for (String k : uriMap.keySet()) {
                RedirectMapModel redirectMap = new RedirectMapModel();
                redirectMap.setSite("_##");
                redirectMap.setFrompath(k);
                redirectMap.setTopath(main.getUri());
                redirectMap.setOverried(false);
                redirectBO.add(redirectMap);
            }
        }
    }

    /**
     *
     * @param context ServletContext
     * @param application get application name
     * @param theme query theme
     * @param check boolean
     * @return Map
     * @see DefaultPageDeployHandler#query(ServletContext, String, String, boolean)
     */
    @Override
    public Map<String, String[]> query(ServletContext context, String application, String theme, boolean check) {
        // The `theme` argument is used as the key for `cmsSiteBO.load`, and callers here pass a
        // site uuid. The result maps page uuid to an array, and is empty when the site is missing,
        // deployment is not enabled or the site has no pages.
        logger.debug("Query plugin of {} from database..", theme);
        CMSSite site = cmsSiteBO.load(theme);
        if (site == null) {
            logger.debug("CmsSite {} is empty.", theme);
            return new HashMap<>();
        }

        Map attrs = new HashMap<>();

        // add pages in the primary theme
        if (deployEnabled(site)) {
            SearchDTO opt = pageBO.query(theme, false);
            if (opt == null || opt.getTotal() <= 0) {
                logger.debug("CmsSite {} is has no page.", theme);
                return attrs;
            }

            // add more from default theme in resources directory
            logger.debug("Add more from default resource module : {}", site.getThemeName());
            for (CMSPage p : (List<CMSPage>) opt.getItems()) {
                logger.debug("Page : {}", p.getPage());
                // Array layout: [0] is the theme name, [1] is the resource name that `ZipModule`
                // builds from the theme and page name, and [2] is a fixed marker. `pageDeployed`
                // and `unpublished` read only [0] and [1].
                attrs.put(p.getUuid(), new String[] {site.getThemeName(),
                        ZipModule.getResourceName(site.getThemeName(), p.getPage()),
                        "INETCLOUD-REQUESTED" });
            }
        }

        logger.debug("Query plugin done!");
        return attrs;
    }

    /**
     * @see com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler#remove(String, String, String, String)
     */

    @Override
    protected void remove(String application, String uuid, String uri, String theme) {
        // Page–widget relationships are dropped before the superclass removal, so no links remain
        // to a removed page.
        relBO.removeByPage(uuid);
        super.remove(application, uuid, uri, theme);
    }

    /**
     * Deploys every page of the site through the six-argument `execute` with its compiled HTML. It
     * then reads the deployed page back from the page cache and, for pages with a service type,
     * maps that type to the page URI. If two pages share a service type, the later one overwrites
     * the earlier. The result becomes the site's page index.
     */
    public Map<String, String> pageDeployed(String application, String themeUuid) {
        Map services = new HashMap();
        logger.debug("Pages are deploying...");
        Map models = query(null, application, themeUuid, true);
        if (!CollectionUtils.isEmpty(models)) {
            for (String k : (Set<String>) models.keySet()) {
                String[] attrs = (String[]) models.get(k);
                logger.debug("Value {} and {}", attrs[0], attrs[1]);
                CMSPage page = pageBO.load(k);
                if (page != null) {
                    logger.debug("Page {} is deploying : {}", page.getPage(), page.getCompiledHTML());
                    execute(null, k, application, attrs[0], attrs[1], page.getCompiledHTML());
                    // The page is read back after `execute`, so the service type and URI are those
                    // of the page just deployed; uuids whose stored page has disappeared are
                    // skipped.
                    PageDTO defaultPage = PageManager.INSTANCE.cache(remoteCache()).getItem(k);
                    if (defaultPage != null && StringUtils.hasLength(defaultPage.getServiceType())) {
                        String uri = defaultPage.getPageURI();
                        // remove extension name from the response
                        if (uri.endsWith(XUriManager.INSTANCE.getExtension())) {
                            // Strips the configured extension. For example, with ".html" the URI
                            // "/home.html" becomes "/home"; URIs without the extension are kept
                            // unchanged.
                            uri = uri.substring(0, uri.length() - XUriManager.INSTANCE.getExtension().length());
                        }
                        services.put(defaultPage.getServiceType(), uri);
                    }
                }
            }
        }
        logger.debug("Pages were deployed successfully!");
        return services;
    }

    /**
     * Compiles a package's templates into pages keyed by template uuid, with resource names built
     * from the package and template names. It returns early when the package has no templates.
     */
    public void appcompile(String application, CMSPackage pkg) {
        CMSTemplateBO templateBO = (CMSTemplateBO) WebContext.INSTANCE.cache().getBean(CMSTemplateBO.class);
        SearchDTO opt = templateBO.pageOfTheme(pkg.getName());
        if (opt == null || opt.getTotal() <= 0) {
            return;
        }
        logger.debug("Pages are deploying...");
        for (CMSTemplate temp : (List<CMSTemplate>) opt.getItems()) {
            execute(null, temp.getUuid(), application, pkg.getName(),
                    ZipModule.getResourceName(pkg.getName(), temp.getName()), temp.getContent());
        }
        logger.debug("Pages were deployed successfully!");
    }

    /**
     * Always publishes resources through `resourceBO`. A local static copy is made only when
     * `localStatic()` is true. In web-deploy mode that copy is skipped if a directory named after
     * the package already exists under the static path; otherwise it runs every time.
     */
    public void publishedResource(String application, CMSPackage pkg) {
        resourceBO.published(application, pkg);
        // if static resources is hosted in local server
        if (localStatic()) {
            if (WebContext.INSTANCE.cache().isWebdeploy()) {
                if (!new File(WebContext.INSTANCE.cache().getStaticPath(), pkg.getName()).exists()) {
                    resourceBO.staticDeploy(application, pkg.getName());
                }
            } else {
                resourceBO.staticDeploy(application, pkg.getName());
            }
        }
    }

    /**
     * Each widget is deployed from the three values that `widget.query` returns for it, keyed by
     * widget id.
     */
    public void widgetDeploy(String application, CMSPackage pkg) {
        logger.debug("Widgets are deploying...");
        Map models = widget.query(null, application, pkg.getUuid(), true);
        if (!CollectionUtils.isEmpty(models)) {
            for (String k : (Set<String>) models.keySet()) {
                String[] attrs = (String[]) models.get(k);
                widget.execute(null, k, application, attrs[0], attrs[1], attrs[2]);
            }
        }
        logger.debug("Widgets were deployed successfully!");
    }

    /**
     * Loads the site by uuid; a missing site makes the overload below do nothing.
     */
    public void published(String application, String uuid) {
        published(application, cmsSiteBO.load(uuid));
    }

    /**
     * Publish static assets and widgets of the given package
     *
     * @param application String
     * @param pkg CMSPackage
     */
    public void published(String application, CMSPackage pkg) {
        // Resources are published before widgets; a null package (e.g. a theme without a package)
        // is skipped.
        if (pkg != null) {
            publishedResource(application, pkg);
            widgetDeploy(application, pkg);
        }
    }

    /**
     * When deployment is enabled, the order matters. Package resources and widgets go first, then
     * pages. The page index is persisted before the `ThemeDTO` is built from it, and the storage
     * refresh and prefix cache clearing come last. A site that is not enabled still gets its
     * static resources.
     */
    public void published(String application, CMSSite site) {
        if (site != null && deployEnabled(site)) {
            // publish resources from primary theme
            published(application, loadPkgByName(site.getThemeName()));

            logger.debug("Pages are deploying from {} theme ...", site.getThemeName());
            // deploy the primary theme
            site.setPageIndex(pageDeployed(application, site.getUuid()));
            cmsSiteBO.update(site.getUuid(), site);
            // update site deployed with its page index
            SitePublishManager.INSTANCE.sites()
                    .setItem(site.getThemeName(), new ThemeDTO(site.getPageIndex(), site.isIndexDefault()));
            // notify site deployed status
            ConfigureLoader.INSTANCE.getFsHandler().storageRefresh();
            // clear context caching
            FirmPrefixManager.INSTANCE.removeByPrefix(site.getThemeName());
            logger.debug("Pages were deployed successfully!");
        } else if (site != null) {
            // deploy static resources of the theme even when deployment is not enabled
            resourceBO.staticDeploy(application, site.getThemeName());
        }

    }

    /**
     * Removes everything for the site, including its entry in `SitePublishManager`.
     */
    public void unpublished(String application, String uuid) {
        unpublished(application, true, cmsSiteBO.load(uuid));
    }

    /**
     * @param all        boolean Destroy all pages and widgets of this site. if false that means page index was
     *                   changed
     * @param application String
     * @param site CMSSite
     */
    public void unpublished(String application, boolean all, CMSSite site) {
        if (site != null) {
            logger.debug("Pages are removing...");
            // `query` returns an empty map when deployment is not enabled for the site, and in
            // that case no pages are removed here. Pages are removed through the five-argument
            // `execute`.
            Map models = query(null, application, site.getUuid(), false);
            if (!CollectionUtils.isEmpty(models)) {
                for (String k : (Set<String>) models.keySet()) {
                    String[] attrs = (String[]) models.get(k);
                    execute(null, application, k, attrs[0], attrs[1]);
                }
            }

            CMSPackage pkg = loadPkgByName(site.getThemeName());
            // Widgets and static resources are removed only when the theme still has a package.
            if (pkg != null) {
                Map refs = widget.query(null, application, pkg.getUuid(), false);
                // remove all widgets of this theme
                if (!CollectionUtils.isEmpty(refs)) {
                    for (String k : (Set<String>) refs.keySet()) {
                        String[] attrs = (String[]) refs.get(k);
                        widget.execute(null, application, k, attrs[0], attrs[1]);
                        ((DefaultWidgetDeployHandler) widget).relationship(k, this);
                    }
                }
                // Remove static resources of primary theme
                resourceBO.unpublished(application, pkg);
            }

            // With `all` false the published-site entry is kept (the page index changed). The
            // prefix cache is cleared and storage refreshed in both cases.
            if (all) {
                SitePublishManager.INSTANCE.sites().removeItem(site.getThemeName());
                logger.debug("Pages were removed successfully!");
            }
            // clear caching current context
            FirmPrefixManager.INSTANCE.removeByPrefix(site.getThemeName());
            // notify site un-published
            ConfigureLoader.INSTANCE.getFsHandler().storageRefresh();
        }
    }

    /**
     * Returns false only for a null site. The site's published plugins are deployed first through
     * `CMSPluginDeployHandler`, then the theme itself, both under the context site data uuid.
     * Finally the homepage is set, by `application` when one is given, otherwise by default when a
     * theme name is configured or the site is the default index.
     */
    public boolean siteDeploy(SiteDataModel data, CMSSite site, String application) {
        if (site == null) {
            return false;
        }

        // deploy published plugins used by the theme
        List<String> plugins = cmsSiteBO.pluginOfTheme(site);
        // `pluginOfTheme` is expected to return a list, since `size()` is called on it directly.
        if (plugins.size() > 0) {
            SearchDTO opt = packageBO.publishedPlugin(plugins);
            if (opt != null && opt.getTotal() > 0) {
                CMSPluginDeployHandler cms = (CMSPluginDeployHandler) WebContext.INSTANCE.cache()
                        .getBean(CMSPluginDeployHandler.class);
                for (CMSPackage p : (List<CMSPackage>) opt.getItems()) {
                    logger.debug("deploy {} plugins.", p.getName());
                    cms.published(data.getUuid(), p.getUuid());
                }
            }
        }
        // deploy current theme
        published(data.getUuid(), site);
        // application site has been deployed
        if (StringUtils.hasLength(application)) {
            cmsSiteBO.homepageApplication(application, site);
        } else if (StringUtils.hasLength(CMSDeployUtil.themeName()) || site.isIndexDefault()) {
            // active home page while theme deployed and theme default to be homepage
            cmsSiteBO.homepageDefault(CMSDeployUtil.application(), WebContext.INSTANCE.cache().getWebContext(), site);
        }

        return true;
    }

    /**
     * Runs only when a theme section is configured. It deploys the configured theme's published
     * site, then creates or updates the firm record for the web context with a service for the
     * configured application. It initializes firm keys for each service and sets the homepage.
     * After that it may start a background thread, and, with the storage engine, publishes every
     * published application package.
     */
    public void init() {
        if (CMSDeployUtil.themeSection() != null) {
            SiteBO siteBO = (SiteBO) WebContext.INSTANCE.cache().getBean(SiteBO.class);
            SiteDataModel data = siteBO.loadByContext();
            String theme = CMSDeployUtil.themeName();
            logger.info("Theme {} is deploying...", theme);
            if (StringUtils.hasLength(theme)) {
                CMSSite site = cmsSiteBO.themePublished(theme);
                logger.debug("Site {} is deploy : {}", theme, site);
                if (site != null) {
                    CMSFirmBO firmBO = (CMSFirmBO) WebContext.INSTANCE.cache().getBean(CMSFirmBO.class);
                    if (deployEnabled(site)) {
                        siteDeploy(data, site, CMSDeployUtil.application());
                    }
                    // The firm is looked up by the web context prefix; the result decides between
                    // creating a new firm and updating the existing one.
                    CMSFirm firm = firmBO.loadByPrefix(WebContext.INSTANCE.cache().getWebContext());
                    // There is no service added successfully before
                    if (firm == null) {
                        // A new firm gets the organization id as owner, the site name as brief,
                        // the web context as prefix, a single service and the enabled flag.
                        ServiceDTO service = new ServiceDTO();
                        service.setApplication(CMSDeployUtil.application());
                        service.setPageIndex(CMSDeployUtil.getPageIndex(site.getPageIndex()));
                        service.setTheme(site.getThemeName());
                        firm = new CMSFirm();
                        firm.setOwner(FirmServiceUtil.getOrganId(data, null));
                        firm.setBrief(site.getName());
                        firm.setPrefix(WebContext.INSTANCE.cache().getWebContext());
                        firm.setFirmType(true);
                        firm.getApplication().add(service);
                        firm.setEnabled(true);
                        firmBO.add(firm, firm.getOwner(), FirmServiceUtil.getOrganName(data, null));
                    } else {
                        ServiceDTO service = new ServiceDTO();
                        service.setApplication(CMSDeployUtil.application());
                        // A probe carrying only the application name is matched with `indexOf`. A
                        // matching entry is reused and updated in place; otherwise the probe
                        // itself is appended.
                        int pos = firm.getApplication().indexOf(service);
                        if (pos >= 0) {
                            service = firm.getApplication().get(pos);
                        }
                        service.setPageIndex(CMSDeployUtil.getPageIndex(site.getPageIndex()));
                        service.setTheme(site.getThemeName());
                        if (pos < 0) {
                            firm.getApplication().add(service);
                        }
                        firmBO.update(firm.getUuid(), firm);
                    }
                    // initiate firm key for each application
                    if (!CollectionUtils.isEmpty(firm.getApplication())) {
                        CMSPluginDynamicBO cmsBO = (CMSPluginDynamicBO) WebContext.INSTANCE.cache()
                                .getBean(CMSPluginDynamicBO.class);
                        for (ServiceDTO a : firm.getApplication()) {
                            cmsBO.initFirmKeys(a.getApplication(), firm.getPrefix(), theme);
                        }
                    }
                    // active home page while theme deployed and theme default to be homepage
                    cmsSiteBO.homepageDefault(CMSDeployUtil.application(), WebContext.INSTANCE.cache().getWebContext(),
                            site);
                }
            }

            // The background deployment starts only on a non-master node that is not a file
            // server, has marketplace enabled and hosts static files locally. `init` does not wait
            // for the thread.
            if (!CMSDeployUtil.themeMaster(CMSDeployUtil.themeSection()) && !ConfigureLoader.INSTANCE.fileserver()
                    && CMSDeployUtil.marketplace() && localStatic()) {
                // start deploying into file system if enabled
                Thread t = new Thread(new CMSThreadInitiateProcess(this, data.getUuid()));
                t.start();
            }

            // publish all application when application release on storage engine
            if (storageEngine()) {
                // For each published application package the order is resources, then widgets,
                // then pages compiled from templates.
                SearchDTO opt = packageBO.query(PackageType.APPLICATION, StatusType.PUBLISHED);
                if (opt != null && opt.getTotal() > 0) {
                    for (CMSPackage pkg : (List<CMSPackage>) opt.getItems()) {
                        logger.debug("Resources deploying...");
                        publishedResource(data.getUuid(), pkg);
                        logger.debug("Application widgets are deploying...");
                        widgetDeploy(data.getUuid(), pkg);
                        logger.debug("Application pages are deploying...");
                        appcompile(data.getUuid(), pkg);
                    }
                }
            }
        }
    }

    /**
     *
     * @param obj the broadcast message
     */
    public void broadcast(Object obj) {
        // Messages are ignored when no theme section is configured or when this node is the
        // master.
        if (CMSDeployUtil.themeSection() == null || CMSDeployUtil.themeMaster(CMSDeployUtil.themeSection())) {
            return;
        }

        if (obj instanceof CMSSiteMessage) {
            CMSSiteMessage msgObj = (CMSSiteMessage) obj;
            // publish event, if it does not contain id, then skip
            if (StringUtils.hasLength(msgObj.getItemID())) {
                CMSSite site = cmsSiteBO.load(msgObj.getItemID());
                logger.info("CMSSiteMessage : {}", site);
                // A published message deploys the site and, on success, reloads script bundles and
                // sets the inject action. Otherwise all pages, widgets and resources are removed,
                // followed by the same reload.
                if (CMSDeployUtil.deployCMSSite(site, isCaller())) {
                    logger.info("Deploying..");
                    // deploy pages and widgets from template when published
                    if (msgObj.isPublished()) {
                        // a site was deploy
                        if (siteDeploy(((SiteBO) WebContext.INSTANCE.cache().getBean(SiteBO.class)).loadByContext(),
                                site, msgObj.getApplication())) {
                            // refresh resource
                            ScriptBundleManager.INSTANCE.reload();
                            // ping global page to reload all information again
                            WebContext.INSTANCE.cache().setInjectAction(true);
                        }
                    } else {
                        // destroy pages and widgets associated with this theme
                        unpublished(WebContext.INSTANCE.cache().getSiteID(), true, site);
                        // refresh resource
                        logger.debug("Reload resource");
                        ScriptBundleManager.INSTANCE.reload();
                        logger.debug("Inject action...");
                        WebContext.INSTANCE.cache().setInjectAction(true);
                    }
                } else if (msgObj.isPublished() && CMSDeployUtil.marketDeploy() && !ConfigureLoader.INSTANCE
                        .fileserver()) {
                    // publish static from remote, static resources must be deployed in local static
                    resourceBO.staticDeploy(WebContext.INSTANCE.cache().getSiteID(), site.getThemeName());
                }
            }
        } else if (obj instanceof CMSPluginMessage) {
            CMSPluginMessage msgObj = (CMSPluginMessage) obj;
            // when plugin message has no item id, then redeploy pages of all deployable sites
            if (!StringUtils.hasLength(msgObj.getItemID())) {
                SearchDTO opt = cmsSiteBO.queryTheme();
                if (opt != null && opt.getTotal() > 0) {
                    for (CMSSite site : (List<CMSSite>) opt.getItems()) {
                        if (CMSDeployUtil.deployCMSSite(site, isCaller())) {
                            pageDeployed(WebContext.INSTANCE.cache().getSiteID(), site.getUuid());
                        }
                    }
                    // refresh resource
                    ScriptBundleManager.INSTANCE.reload();
                    // ping global page to reload all information again
                    WebContext.INSTANCE.cache().setInjectAction(true);
                }
            }

        }
    }

    /**
     * Works like `pageDeployed`, but `siteName` is passed as the application and `generatorUUID`
     * as the site key. It returns {homeURI, loginURI} from pages whose service type is
     * `CMSHomePage` or `CMSEntryPage` (ignoring case). URIs keep their extension, an entry stays
     * "" when no such page exists, and the last matching page wins.
     */
    public String[] pagecompile(String siteName, String generatorUUID) {
        String homeURI = "";
        String loginURI = "";

        logger.debug("Pages are deploying...");
        Map<String, String[]> pages = query(null, siteName, generatorUUID, true);
        if (!CollectionUtils.isEmpty(pages)) {
            for (String pageId : pages.keySet()) {
                String[] page = pages.get(pageId);
                logger.debug("Value {} and {}", page[0], page[1]);
                CMSPage pageModel = pageBO.load(pageId);
                if (pageModel != null) {
                    logger.debug("Page {} is deploying : {}", pageModel.getPage(), pageModel.getCompiledHTML());
                    execute(null, pageId, siteName, page[0], page[1], pageModel.getCompiledHTML());
                    PageDTO pageDTO = PageManager.INSTANCE.cache(remoteCache()).getItem(pageId);
                    if (pageDTO != null) {
                        if ("CMSHomePage".equalsIgnoreCase(pageDTO.getServiceType())) {
                            homeURI = pageDTO.getPageURI();
                        } else if ("CMSEntryPage".equalsIgnoreCase(pageDTO.getServiceType())) {
                            loginURI = pageDTO.getPageURI();
                        }
                    }

                }

            }
        }
        logger.debug("Pages were deployed successfully!");
        return new String[]{homeURI, loginURI};
    }
}
