package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSPluginBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSThemeDeployHandler;
import com.inet.xportal.sphere.message.CMSItemMessage;
import com.inet.xportal.sphere.model.CMSSite;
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

@Named(value = "cmsdesignsiteunpublish")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/unpublish", transaction = true, result = "json-xstream")
public class CMSSiteUnPublishDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(CMSSiteUnPublishDataservice.class);

    @Inject
    private CMSSiteBO cmsSiteBO;

    @Inject
    private CMSPageBO pageBO;

    @Inject
    private CMSPluginBO pluginBO;

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSThemeDeployHandler themeDeploy;

    /**
     * Starts true. Each service call replaces it with whether the action lacks an HTTP servlet
     * request, and broadcast hands it to the cache's setInjectAction.
     */
    private boolean injectAction = true;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
        String siteID = XParamUtils.getString("site", requestParams);
        if (!StringUtils.hasLength(siteID)) {
            logger.error("The site ID is required.");
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CMSSite site = cmsSiteBO.load(siteID);
        if (site == null) {
            logger.error("The site ID {} is not found.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Unlike publish, which returns a published site unchanged, this service fails with
        // SITE_NOT_PUBLISHED for any site not in PUBLISHED status.
        if (!StatusType.PUBLISHED.name().equals(site.getStatus())) {
            logger.error("The site is not published.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_PUBLISHED", "SITE_PUBLISHED", 1, "SITE_NOT_PUBLISHED"));
            throw new WebOSBOException("Bad request!");
        }

        // The DESIGN status is saved before the default-site service runs and before any broadcast
        // is sent.
        site.setStatus(StatusType.DESIGN.name());
        cmsSiteBO.update(site.getUuid(), site);

        // set default site
        action.getRequestParams().put("site", site.getUuid());
        // The action's "site" request parameter is set to the UUID first, so it is present when
        // cmsdesignsitedefault runs through serviceExecute.
        action.serviceExecute("cmsdesignsitedefault", false);

        // inject into instance
        CMSItemMessage message = new CMSItemMessage(site.getUuid());

        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CMSSiteUnPublishDataservice.class, message));
        // This must be set before the local broadcast call below, which reads the field.
        injectAction = action.getHttpServletRequest() == null;
        broadcast(message);

        // refresh action menu
        action.setRefreshAction(true);

        return new ObjectWebDataservice(site);
    }

    @Override
    public void broadcast(Object message) {
        if (message instanceof CMSItemMessage) {
            CMSItemMessage msg = (CMSItemMessage) message;
            SearchDTO sDTO = WebContext.INSTANCE.cache().getBean(SiteBO.class).query();
            if (sDTO != null && sDTO.getTotal() > 0) {
                // Each unpublished call receives the portal site's UUID and the CMS site UUID
                // carried as the message's item ID.
                for (SiteDataModel site : (List<SiteDataModel>) sDTO.getItems()) {
                    // template setup
                    themeDeploy.unpublished(site.getUuid(), msg.getItemID());
                }
                logger.debug("Reload resource");
                MessageUtil.reload();
                logger.debug("Inject action...");
                WebContext.INSTANCE.cache().setInjectAction(injectAction);
            }
        }
    }

}
