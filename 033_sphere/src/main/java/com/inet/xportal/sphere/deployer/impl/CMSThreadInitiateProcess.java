/*
 * Performs startup deployment for a site as a background runnable: plugins first, then the
 * resources of published themes, then every published site. Beans are fetched from the web context
 * cache at run time rather than injected. The theme handler passed to the constructor supplies
 * package loading and publication. Nothing runs when the theme configuration section is absent.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.context.WebContext;

import java.util.List;

import org.apache.shiro.config.Ini.Section;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSThreadInitiateProcess implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(CMSThreadInitiateProcess.class);

    private final CMSThemeDeployHandler handler;
    private final String siteID;

    public CMSThreadInitiateProcess(CMSThemeDeployHandler handler, String siteID) {
        this.handler = handler;
        this.siteID = siteID;
    }

    @Override
    public void run() {
        Section theme = CMSDeployUtil.themeSection();
        if (theme != null) {

            logger.info("Themes and plugins are deplying...");

            CMSSiteBO siteBO = WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);
            CMSPluginDeployHandler sphereDeployHa = WebContext.INSTANCE.cache().getBean(CMSPluginDeployHandler.class);

            // plugin deployer handler
            sphereDeployHa.pluginDeploy(siteID);

            // theme resource deployer handler 
            List<String> themes = siteBO.publishedTheme();
            if (!CollectionUtils.isEmpty(themes)) {
                for (String name : themes) {
                    // A theme's resources are published whenever the storage engine is in use, and
                    // otherwise only when the handler reports them already deployed. Themes whose
                    // package fails to load are skipped.
                    if ((handler.storageEngine() || handler.resourceDeployed(name))) {
                        CMSPackage cmsp = handler.loadPkgByName(name);
                        if (cmsp != null) {
                            logger.debug("Deploy resource of {} theme", name);
                            handler.publishedResource(siteID, cmsp);
                        }
                    }
                }
            }

            // site deployer handler
            SearchDTO data = siteBO.query();
            // A null result or a zero total skips site deployment entirely.
            if (data != null && data.getTotal() > 0) {
                for (CMSSite site : (List<CMSSite>) data.getItems()) {
                    // Status is compared case-insensitively with the PUBLISHED name, so sites with
                    // any other status are left alone.
                    if (StatusType.PUBLISHED.name().equalsIgnoreCase(site.getStatus())) {
                        handler.published(siteID, site);
                        // The default homepage is set for a site marked as index default, or for
                        // every published site when marketplace mode is on.
                        if (site.isIndexDefault() || CMSDeployUtil.marketplace()) {
                            siteBO.homepageDefault(CMSDeployUtil.application(), WebContext.INSTANCE.cache().getWebContext(), site);
                        }
                    }
                }
            }

            logger.info("Themes and plugins are deployed...");
        }
    }

}
