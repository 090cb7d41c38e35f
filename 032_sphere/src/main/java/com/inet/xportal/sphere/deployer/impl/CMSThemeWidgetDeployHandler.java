/*
 * Builds the set of theme widgets to deploy for a site and resolves their content at deploy time,
 * reading theme templates through CMSTemplateBO. query maps template uuids to the package name, a
 * resource name trimmed of its package prefix, and the marker "INETCLOUD-REQUESTED". update later
 * replaces that marker with the template's stored content. Given a package id, query lists that
 * package's widget templates. Otherwise it gathers the widget templates of every published theme
 * package.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSTemplate;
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

public class CMSThemeWidgetDeployHandler extends DefaultWidgetDeployHandler {

    private static final Logger logger = LoggerFactory.getLogger(CMSThemeWidgetDeployHandler.class);

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSTemplateBO templateBO;

    /**
     * Returns null when the site is not in the SiteManager cache. The context and refresh
     * arguments are not read.
     */
    public Map<String, String[]> query(ServletContext context, String siteId, final String packageId, boolean refresh) {
        SearchDTO userDTO;
        logger.debug("Query widgets from database..");
        SiteDTO site = (SiteDTO) SiteManager.INSTANCE.cache().getItem(siteId);
        if (site == null) {
            return null;
        }
        Map<String, String[]> resources = new HashMap<>();

        // A null or empty packageId both lead to the scan of all published theme packages.
        if (StringUtils.hasLength(packageId)) {
            CMSPackage item = packageBO.load(packageId);
            logger.debug("Load package {} data : {}", packageId, item);
            if (item != null) {
                userDTO = templateBO.queryByTheme(item.getName(), "widget");
                if (userDTO != null) {
                    int total = userDTO.getTotal();
                    if (total > 0) {
                        logger.debug("Widgets found : {}", total);
                        for (CMSTemplate it : ((List<CMSTemplate>) userDTO.getItems())) {
                            // Duplicate template uuids overwrite earlier entries in the map.
                            resources.put(it.getUuid(), new String[]{item.getName(), getResourceName(item.getName(), it.getName()), "INETCLOUD-REQUESTED"});
                        }
                    }
                }
            }
        } else {
            // Only THEME packages with PUBLISHED status are searched, each with its own
            // queryByTheme call.
            userDTO = packageBO.query(PackageType.THEME, StatusType.PUBLISHED);
            if (userDTO != null) {
                int total = userDTO.getTotal();
                if (total > 0) {
                    logger.debug("Add more from default resource module..");
                    for (CMSPackage it : ((List<CMSPackage>) userDTO.getItems())) {
                        SearchDTO widgetDTO = templateBO.queryByTheme(it.getName(), "widget");
                        if (widgetDTO != null && widgetDTO.getTotal() > 0) {
                            for (CMSTemplate itw : ((List<CMSTemplate>) widgetDTO.getItems())) {
                                resources.put(itw.getUuid(), new String[]{it.getName(), getResourceName(it.getName(), itw.getName()), "INETCLOUD-REQUESTED"});
                            }
                        }

                    }
                }
            }
        }
        return resources;
    }

    protected String[] update(ServletContext context, String id, String siteId, String packageId, String name, String content) {

        // Removes a leading "[0]" or "[1]" from the id, so "[0]t1" is looked up as "t1".
        if (null != id && StringUtils.hasLength(id) && (id.startsWith("[0]") || id.startsWith("[1]"))) {
            id = id.substring(3);
        }
        // Content is swapped only when it equals the marker exactly; an unknown template id leaves
        // the marker as the content.
        if (null != id && "INETCLOUD-REQUESTED".equals(content) && StringUtils.hasLength(id)) {
            //resource picked from default resource
            final CMSTemplate cmsp = templateBO.load(id);
            if (cmsp != null) {
                content = cmsp.getContent();
            }
        }
        // Logs the full resolved content at debug level.
        logger.debug("Deploy widget {} with content: {}", name, content);
        // Both branches return {id, content}, so a null or empty id is returned unchanged.
        if (null != id && StringUtils.hasLength(id)) {
            return new String[]{id, content};
        }
        return new String[]{id, content};
    }

    /**
     * Strips the package folder from a resource path and keeps the leading slash. With package
     * "blue", "/blue/x.html" becomes "/x.html" through substring(5), and "blue/x.html" becomes
     * "/x.html" through substring(4). Any other path is returned unchanged. resourceName must not
     * be null.
     */
    private String getResourceName(String packageName, String resourceName) {
        if (resourceName.startsWith("/" + packageName + "/")) {
            resourceName = resourceName.substring(packageName.length() + 1);
        } else if (resourceName.startsWith(packageName + "/")) {
            resourceName = resourceName.substring(packageName.length());
        }
        return resourceName;
    }

}
