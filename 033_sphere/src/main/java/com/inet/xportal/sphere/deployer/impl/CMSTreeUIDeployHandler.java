/*
 * Compiles and removes the page templates, tree widgets and plugin resources of an application
 * package for a site. It also publishes every eligible published application when the bean is
 * initiated. Publication runs widgets through CMSTreeWidgetDeployHandler, pages through this
 * handler's own query and the inherited execute, and then resources through
 * CMSPluginDeployHandler; removal follows the same order. A package is eligible in storage engine
 * mode or when a file system check matches its created time. Modification times feed the global
 * cache version.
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
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletContext;

import org.apache.shiro.util.CollectionUtils;

@Named("CMSTreeUIDeployHandler")
public class CMSTreeUIDeployHandler extends DefaultPageDeployHandler implements BeanInitiateInvoke {

    @Inject
    private CMSPackageBO packageBO;
    @Inject
    private CMSTemplateBO pageBO;
    @Inject
    private CMSPluginDeployHandler pluginBO;
    @Inject
    private CMSTreeWidgetDeployHandler treeWidget;

    /**
     * Takes the version from the versions map when present. Otherwise it uses the package's
     * created time, and failing that, the file system time of the module resource. The result
     * becomes the global cache version whenever it differs from it.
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
            modified = (Long) versions.get(name);
        }
        if (WebContext.INSTANCE.cache().getVersion() != modified) {
            WebContext.INSTANCE.cache().setVersion(modified);
        }
        return modified;
    }

    public boolean remoteCache() {
        return ConfigureLoader.INSTANCE.remoteTheme();
    }

    /**
     * Always true in storage engine mode. Otherwise it needs a non-null package that the file
     * system reports as deployed under this handler's name, the package name, an empty path and
     * the package's created time.
     */
    protected boolean deployEnabled(CMSPackage pkg) {
        return (storageEngine() || (pkg != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), pkg.getName(), "", pkg.getCreatedTime())));
    }

    /**
     * Returns an empty map when no application matches plugin. Each page template matching the
     * package's name and type maps its uuid to the package name, the page name and a request
     * marker.
     */
    @Override
    public Map<String, String[]> query(ServletContext cntx, String siteID, String plugin, boolean deploy) {
        logger.debug("Query plugin from database..");
        CMSPackage pkg = packageBO.loadApplication(plugin);
        if (pkg == null) {
            return new HashMap<>();
        }
        Map<String, String[]> data = new HashMap<>();
        SearchDTO pages = pageBO.queryByTheme(pkg.getName(), pkg.getType());
        if (pages != null && pages.getTotal() > 0) {
            logger.debug("Add more from default resource module..");
            for (CMSTemplate page : (List<CMSTemplate>) (List) pages.getItems()) {
                data.put(page.getUuid(), new String[]{pkg.getName(), page.getName(), "INETCLOUD-REQUESTED"});
            }
        }
        return data;
    }

    /**
     * The template's stored content is passed in place of the marker from the query result.
     * Templates that no longer load are skipped.
     */
    public void pagecompile(String siteID, String plugin) {
        logger.debug("Pages are deploying...");
        Map<String, String[]> pages = query(null, siteID, plugin, true);
        if (!CollectionUtils.isEmpty(pages)) {
            for (String _key : pages.keySet()) {
                String[] data = pages.get(_key);
                CMSTemplate page = (CMSTemplate) pageBO.load(_key);
                if (page != null) {
                    execute(null, _key, siteID, data[0], data[1], page.getContent());
                }
            }
        }
        logger.debug("Pages were deployed successfully!");
    }

    /**
     * A uuid with no matching application resolves to null, so nothing is deployed.
     */
    public void published(String siteID, String uuid) {
        published(siteID, packageBO.loadApplication(uuid));
    }

    /**
     * Widgets are deployed first, then pages are compiled, then plugin resources are published.
     */
    public void published(String siteID, CMSPackage plugin) {
        if (plugin != null) {
            logger.debug("Widgets are deploying...");
            Map<String, String[]> _get = treeWidget.query(null, siteID, plugin.getUuid(), true);
            if (!CollectionUtils.isEmpty(_get)) {
                for (String _key : _get.keySet()) {
                    String[] data = _get.get(_key);
                    treeWidget.execute(null, _key, siteID, data[0], data[1], data[2]);
                }
            }
            logger.debug("Widgets were deployed successfully!");

            logger.debug("Pages are deploying...");
            pagecompile(siteID, plugin.getUuid());
            logger.debug("Pages were deployed successfully!");

            logger.debug("Resource are deploying...");
            pluginBO.publishedResource(siteID, plugin.getUuid());
            logger.debug("Resource were deployed successfully!");
        }
    }

    public void unpublished(String siteID, String uuid) {
        unpublished(siteID, packageBO.loadApplication(uuid));
    }

    /**
     * Removal calls execute with the site id before the key and only two data entries. Plugin
     * resources are undeployed last.
     */
    public void unpublished(String siteID, CMSPackage plugin) {
        if (plugin != null) {
            logger.debug("Widgets are removing...");
            Map<String, String[]> _get = treeWidget.query(null, siteID, plugin.getUuid(), false);
            if (!CollectionUtils.isEmpty(_get)) {
                for (String _key : _get.keySet()) {
                    String[] data = _get.get(_key);
                    treeWidget.execute(null, siteID, _key, data[0], data[1]);
                }
            }
            logger.debug("Widgets were removed successfully!");

            logger.debug("Pages are removing...");
            Map<String, String[]> pages = query(null, siteID, plugin.getUuid(), false);
            if (!CollectionUtils.isEmpty(pages)) {
                for (String _key : pages.keySet()) {
                    String[] data = pages.get(_key);
                    execute(null, siteID, _key, data[0], data[1]);
                }
            }
            logger.debug("Pages were removed successfully!");

            logger.debug("Resource are undeploying...");
            pluginBO.unpublishedResource(siteID, plugin.getUuid());
            logger.debug("Resource were undeployed successfully!");
        }

    }

    /**
     * Runs on bean initiation. It loads the published application packages and resolves the
     * current site once from context. Each package that passes deployEnabled is then published
     * under that site's uuid.
     */
    public void init() {
        SearchDTO data = packageBO.query(PackageType.APPLICATION, StatusType.PUBLISHED);
        if (data != null && data.getTotal() > 0) {
            SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
            SiteDataModel site = siteBO.loadByContext();
            for (CMSPackage pkg : (List<CMSPackage>) (List) data.getItems()) {
                logger.debug("deploy {} aplication.", pkg.getName());
                if (deployEnabled(pkg)) {
                    published(site.getUuid(), pkg);
                }
            }
        }
    }

}
