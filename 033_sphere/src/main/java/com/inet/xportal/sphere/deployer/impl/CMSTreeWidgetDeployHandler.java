/*
 * Collects, deploys and removes widget templates stored in theme packages. query maps each
 * template uuid to the package name, the resource name and a request marker, either for one
 * package or for all published themes. update swaps the marker for the template's stored content
 * before deployment. remove clears widget-page relations before the inherited removal runs.
 * Modification times come from the template, the versions map, the package or the file system, and
 * are pushed into the global cache version.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.bo.PageWidgetBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;

public class CMSTreeWidgetDeployHandler extends DefaultWidgetDeployHandler {

    @Inject
    private CMSPackageBO packageBO;
    @Inject
    private CMSTemplateBO templateBO;
    @Inject
    private PageWidgetBO relBO;

    /**
     * Lists the pages linked to a widget through the page-widget relation store.
     */
    protected List<String> relationship(String widget) {
        return relBO.pages(widget);
    }

    /**
     * Checks the versions map first, then the package's created time, then the module resource's
     * file system time. The result is copied into the global cache version when it differs.
     */
    public final long getModified(String name) {
        long modified = 0;
        if (!versions.containsKey(name)) {
            CMSPackage pkg = packageBO.loadByName(name);
            if (pkg != null) {
                modified = pkg.getCreatedTime();
            } else {
                modified = ConfigureLoader.INSTANCE.getFsHandler().getModified(getModuleResource(name));
            }
        } else {
            modified = versions.get(name);
        }
        if (WebContext.INSTANCE.cache().getVersion() != modified) {
            WebContext.INSTANCE.cache().setVersion(modified);
        }
        return modified;
    }

    /**
     * Prefers the template's own modified time and falls back to the package-level time of plugin
     * when the uuid loads no template.
     */
    public long getModified(String name, String plugin, String uuid) {
        CMSTemplate page = templateBO.load(uuid);
        return (page != null ? page.getModified() : getModified(plugin));
    }

    public boolean remoteCache() {
        return ConfigureLoader.INSTANCE.remoteTheme();
    }

    /**
     * Always true in storage engine mode. Otherwise the file system must report the package
     * deployed under this handler's name with its created time.
     */
    protected boolean deployEnabled(CMSPackage pkg) {
        return (storageEngine() || (pkg != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), pkg.getName(), "", pkg.getCreatedTime())));
    }

    /**
     * With a plugin, only that package's widget templates are listed. Without one, every published
     * theme is scanned. Failing deployEnabled drops a package only when deploying, so removal
     * still lists its widgets.
     */
    public Map<String, String[]> query(ServletContext cntx, String siteID, String plugin, boolean deploy) {
        logger.debug("Query widgets from database..");
        Map<String, String[]> data = new HashMap<>();
        if (StringUtils.hasLength(plugin)) {
            // The package is looked up by uuid through load, unlike the name-based lookups in
            // getModified.
            CMSPackage pkg = packageBO.load(plugin);
            logger.debug("Load package {} data : {}", plugin, pkg);
            if (pkg == null || (deploy && !deployEnabled(pkg))) {
                return data;
            }
            SearchDTO pages = templateBO.queryByTheme(pkg.getName(), "widget");
            if (pages != null && pages.getTotal() > 0) {
                logger.debug("Widgets found : {}", pages.getTotal());
                for (CMSTemplate page : (List<CMSTemplate>) pages.getItems()) {
                    data.put(page.getUuid(), new String[]{pkg.getName(), ZipModule.getResourceName(pkg.getName(), page.getName()), "INETCLOUD-REQUESTED"});
                }
            }
        } else {
            SearchDTO packages = packageBO.query(PackageType.THEME, StatusType.PUBLISHED);
            if (packages != null && packages.getTotal() > 0) {
                logger.debug("Add more from default resource module..");
                for (CMSPackage pkg : (List<CMSPackage>) packages.getItems()) {
                    if (deploy && !deployEnabled(pkg)) {
                        continue;
                    }
                    SearchDTO pages = templateBO.queryByTheme(pkg.getName(), "widget");
                    if (pages != null && pages.getTotal() > 0) {
                        for (CMSTemplate page : (List<CMSTemplate>) pages.getItems()) {
                            // Because this is a HashMap put, a template uuid found under two
                            // themes keeps the entry of the last theme scanned.
                            data.put(page.getUuid(), new String[]{pkg.getName(), ZipModule.getResourceName(pkg.getName(), page.getName()), "INETCLOUD-REQUESTED"});
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns the cleaned uuid and the content to deploy for one widget.
     */
    protected String[] update(ServletContext cntx, String uuid, String siteID, String plugin, String name, String iamge) {
        // A uuid that begins with a bracket loses its first three characters, so "[w]1234" becomes
        // "1234".
        if (StringUtils.hasLength(uuid) && uuid.startsWith("[")) {
            uuid = uuid.substring(3);
        }
        // The marker is replaced only when the template loads; if it is missing, the marker itself
        // is returned as the content.
        if ("INETCLOUD-REQUESTED".equals(iamge) && StringUtils.hasLength(uuid)) {
            CMSTemplate page = templateBO.load(uuid);
            if (page != null) {
                iamge = page.getContent();
            }
        }
        logger.debug("Deploy widget {} with content: {}", name, iamge);
        return new String[]{uuid, iamge};
    }

    /**
     * Widget-page relations are deleted before the inherited removal runs.
     */
    @Override
    protected void remove(String siteID, String uuid, String plugin, String name) {
        //delete from widget relation
        relBO.removeByWidget(uuid);
        super.remove(siteID, uuid, plugin, name);
    }
}
