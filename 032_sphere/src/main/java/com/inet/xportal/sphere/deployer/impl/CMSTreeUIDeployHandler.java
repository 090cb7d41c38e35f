/*
 * Deploys a CMS application package into a site in three stages and always in the same order:
 * widgets go through the injected theme-widget handler, pages go through this class's inherited
 * execute, and resources go through the plugin handler. Unpublishing walks the same three stages
 * with the removal overloads. The query method turns a package's templates into a map from
 * template uuid to a triple of names, and pagecompile reloads each template from that map to get
 * its content. At startup, init publishes every published application package into every site that
 * siteBO returns.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletContext;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CMSTreeUIDeployHandler")
public class CMSTreeUIDeployHandler extends DefaultPageDeployHandler implements BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory.getLogger(CMSTreeUIDeployHandler.class);

    @Inject
    private SiteBO siteBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSTemplateBO pageBO;

    @Inject
    private CMSPluginDeployHandler pluginBO;

    @Inject
    private CMSThemeWidgetDeployHandler themeWidget;

    /**
     * Returns an empty map when the site is not in the SiteManager cache or the package cannot be
     * loaded, so callers skip the stage. Otherwise each template that the template store finds for
     * the package's name and type becomes an entry keyed by its uuid, with the value {package
     * name, template name, "INETCLOUD-REQUESTED"}. For example, two templates give two entries
     * that share the same first element.
     */
    public Map<String, String[]> query(ServletContext context, String siteID, String appID, boolean status) {
        logger.debug("Query plugin from database..");
        SiteDTO site = (SiteDTO) SiteManager.INSTANCE.cache().getItem(siteID);
        if (site == null) {
            return new HashMap<>();
        }
        CMSPackage cmsp = packageBO.loadApplication(appID);
        if (cmsp == null) {
            return new HashMap<>();
        }
        Map<String, String[]> requirements = new HashMap<>();

        SearchDTO srDTO = pageBO.queryByTheme(cmsp.getName(), cmsp.getType());
        if (srDTO != null && srDTO.getTotal() > 0) {
            logger.debug("Add more from default resource module..");
            // The double cast treats the search items as templates without checking each element,
            // so an item of another type would fail with ClassCastException inside the loop.
            for (CMSTemplate page : (List<CMSTemplate>) (List) srDTO.getItems()) {
                requirements.put(page.getUuid(), new String[] { cmsp.getName(), page.getName(), "INETCLOUD-REQUESTED" });
            }
        }
        return requirements;
    }

    public void pagecompile(String siteID, String appID) {
        logger.debug("Pages are deploying...");

        // The map carries only names, so each template is loaded again by uuid below to get its
        // content, and a uuid that no longer loads is skipped without notice.
        Map<String, String[]> requirements = query(null, siteID, appID, true);

        if (!CollectionUtils.isEmpty(requirements)) {
            for (String reqName : requirements.keySet()) {
                String[] value = requirements.get(reqName);
                CMSTemplate page = (CMSTemplate) pageBO.load(reqName);
                if (page != null) {
                    // value[0] is the package name and value[1] the template name, in the order
                    // query placed them.
                    execute(null, reqName, siteID, value[0], value[1], page.getContent());
                }
            }
        }
        logger.debug("Pages were deployed successfully!");
    }

    public void published(String siteID, String appID) {
        published(siteID, packageBO.loadApplication(appID));
    }

    /**
     * A null package, for example when loadApplication finds nothing for an id, makes this call do
     * nothing.
     */
    public void published(String siteID, CMSPackage cmsp) {
        if (cmsp != null) {
            logger.debug("Widgets are deploying...");

            // Widgets are deployed before pages and resources, and the three strings in each value
            // of themeWidget's map are passed straight to its six-argument execute.
            Map<String, String[]> requirements = themeWidget.query(null, siteID, cmsp.getUuid(), true);
            if (!CollectionUtils.isEmpty(requirements)) {
                for (String reqName : requirements.keySet()) {
                    String[] value = requirements.get(reqName);
                    themeWidget.execute(null, reqName, siteID, value[0], value[1], value[2]);
                }
            }
            logger.debug("Widgets were deployed successfully!");

            logger.debug("Pages are deploying...");
            // Pages are deployed by the package uuid, which query resolves back to the package
            // through loadApplication.
            pagecompile(siteID, cmsp.getUuid());
            logger.debug("Pages were deployed successfully!");

            logger.debug("Resource are deploying...");
            pluginBO.publishedResource(siteID, cmsp.getUuid());
            logger.debug("Resource were deployed successfully!");
        }

    }

    public void unpublished(String siteID, String appID) {
        unpublished(siteID, packageBO.loadApplication(appID));
    }

    public void unpublished(String siteID, CMSPackage cmsp) {
        if (cmsp != null) {
            logger.debug("Widgets are removing...");

            // Removal reuses the deploy queries, so it removes the same widgets and pages that
            // publishing would find, and the three-argument execute overloads need only the map
            // keys.
            Map<String, String[]> requirements = themeWidget.query(null, siteID, cmsp.getUuid(), true);
            if (!CollectionUtils.isEmpty(requirements)) {
                for (String reqName : requirements.keySet()) {
                    themeWidget.execute(null, siteID, reqName);
                }
            }
            logger.debug("Widgets were removed successfully!");

            logger.debug("Pages are removing...");

            Map<String, String[]> pages = query(null, siteID, cmsp.getUuid(), false);

            if (!CollectionUtils.isEmpty(pages)) {
                for (String reqName : pages.keySet()) {
                    execute(null, siteID, reqName);
                }
            }
            logger.debug("Pages were removed successfully!");

            logger.debug("Resource are undeploying...");
            pluginBO.unpublishedResource(siteID, cmsp.getUuid());
            logger.debug("Resource were undeployed successfully!");
        }

    }

    /**
     * Runs when the bean is initiated. With no sites or no published application packages nothing
     * is deployed; otherwise published runs once per site and package pair, so 3 sites and 2
     * packages give 6 full widget, page and resource passes.
     */
    @Override
    public void init() {
        SearchDTO sites = siteBO.query();
        if (sites != null && sites.getTotal() > 0) {
            SearchDTO apps = packageBO.query(PackageType.APPLICATION, StatusType.PUBLISHED);
            if (apps != null && apps.getTotal() > 0) {
                for (SiteDataModel site : ((List<SiteDataModel>) (List) sites.getItems())) {
                    for (CMSPackage cmsp : ((List<CMSPackage>) (List) apps.getItems())) {
                        logger.debug("deploy {} aplication.", cmsp.getName());
                        published(site.getUuid(), cmsp);
                    }
                }
            }
        }
    }

}
