/*
 * A transactional data service publishes a plugin by uuid and deploys it to every site. service
 * validates the "plugin" parameter, loads the package, sets it to PUBLISHED and saves it. Only
 * when the status actually changes does it broadcast a CMSItemMessage to the cluster and call its
 * own broadcast. broadcast runs the deploy handler's published step for each site, reloads
 * messages and sets the cache's inject-action flag. The response is the updated package.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSPluginDeployHandler;
import com.inet.xportal.sphere.message.CMSItemMessage;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsdesignpluginactivated")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/activated", transaction = true, result = "json-xstream")
public class CMSPluginActivatedDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(CMSPluginActivatedDataservice.class);

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSPluginDeployHandler pluginDeploy;

    @Inject
    private SiteBO siteBO;

    /**
     * Starts true; service sets it false before calling broadcast directly and never resets it, so
     * later broadcasts on this instance pass false to the cache.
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
        String pluginUUID = XParamUtils.getString("plugin", params);
        // A missing or empty id adds a PLUGIN_ID_MISSED violation and throws, so nothing is loaded
        // or saved.
        if (!StringUtils.hasLength(pluginUUID)) {
            logger.error("The plugin ID is required.");
            action.getViolation().add(
                    new ViolationDTO("PLUGIN_ID", "PLUGIN_ID", 1,
                            "PLUGIN_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        CMSPackage model = packageBO.loadPlugin(pluginUUID);
        // An id that matches no package adds a PLUGIN_NOT_FOUND violation and throws before any
        // change.
        if (model == null) {
            logger.error("The plugin ID {} is not found.", pluginUUID);
            action.getViolation().add(
                    new ViolationDTO("PLUGIN_ID", "PLUGIN_ID", 1,
                            "PLUGIN_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        String status = model.getStatus();
        // The old status is kept before the overwrite, and the update runs even when the plugin is
        // already published.
        model.setStatus(StatusType.PUBLISHED.name());
        packageBO.update(model.getUuid(), model);
        // The comparison ignores case, so a stored "published" counts as unchanged and nothing is
        // redeployed. A null old status does count as a change.
        if (!model.getStatus().equalsIgnoreCase(status)) {
            // The message carries the plugin uuid, which broadcast reads back as the item id for
            // deployment.
            CMSItemMessage message = new CMSItemMessage(model.getUuid());
            MessageBroadcaster.INSTANCE
                    .broadcast(new ClusterMessage("cmsdesignpluginactivated",
                            CMSPluginActivatedDataservice.class, message));
            injectAction = false;
            this.broadcast(message);
            action.setRefreshAction(true);
        }
        return new ObjectWebDataservice(model);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
     */
    @Override
    public void broadcast(Object message) {
        if (message instanceof CMSItemMessage) {
            CMSItemMessage itemMessage = (CMSItemMessage) message;
            SearchDTO sites = siteBO.query();
            // With no sites, nothing is deployed, messages are not reloaded and the inject-action
            // flag is left untouched.
            if (sites != null && sites.getTotal() > 0) {
                for (SiteDataModel site : (List<SiteDataModel>) sites.getItems()) {
                    pluginDeploy.published(site.getUuid(), itemMessage.getItemID());
                }
                MessageUtil.reload();
                WebContext.INSTANCE.cache().setInjectAction(injectAction);
            }
        }
    }

}
