/*
 * Publishes and unpublishes CMS sites built on a theme, and deploys plugin, application and theme
 * content for every site at startup. Publishing a CMSSite registers an ApplicationDTO named after
 * the site. It then deploys the theme package's widgets through CMSThemeWidgetDeployHandler. Next
 * it deploys each CMSPage's compiled HTML through the inherited execute, and writes the home and
 * entry page URIs it found back to the site record. Unpublishing takes the same steps in reverse:
 * widgets, then pages, then the publish marker, then the application. init loops over every stored
 * site. For each one it deploys published plugin packages, then published application packages,
 * then theme resources and published themes.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.cache.ApplicationManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletContext;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CMSThemeDeployHandler")
public class CMSThemeDeployHandler extends DefaultPageDeployHandler implements BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory.getLogger(CMSThemeDeployHandler.class);

    @Inject
    private CMSSiteBO cmsSiteBO;

    @Inject
    private CMSPageBO pageBO;

    @Inject
    private SiteBO siteBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSPluginDeployHandler pluginBO;

    @Inject
    private CMSThemeWidgetDeployHandler themeWidget;

    @Inject
    private RedirectMapBO redirectBO;

    /**
     * Inherit mode is decided entirely by CMSSiteBO for the given site id.
     */
    protected int inheritMode(String siteId) {
        return cmsSiteBO.inheritMode(siteId);
    }

    @Override
    protected void redirectMapUpdate(final PageDTO pageModel, final Map<String, Boolean> redirectMap) {
        // Runs the default handling first, then stores one RedirectMapModel for each key, mapping
        // that old path to the page's current URI. The Boolean values in the map are not read.
        super.redirectMapUpdate(pageModel, redirectMap);
        for (final String redirectURI : redirectMap.keySet()) {
            final RedirectMapModel model = new RedirectMapModel();
            model.setSite(pageModel.getSite());
            model.setFrompath(redirectURI);
            model.setTopath(pageModel.getUri());
            redirectBO.add(model);
        }
    }

    /**
     * Unlike the widget handlers, returns an empty map rather than null when the site is not
     * cached or the CMSSite cannot be loaded. Each entry maps a page uuid to the theme name, the
     * resource name and the marker.
     */
    public Map<String, String[]> query(ServletContext context, String siteId, String generatorUUID, boolean refresh) {
        logger.debug("Query plugin from database..");
        SiteDTO site = (SiteDTO) SiteManager.INSTANCE.cache().getItem(siteId);
        if (site == null) {
            return new HashMap<>();
        }
        CMSSite siteModel = cmsSiteBO.load(generatorUUID);
        if (siteModel == null) {
            return new HashMap<>();
        }
        Map<String, String[]> resources = new HashMap<>();
        SearchDTO pageDTO = pageBO.query(generatorUUID, false);
        if (pageDTO != null) {
            int total = pageDTO.getTotal();
            if (total > 0) {
                logger.debug("Add more from default resource module..");
                for (CMSPage model : ((List<CMSPage>) pageDTO.getItems())) {
                    resources.put(model.getUuid(), new String[]{siteModel.getThemeName(), ZipModule.getResourceName(siteModel.getThemeName(), model.getPage()), "INETCLOUD-REQUESTED"});
                }
            }
        }
        return resources;
    }

    public String[] pagecompile(String siteName, String generatorUUID) {
        // Both URIs start as empty strings, so a site with no home or entry page returns {"", ""}.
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
                    // Deploys the stored compiled HTML directly, not the marker, so no content
                    // lookup is needed later.
                    execute(null, pageId, siteName, page[0], page[1], pageModel.getCompiledHTML());
                    // The page is read back from the PageManager cache after execute to learn its
                    // service type and URI. If several pages share a type, the last one in HashMap
                    // iteration order wins.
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

    public void appcompile(String siteName, CMSPackage siteModel) {
        // CMSTemplateBO is fetched from the WebContext bean cache on each call instead of being
        // injected.
        CMSTemplateBO templateBO = WebContext.INSTANCE.cache().getBean(CMSTemplateBO.class);

        SearchDTO pageDTO = templateBO.pageOfTheme(siteModel.getName());
        if (pageDTO != null) {
            int total = pageDTO.getTotal();
            if (total > 0) {
                logger.debug("Pages are deploying...");
                for (CMSTemplate model : ((List<CMSTemplate>) pageDTO.getItems())) {
                    // Each template of the application package is deployed with its raw content,
                    // keyed by the template uuid.
                    execute(null, model.getUuid(), siteName, siteModel.getName(), ZipModule.getResourceName(siteModel.getName(), model.getName()), model.getContent());
                }
                logger.debug("Pages were deployed successfully!");
            }
        }
    }

    public void published(String siteName, String generatorUUID) {
        // A missing site yields null, which the overload below ignores.
        CMSSite site = cmsSiteBO.load(generatorUUID);
        published(siteName, site);
    }

    public void published(String siteName, CMSSite site) {
        if (site != null) {
            ApplicationDTO app = new ApplicationDTO();
            app.setName(site.getName());
            app.setModule(site.getThemeName());
            app.setPrefixUri(site.getThemeName());
            app.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
            // The application is registered before any widgets or pages are deployed. unpublished
            // removes it last, by site name.
            ApplicationManager.INSTANCE.setApplication(app);

            //deploy theme
            CMSPackage cmsp = packageBO.loadByName(site.getThemeName());
            // Resolves to the CMSPackage overload; if no package has the theme name, cmsp is null
            // and no widgets are deployed.
            published(siteName, cmsp);

            //deploy pages
            logger.debug("Pages are deploying...");
            String[] indexPages = pagecompile(siteName, site.getUuid());
            if (indexPages != null && indexPages.length > 0) {
                boolean update = false;
                // The site is saved only if at least one URI is non-empty. For example, {"/home",
                // ""} sets only the index and still triggers one update.
                if (indexPages.length > 0 && StringUtils.hasLength(indexPages[0])) {
                    update = true;
                    site.setIndex(indexPages[0]);
                }
                if (indexPages.length > 1 && StringUtils.hasLength(indexPages[1])) {
                    update = true;
                    site.setEntryIndex(indexPages[1]);
                }
                if (update) {
                    cmsSiteBO.update(site.getUuid(), site);
                }
            }

            // Records the theme name, as both key and value, in the published-sites cache;
            // unpublished removes the same key.
            SitePublishManager.INSTANCE.sites().setItem(site.getThemeName(), site.getThemeName());
            logger.debug("Pages were deployed successfully!");
        }
    }

    public void published(String siteName, CMSPackage siteModel) {
        if (siteModel != null) {
            //deploy templates
            logger.debug("Widgets are deploying...");
            Map<String, String[]> widgetModel = themeWidget.query(null, siteName, siteModel.getUuid(), true);
            if (!CollectionUtils.isEmpty(widgetModel)) {
                for (String pageId : widgetModel.keySet()) {
                    String[] page = widgetModel.get(pageId);
                    // The third element is the marker, so CMSThemeWidgetDeployHandler.update
                    // replaces it with the stored template content.
                    themeWidget.execute(null, pageId, siteName, page[0], page[1], page[2]);
                }
            }
            logger.debug("Widgets were deployed successfully!");
        }
    }

    public void unpublished(String siteName, String generatorUUID) {
        CMSSite site = cmsSiteBO.load(generatorUUID);
        if (site != null) {
            CMSPackage cmsp = packageBO.loadByName(site.getThemeName());
            if (cmsp != null) {
                logger.debug("Widgets are removing...");
                Map<String, String[]> widgetModel = themeWidget.query(null, siteName, cmsp.getUuid(), true);
                if (!CollectionUtils.isEmpty(widgetModel)) {
                    for (String pageId : widgetModel.keySet()) {
                        // The three-argument execute is the removal path, called with the site
                        // name and widget uuid.
                        themeWidget.execute(null, siteName, pageId);
                    }
                }
                logger.debug("Widgets were removed successfully!");
            }
            logger.debug("Pages are removing...");
            // Page ids come from the same query used for publishing, so pages removed are the
            // site's current CMSPage records.
            Map<String, String[]> pages = query(null, siteName, generatorUUID, false);
            if (!CollectionUtils.isEmpty(pages)) {
                for (String pageId : pages.keySet()) {
                    execute(null, siteName, pageId);
                }
            }
            SitePublishManager.INSTANCE.sites().removeItem(site.getThemeName());
            logger.debug("Pages were removed successfully!");
            ApplicationManager.INSTANCE.removeApplication(site.getName());
        }
    }

    public void init() {
        // Does nothing unless at least one site exists; every later phase repeats its work for
        // each site.
        SearchDTO sitesDTO = siteBO.query();
        if (sitesDTO != null) {
            int total = sitesDTO.getTotal();
            if (total > 0) {
                SearchDTO packageDTO = packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
                if (packageDTO != null) {
                    int total_package = packageDTO.getTotal();
                    if (total_package > 0) {
                        for (SiteDataModel model : (List<SiteDataModel>) sitesDTO.getItems()) {
                            for (CMSPackage model1 : ((List<CMSPackage>) packageDTO.getItems())) {
                                logger.debug("deploy {} plugins.", model1.getName());
                                // Every published plugin package is deployed to every site, so the
                                // number of calls is sites times packages.
                                pluginBO.published(model.getUuid(), model1.getUuid());
                            }
                        }
                    }
                }

                packageDTO = packageBO.query(PackageType.APPLICATION, StatusType.PUBLISHED);
                if (packageDTO != null) {
                    int total_package = packageDTO.getTotal();
                    if (total_package > 0) {
                        for (CMSPackage model1 : ((List<CMSPackage>) packageDTO.getItems())) {
                            logger.debug("Deploy {} application.", model1.getName());
                            for (SiteDataModel model : (List<SiteDataModel>) sitesDTO.getItems()) {
                                logger.debug("Resources deploying...");
                                // For each application package and site, the order is resources,
                                // then widgets through published(CMSPackage), then template pages
                                // through appcompile.
                                pluginBO.publishedResource(model.getUuid(), model1.getUuid());
                                logger.debug("Application widgets are deploying...");
                                published(model.getUuid(), model1);
                                logger.debug("Application pages are deploying...");
                                appcompile(model.getUuid(), model1);
                            }
                        }
                    }
                }

                SearchDTO themesDTO = cmsSiteBO.query();
                if (themesDTO != null) {
                    int total_theme = themesDTO.getTotal();
                    if (total_theme > 0) {
                        // themes keeps one theme's resources from being deployed twice when
                        // several CMSSites share it. A theme name whose package is not found is
                        // not added, so it is looked up again for the next site that uses it.
                        List<String> themes = new ArrayList<>();
                        for (CMSSite site : ((List<CMSSite>) themesDTO.getItems())) {
                            if (!themes.contains(site.getThemeName())) {
                                CMSPackage cmsp = packageBO.loadByName(site.getThemeName());
                                if (cmsp != null) {
                                    themes.add(site.getThemeName());
                                    //deploy theme resources
                                    logger.debug("Deploy resource of {} theme", site.getThemeName());
                                    for (SiteDataModel model : (List<SiteDataModel>) sitesDTO.getItems()) {
                                        pluginBO.publishedResource(model.getUuid(), cmsp.getUuid());
                                    }
                                }

                            }
                        }
                        for (CMSSite model : ((List<CMSSite>) themesDTO.getItems())) {
                            // Only sites whose status matches PUBLISHED, ignoring case, are
                            // deployed, and each is deployed once per stored site.
                            if (StatusType.PUBLISHED.name().equalsIgnoreCase(model.getStatus())) {
                                //deploy theme and pages if module exists.
                                for (SiteDataModel siteModel : (List<SiteDataModel>) sitesDTO.getItems()) {
                                    published(siteModel.getUuid(), model);
                                    // For a default-index site, HomeDefault is called once per
                                    // stored site, with the same index each time.
                                    if (model.isIndexDefault()) {
                                        PairValueBO valueBO = WebContext.INSTANCE.cache().getBean(PairValueBO.class);
                                        valueBO.HomeDefault(model.getIndex());
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

}
