package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.bo.PagePluginBO;
import com.inet.xportal.nosql.web.bo.PageWidgetBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.util.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * deploy the page resources of plugin.copy the page resources from zip to local.<br>
 *
 */
public class CMSPluginPageDeployHandler extends DefaultPageDeployHandler
{
    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSPluginBO pluginBO;

    @Inject
    private PagePluginBO wpluginBO;

    @Inject
    private PageWidgetBO relBO;

    /**
     * theme can check remote not exists content
     *
     * @return boolean.
     */
    public boolean remoteCache()
    {
        return ConfigureLoader.INSTANCE.remoteTheme();
    }

    /**
     * the time for the modified of the item.
     *
     * @param resourceName the name of the resource.
     * @return long    0,not valid,>0 is valid.
     */
    public long getModified(String resourceName)
    {
        // The version is cached per resource name and never refreshed here. The first lookup uses
        // the package's created time if a package has that name, else the file storage time. Each
        // call also overwrites the global cache version, so the last caller wins.
        if (!versions.containsKey(resourceName))
        {
            CMSPackage cmsp = packageBO.loadByName(resourceName);
            versions.put(resourceName,
                         cmsp != null ? cmsp.getCreatedTime() : ConfigureLoader.INSTANCE.getFsHandler().getModified(getModuleResource(resourceName)));
        }
        long version = versions.containsKey(resourceName) ? ((Long) versions.get(resourceName)).longValue() : 0L;
        if (WebContext.INSTANCE.cache().getVersion() != version)
        {
            WebContext.INSTANCE.cache().setVersion(version);
        }
        return version;
    }

    /**
     * the time for the modified of the item.
     *
     * @param siteId
     * @param profile
     * @param itemId
     * @return long    0,not valid,>0 is valid.
     */
    public long getModified(String siteId, String profile, String itemId)
    {
        // The plugin record's own modified time wins. Otherwise profile is looked up as a resource
        // name.
        CMSPlugin plugin = (CMSPlugin) pluginBO.load(itemId);
        return plugin != null ? plugin.getModified() : getModified(profile);
    }

    /**
     * check whether the resources of the package can be deployed.
     *
     * @param cmsp  the base package.
     * @return boolean  true,deploy on local,other try to resource service.
     */
    protected boolean deployEnabled(CMSPackage cmsp)
    {
        // Always true while a storage engine is in use. Otherwise it asks the file handler about
        // this handler's resources for the package name and created time. A null package gives
        // false.
        return storageEngine() || (cmsp != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(),
                                                                                                            cmsp.getName(),
                                                                                                            "",
                                                                                                            cmsp.getCreatedTime()));
    }

    /**
     * builder the relationship
     *
     * @param widgetId the key of the widget.
     * @param pageId   the key of the page.
     */

    protected void relationship(String widgetId, String pageId)
    {
        this.relBO.add(widgetId, pageId);
    }

    /**
     * add the plugin actions for the widget on page.<br>
     *
     * @param pageDto
     * @param tileDto
     * @param tileJson
     */
    protected void widgetPlugin(PageDTO pageDto, TileDTO tileDto, JSONObject tileJson)
    {
        // Records a link only when the tile has the provider, theme and area keys. pageDto must
        // then be non-null.
        if (tileDto != null && tileJson != null && JSONUtils.hasKey(tileJson, "provider") && JSONUtils.hasKey(tileJson,
                                                                                                               "theme") && JSONUtils.hasKey(
                tileJson,
                "area"))
        {
            this.wpluginBO.add(tileJson.getString("provider"),
                               "",
                               tileJson.getString("theme"),
                               tileJson.getString("area"),
                               pageDto.getKey(),
                               tileDto.getUuid());
        }
    }

    /**
     * A non-empty itemId limits the query to that plugin; an empty one covers all published plugin
     * packages. activate=true drops packages that fail deployEnabled. The result is never null.
     * Example: package "shop" with record "cart" gives {cartUuid: ["shop",
     * getResourceName("shop","cart"), "INETCLOUD-REQUESTED"]}. update() later swaps the marker for
     * the stored content.
     */
    @Override
    public Map<String, String[]> query(ServletContext context, String siteId, String itemId, boolean activate)
    {
        logger.debug("Query plugin from database..");
        Map<String, String[]> items = new HashMap<>();
        if (StringUtils.hasLength(itemId))
        {
            CMSPackage cmsp = packageBO.loadPlugin(itemId);
            if (cmsp != null && (!activate || deployEnabled(cmsp)))//if need to activate the plugin
            {
                SearchDTO dto = pluginBO.queryByPlugin(cmsp.getName(), getHandleName());
                if (dto != null && dto.getTotal() > 0)
                {
                    for (CMSPlugin plug : (List<CMSPlugin>) (List) dto.getItems())
                    {
                        items.put(plug.getUuid(), new String[]{cmsp.getName(),
                                ZipModule.getResourceName(cmsp.getName(), plug.getName()),
                                "INETCLOUD-REQUESTED"});//remote found content

                    }
                }
            }
        }
        else
        {
            SearchDTO dto = packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
            if (dto == null || dto.getTotal() <= 0)
            {
                return items;
            }
            logger.debug("Add more from default resource module..");
            for (CMSPackage cmsp : (List<CMSPackage>) (List) dto.getItems())
            {
                if (activate)
                {
                    if (!deployEnabled(cmsp))
                    {
                        continue;
                    }
                }
                SearchDTO pds = pluginBO.queryByPlugin(cmsp.getName(), getHandleName());
                if (pds != null && pds.getTotal() > 0)
                {
                    for (CMSPlugin plug : (List<CMSPlugin>) (List) pds.getItems())
                    {
                        items.put(plug.getUuid(), new String[]{cmsp.getName(),
                                ZipModule.getResourceName(cmsp.getName(), plug.getName()),
                                "INETCLOUD-REQUESTED"});//remote found content
                    }
                }
            }
        }
        return items;
    }

    /**
     * update the service order for the page
     *
     * @param context      ServletContext.
     * @param pId          the id of the page.
     * @param pathName     the context path from the page.
     * @param moduleName   the module name on theme.
     * @param resourceName the reource name of the property.
     * @param content      the content of the page.
     * @return String[]   0:the page id,1:the content of the page
     */
    protected String[] update(ServletContext context, String pId, String pathName, String moduleName, String resourceName, String content)
    {
        // A pId starting with "[" loses its first three characters. Example: "[x]abc" becomes
        // "abc".
        if (StringUtils.hasLength(pId) && pId.startsWith("["))
        {
            pId = pId.substring(3);
        }
        // Marker content is replaced by the stored plugin content. If no record exists, the marker
        // itself stays as the content. The full content is logged at debug level.
        if ("INETCLOUD-REQUESTED".equals(content) && StringUtils.hasLength(pId))
        {
            CMSPlugin plugin = (CMSPlugin) pluginBO.load(pId);
            if (plugin != null)
            {
                content = plugin.getContent();
            }
        }
        logger.debug("Content of this page: {}", content);
        return new String[]{pId, content};
    }

    /**
     * when need to unregister the tile and page.
     *
     * @param siteId       the id of the site.
     * @param pageId       the key of the page.
     * @param moduleName   the module name of the page
     * @param resourceName the reource name of the property
     */
    @Override
    protected void remove(String siteId, String pageId, String moduleName, String resourceName)
    {
        // Page relations are removed first, before the inherited removal.
        this.relBO.removeByPage(pageId);
        super.remove(siteId, pageId, moduleName, resourceName);
    }
}
