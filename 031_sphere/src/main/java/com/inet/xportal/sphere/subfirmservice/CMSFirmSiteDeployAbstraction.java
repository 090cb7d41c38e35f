/*
 * Base class for services that attach a CMS site to the caller's firm and deploy its theme. It
 * pins the prefix to the caller's own firm and overrides loadCMSFirm, so "loading" also creates or
 * updates the firm, deploys the theme locally, sets the default homepage and broadcasts the deploy
 * to the cluster. All of this happens before the subclass service runs. The application name can
 * come from the "application" parameter, with the running application as the default.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSThemeDeployHandler;
import com.inet.xportal.sphere.message.CMSSiteMessage;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * CMS Site deploy to CMSFirm service.
 *
 */
public abstract class CMSFirmSiteDeployAbstraction extends CMSFirmAbstraction {

    /** CMSSiteBO. */
    @Inject
    protected CMSSiteBO cmsSiteBO;

    /** CMSThemeDeployHandler **/
    @Inject
    protected CMSThemeDeployHandler themeDeploy;

    /**
     * Get the application from the request, falling back to the current application.
     */
    protected String getApplication(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        /// Current application.
        return XParamUtils.getString("application", params, getApplication());
    }

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.sphere.subfirmservice.CMSFirmAbstraction# getCMSPrefix(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected String getCMSPrefix(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        /// CMSFirm prefix.
        return action.getFirmPrefix();
    }

    /**
     * 
     * Load CMSFirm by CMS prefix.
     *
     * @param organId
     *        the organId
     * @param prefix
     *        CMS prefix
     * @param action
     *        the action
     * @param params
     *        the new params
     * @return cmsfirm object
     * @throws WebOSBOException
     *         exception occur.
     */
    @Override
    protected CMSFirm loadCMSFirm(String organId, String prefix, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // "siteName" is required. Any site with that name is used, not only a published one.
        String siteName = XParamUtils.getString("siteName", params);
        if (!StringUtils.hasLength(siteName)) {
            logger.error("CMSSite name is required");
            action.getViolation().add(new ViolationDTO("CMS_SITE_NAME", "CMS_SITE_NAME", 1, "CMS_SITE_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CMSSite site = cmsSiteBO.loadByName(siteName);
        if (site == null) {
            logger.error("CMS Site {} is not found.", siteName);
            action.getViolation().add(new ViolationDTO("CMS_SITE_NAME", "CMS_SITE_NAME", 1, "CMS_SITE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The application here can differ from the running one when the request names another
        // application.
        String application = this.getApplication(action, params);
        logger.debug("Application of this site : {}", application);
        ServiceDTO service = new ServiceDTO();
        service.setApplication(application);
        service.setPageIndex(CMSDeployUtil.getPageIndex(site.getPageIndex()));
        service.setTheme(site.getThemeName());

        // The lookup is by prefix alone, so a firm that already exists under this prefix is
        // updated.
        CMSFirm firm = firmBO.loadByPrefix(prefix);
        if (firm == null) {
            firm = new CMSFirm();
            //// The brief uses the site name.
            firm.setBrief(site.getName());
            firm.setPrefix(prefix);
            // A new firm is always typed as the caller's own, because the prefix here is always
            // the action's prefix.
            firm.setFirmType(true);
            firm.setEnabled(StatusType.PUBLISHED.name().equals(site.getStatus()));
            firm.setOwner(organId);
            firm.getApplication().add(service);
            // A new firm is saved with the organ id as author and the action's principal as the
            // name.
            firm.setUuid(firmBO.add(firm, organId, action.getPrincipal()));
        } else {
            // The remove-then-add relies on ServiceDTO equality, so an equal entry is replaced
            // rather than duplicated.
            if (firm.getApplication().contains(service)) {
                firm.getApplication().remove(service);
            }

            //// Update firm service theme information.
            firm.getApplication().add(service);
            // Storage is only updated after the application list has changed.
            firmBO.update(firm.getUuid(), firm);
        }

        // Deploy the theme on this node.
        CMSSiteMessage message = new CMSSiteMessage(site.getUuid(), true, this.getApplication(action, params));
        // This node marks itself as the caller before it broadcasts to its own deploy handler.
        themeDeploy.setCaller(true);
        // The deploy runs before the homepage is set, so the homepage update works on the deployed
        // theme.
        themeDeploy.broadcast(message);

        // Set the theme homepage as default.
        cmsSiteBO.homepageDefault(this.getApplication(action, params), WebContext.INSTANCE.cache().getWebContext(), site);

        /// Broadcast the message to the cluster.
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CMSThemeDeployHandler.class, message));

        // After the firm is saved and deployed, it goes back to the base service, which passes it
        // on to the subclass.
        return firm;
    }
}
