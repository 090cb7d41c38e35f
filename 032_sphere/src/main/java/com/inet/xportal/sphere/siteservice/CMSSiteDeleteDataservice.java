/*
 * Deletes an unpublished CMS site together with its pages. The site parameter must name a stored
 * site, and a published site is refused with a violation. After the removal, if existedTheme no
 * longer reports the site's theme, a CMSThemeMessage built with false goes to the cluster. The
 * same message is applied on this node through broadcast. That unpublishes the theme package's
 * resources for each portal site and reloads messages.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSPluginDeployHandler;
import com.inet.xportal.sphere.message.CMSThemeMessage;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MessageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsdesignsitedelete")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/delete", transaction = true, result = "json-xstream")
public class CMSSiteDeleteDataservice extends DataServiceMarker implements BroadcastInvoke {
    
    private static final Logger logger = LoggerFactory.getLogger(CMSSiteDeleteDataservice.class);
    
    @Inject
    private CMSSiteBO cmsSiteBO;
    
    @Inject
    private SiteBO siteBO;
    
    @Inject
    private CMSPackageBO packageBO;
    
    @Inject
    private CMSPageBO pageBO;

    @Inject
    private CMSPluginDeployHandler pluginBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        
        String siteID = XParamUtils.getString("site", params);
        
        // A missing or empty site parameter fails with SITE_ID_MISSED before anything is removed.
        if (!StringUtils.hasLength(siteID)) {
            logger.error("The site IS is required.");
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        
        CMSSite site = cmsSiteBO.load(siteID);
        if (site == null) {
            logger.error("The site ID {} is not found.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        
        // Compared case-sensitively with the PUBLISHED name. A site must be unpublished before it
        // can be deleted.
        if (StatusType.PUBLISHED.name().equals(site.getStatus())) {
            logger.error("The site is published.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_PUBLISHED", "SITE_PUBLISHED", 1, "SITE_IS_PUBLISHED"));
            throw new WebOSBOException("Bad request!");
        }
        
        // clear all the pages
        pageBO.removeBySite(site.getUuid());
        
        // Pages are removed by the site identifier before the site record itself.
        cmsSiteBO.remove(site.getUuid());

        // The theme check runs after the removal, so the deleted site is no longer among the
        // stored sites. A site without a theme sends no message.
        if (StringUtils.hasLength(site.getThemeName()) && !cmsSiteBO.existedTheme(site.getThemeName())) {
            // Built with false, where the create service builds the same message with true.
            CMSThemeMessage message = new CMSThemeMessage(site.getThemeName(), false);
            // The cluster message also carries this service's registered name. The direct call
            // below applies the same message on this node.
            MessageBroadcaster.INSTANCE.broadcast(
                    new ClusterMessage("cmsdesignsitedelete", 
                            CMSSiteDeleteDataservice.class, message));
            broadcast(message);
        }
        
        // The returned object is the site as it was loaded before deletion.
        return new ObjectWebDataservice(site);
    }

    /**
     * Loads the theme's package by name and, when it exists, calls unpublishedResource for each
     * site from the injected SiteBO. MessageUtil.reload runs only when the query returned at least
     * one site. Other message types and a missing package do nothing.
     */
    @Override
    public void broadcast(Object message) {
        if (message instanceof CMSThemeMessage) {
            CMSThemeMessage themeMessage = (CMSThemeMessage) message;
            CMSPackage cmspackage = packageBO.loadByName(themeMessage.getThemeName());
            if (cmspackage != null) {
                SearchDTO searchDTO = siteBO.query();
                if (searchDTO != null && searchDTO.getTotal() > 0) {
                    for (Object object : searchDTO.getItems()) {
                        SiteDataModel model = (SiteDataModel) object;
                        pluginBO.unpublishedResource(model.getUuid(), cmspackage.getUuid());
                    }
                    // reload the message
                    MessageUtil.reload();
                }
            }
        }
    }
}
