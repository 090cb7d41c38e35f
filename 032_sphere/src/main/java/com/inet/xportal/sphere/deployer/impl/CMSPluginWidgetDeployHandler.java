/*
 * Builds the set of plugin widgets to deploy for a site and resolves each widget's real content at
 * deploy time. query returns a map keyed by plugin uuid. Each value holds the package name, a
 * resource name from ZipModule and the marker "INETCLOUD-REQUESTED" in place of content. update
 * later sees that marker and swaps in the content stored for the plugin. With a package id, only
 * that package's widgets are listed. Without one, the widgets of every published plugin package
 * are gathered.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSPluginWidgetDeployHandler extends DefaultWidgetDeployHandler {

    private static final Logger logger = LoggerFactory.getLogger(CMSPluginWidgetDeployHandler.class);

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSPluginBO pluginBO;

    /**
     * Returns null, not an empty map, when the site is not in the SiteManager cache. The context
     * and refresh arguments are not read here.
     */
    public Map<String, String[]> query(ServletContext context, String siteId, String packageId, boolean refresh) {
        SearchDTO userDTO;
        logger.debug("Query plugin from database..");
        SiteDTO site = (SiteDTO) SiteManager.INSTANCE.cache().getItem(siteId);
        if (site == null) {
            return null;
        }
        Map<String, String[]> resources = new HashMap<>();

        // hasLength treats both null and "" as no package, so either falls through to the scan of
        // all published plugin packages.
        if (StringUtils.hasLength(packageId)) {
            CMSPackage item = packageBO.load(packageId);
            if (item != null) {
                userDTO = pluginBO.queryByPlugin(item.getName(), "widget");
                if (userDTO != null) {
                    int total = userDTO.getTotal();
                    if (total > 0) {
                        for (CMSPlugin it : ((List<CMSPlugin>) userDTO.getItems())) {
                            // Keys are plugin uuids, so a uuid that shows up twice keeps only the
                            // last array put for it.
                            resources.put(it.getUuid(), new String[]{item.getName(), ZipModule.getResourceName(item.getName(), it.getName()), "INETCLOUD-REQUESTED"});
                        }

                    }
                }
            }
        } else {
            userDTO = packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
            if (userDTO != null) {
                int total = userDTO.getTotal();
                if (total > 0) {
                    logger.debug("Add more from default resource module..");
                    // Runs one queryByPlugin call per published package; packages with no widgets
                    // add nothing.
                    for (CMSPackage it : ((List<CMSPackage>) userDTO.getItems())) {
                        SearchDTO widgetDTO = pluginBO.queryByPlugin(it.getName(), "widget");
                        if (widgetDTO != null && widgetDTO.getTotal() > 0) {
                            for (CMSPlugin itw : ((List<CMSPlugin>) widgetDTO.getItems())) {
                                resources.put(itw.getUuid(), new String[]{it.getName(), ZipModule.getResourceName(it.getName(), itw.getName()), "INETCLOUD-REQUESTED"});
                            }
                        }

                    }
                }
            }
        }
        return resources;
    }

    protected String[] update(ServletContext context, String id, String siteId, String packageId, String name, String content) {
        // Drops a three-character "[0]" or "[1]" prefix, for example "[1]abc" becomes "abc",
        // before the id is used for lookup.
        if (null != id && StringUtils.hasLength(id) && (id.startsWith("[0]") || id.startsWith("[1]"))) {
            id = id.substring(3);
        }
        // Content is only replaced when it is exactly the marker set by query. If the plugin
        // cannot be loaded, the marker itself stays as the content.
        if (null != id && "INETCLOUD-REQUESTED".equals(content) && StringUtils.hasLength(id)) {
            //resource picked from default resource
            final CMSPlugin cmsp = pluginBO.load(id);
            if (cmsp != null) {
                content = cmsp.getContent();
            }
        }
        // Both branches return the same {id, content} pair, so a null or empty id is passed back
        // unchanged.
        if (null != id && StringUtils.hasLength(id)) {
            return new String[]{id, content};
        }
        return new String[]{id, content};
    }

}
