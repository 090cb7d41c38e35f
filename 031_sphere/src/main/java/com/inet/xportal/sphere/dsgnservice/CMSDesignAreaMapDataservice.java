/*
 * Rebuilds the mapping of template areas to published plugins from the request, one parameter per
 * area, then refreshes the default home site and redeploys the theme locally and across the
 * cluster when any theme site exists. The request runs in a transaction, and the response is the
 * package defaults from queryDefArea.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSThemeDeployHandler;
import com.inet.xportal.sphere.message.CMSPluginMessage;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cmsdesignpluginareamap")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/areamap", transaction = true, result = "json-xstream")
public class CMSDesignAreaMapDataservice extends DataServiceMarker {

    @Inject
    private CMSTemplateBO templateBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSThemeDeployHandler themeDeploy;

    @Inject
    private CMSSiteBO cmsSiteBO;

    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // removeDefMapByArea runs for every area before its parameter is checked, so it happens
        // even when the request names no plugin for that area.
        for (String area : templateBO.queryAreas()) {
            //Clear
            packageBO.removeDefMapByArea(area);

            // The parameter name is the area itself, e.g. a parameter header=gallery looks up the
            // plugin named gallery for area header.
            String plugin = XParamUtils.getString(area, params);
            if (StringUtils.hasLength(plugin)) {
                CMSPackage pkg = packageBO.loadPluginByName(plugin);
                // Status is compared to the PUBLISHED name ignoring case; unknown, unpublished or
                // already-mapped plugins are skipped, which also keeps an area from being added to
                // a package twice.
                if (pkg != null && StatusType.PUBLISHED.name().equalsIgnoreCase(pkg.getStatus()) && !pkg.getAreas().contains(area)) {
                    pkg.getAreas().add(area);
                    packageBO.update(pkg.getUuid(), pkg);
                }
            }
        }

        SearchDTO sites = cmsSiteBO.queryTheme();
        if (sites != null && sites.getTotal() > 0) {
            CMSSite home = cmsSiteBO.loadHomeIndex();
            // Re-runs the site default service for the home site only when it is the default
            // index, passing its UUID through the request parameters.
            if (home != null && home.isIndexDefault()) {
                action.getRequestParams().put("site", home.getUuid());
                action.serviceExecute("cmsdesignsitedefault", false);
            }

            CMSPluginMessage pluginData = new CMSPluginMessage("", "", true);
            themeDeploy.setCaller(true);
            themeDeploy.broadcast(pluginData);
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CMSThemeDeployHandler.class, pluginData)); //Sync in cluster service as well
        }

        return new ObjectWebDataservice(packageBO.queryDefArea());
    }
}
