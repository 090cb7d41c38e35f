/*
 * Unpublishes a plugin package by id. Only when the status actually changed and the package is not
 * a system widget does it broadcast the change to the cluster and also run broadcast locally.
 * broadcast undeploys the package from every site, reloads messages and passes injectAction to the
 * web cache. It serves both the local call from service and cluster messages, which are addressed
 * to this service name and class.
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

/**
 * 
 * Unpublishes a plugin and undeploys it from every site
 *
 */
@Named("cmsdesignplugininactivated")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/inactivated", transaction = true, result = "json-xstream")
public class CMSPluginInActivatedDataservice extends DataServiceMarker implements BroadcastInvoke
{

    private static final Logger logger = LoggerFactory.getLogger(CMSPluginInActivatedDataservice.class);
    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSPluginDeployHandler pluginDeploy;

    @Inject
    private SiteBO siteBO;

    /**
     * Passed to the cache's setInjectAction at the end of broadcast. service sets it to false
     * before its local call, and nothing in this class sets it back to true.
     */
    private boolean injectAction = true;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        // The value is looked up through loadPlugin, not as a name.
        String plugin = XParamUtils.getString("plugin", params);
        if (!StringUtils.hasLength(plugin))
        {
            logger.error("The plugin ID is required.");
            action.getViolation().add(new ViolationDTO("PLUGIN_ID", "PLUGIN_ID", 1, "PLUGIN_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CMSPackage pageContainer = packageBO.loadPlugin(plugin);
        if (pageContainer == null)
        {
            logger.error("The plugin ID {} is not found.", plugin);
            action.getViolation().add(new ViolationDTO("PLUGIN_ID", "PLUGIN_ID", 1, "PLUGIN_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        
        // The old status is kept so a real change can be detected after the overwrite. PUBLISHED
        // to UNPUBLISHED triggers undeploy, while an already unpublished package is only re-saved.
        String currentStatus = pageContainer.getStatus();
        pageContainer.setStatus(StatusType.UNPUBLISHED.name());
        packageBO.update(pageContainer.getUuid(), pageContainer);
        if (!pageContainer.isSystemWidget() && !pageContainer.getStatus().equalsIgnoreCase(currentStatus))
        {
            CMSItemMessage item = new CMSItemMessage(pageContainer.getUuid());
            // Notifies the other nodes first, then undeploys on this node through the same
            // handler.
            MessageBroadcaster.INSTANCE
                    .broadcast(new ClusterMessage("cmsdesignplugininactivated",
                            CMSPluginInActivatedDataservice.class, item));
            injectAction = false;
            broadcast(item);
            // Asks the client to refresh after the undeploy.
            action.setRefreshAction(true);
        }

        return new ObjectWebDataservice(pageContainer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void broadcast(Object message)
    {
        // Messages of any other type are ignored.
        if (message instanceof CMSItemMessage)
        {
            CMSItemMessage item = (CMSItemMessage) message;
            SearchDTO sites = siteBO.query();
            // With no sites, nothing is undeployed, messages are not reloaded and the cache flag
            // is left unchanged.
            if (sites != null && sites.getTotal() > 0)
            {
                for (SiteDataModel site : (List<SiteDataModel>) sites.getItems())
                {
                    pluginDeploy.unpublished(site.getUuid(), item.getItemID());
                }
                // Runs once, after every site has been processed.
                MessageUtil.reload();
                WebContext.INSTANCE.cache().setInjectAction(injectAction);
            }
        }

    }

}
