/*
 * A transactional data service saves which plugin fills each template area and then recompiles
 * theme pages. service clears each area's default mapping and, when the request names a published
 * plugin for that area, adds the area to the plugin's area list. If any theme site exists, it
 * re-runs the default-site service, broadcasts a CMSItemMessage to the cluster and calls its own
 * broadcast. broadcast compiles each theme for every home site, reloads messages and sets the
 * cache's inject-action flag. The response is the package BO's default area map.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSThemeDeployHandler;
import com.inet.xportal.sphere.message.CMSItemMessage;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MessageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cmsdesignpluginareamap")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/areamap", transaction = true, result = "json-xstream")
public class CMSDesignAreaMapDataservice extends DataServiceMarker implements BroadcastInvoke {

    @Inject
    private CMSTemplateBO templateBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSThemeDeployHandler themeDeploy;

    @Inject
    private CMSSiteBO cmsSiteBO;

    /**
     * Starts true; service sets it false before calling broadcast directly and never resets it.
     * From then on, every broadcast on this instance passes false to the cache.
     */
    private boolean injectAction = true;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.action.DataServiceMarker#service(com.inet.xportal.action.AbstractBaseAction,
     * java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        List<String> areas = templateBO.queryAreas();
        for (String area : areas) {
            // Every area's mapping is cleared first, so areas absent from the request end up
            // unmapped. For example, areas [header, footer] with params {header: "menu"} clear
            // footer, and add header to menu only if menu is published.
            packageBO.removeDefMapByArea(area);
            String plugin = XParamUtils.getString(area, params);
            if (StringUtils.hasLength(plugin)) {
                CMSPackage model = packageBO.loadPluginByName(plugin);
                // Unknown or unpublished plugins are ignored without error, and the contains check
                // keeps an area from being listed twice on one plugin.
                if (model != null
                        && StatusType.PUBLISHED.name().equalsIgnoreCase(model.getStatus())
                        && !model.getAreas().contains(area)) {
                    model.getAreas().add(area);
                    packageBO.update(model.getUuid(), model);
                }
            }
        }
        SearchDTO sites = cmsSiteBO.queryTheme();
        // Recompiling and broadcasting happen only when queryTheme returns at least one theme
        // site; otherwise only the mappings change.
        if (sites != null && sites.getTotal() > 0) {
            CMSSite defHomeIndex = cmsSiteBO.loadHomeIndex();
            if (defHomeIndex != null && defHomeIndex.isIndexDefault()) {
                // The default home index's uuid is placed in the request as "site" before
                // cmsdesignsitedefault runs, since that service reads it from the request
                // parameters.
                action.getRequestParams().put("site", defHomeIndex.getUuid());
                action.serviceExecute("cmsdesignsitedefault", false);
            }
            // The message carries an empty item id; broadcast only checks its type.
            CMSItemMessage message = new CMSItemMessage("");
            MessageBroadcaster.INSTANCE
                    .broadcast(new ClusterMessage("cmsdesignpluginareamap", CMSDesignAreaMapDataservice.class, message));
            injectAction = false;
            // This direct call runs the recompile in this instance with injectAction already
            // false.
            this.broadcast(message);
            action.setRefreshAction(true);
        }
        return new ObjectWebDataservice(packageBO.queryDefArea());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
     */
    @Override
    public void broadcast(Object message) {
        if (message instanceof CMSItemMessage) {
            SearchDTO themes = cmsSiteBO.queryTheme();
            SearchDTO homesites = WebContext.INSTANCE.cache().getBean(SiteBO.class).query();
            // Nothing is compiled, and messages are not reloaded, unless both home sites and theme
            // sites exist.
            if (homesites != null && homesites.getTotal() > 0 && themes != null
                    && themes.getTotal() > 0) {
                for (SiteDataModel homesite : (List<SiteDataModel>) (List) homesites.getItems()) {
                    // Every pairing of home site and theme site is compiled, so 2 home sites and 3
                    // themes give 6 pagecompile calls.
                    for (CMSSite site : (List<CMSSite>) (List) themes.getItems()) {
                        // compile the theme pages of each site
                        themeDeploy.pagecompile(homesite.getUuid(), site.getUuid());
                    }
                }
                MessageUtil.reload();
                WebContext.INSTANCE.cache().setInjectAction(injectAction);
            }
        }
    }

}
