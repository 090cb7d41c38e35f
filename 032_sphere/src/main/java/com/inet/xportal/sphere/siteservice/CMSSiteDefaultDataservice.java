/*
 * Makes a site's index page the portal's home default. The site identifier comes from the site
 * parameter and must name a stored site. The previous default index and home default are cleared
 * first. Only a published site whose index names an existing page of that site becomes the new
 * default: the page name is stored as the home default, and the site is flagged and saved.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsdesignsitedefault")
@XPortalDataService(roles = "$firm_designer", description = "CMS Site service")
@XPortalPageRequest(uri = "cmsdesign/site/homemake", transaction = true, result = "json-xstream")
public class CMSSiteDefaultDataservice extends DataServiceMarker {
    
    private static final Logger logger = LoggerFactory.getLogger(CMSSiteDefaultDataservice.class);
    
    @Inject
    private CMSSiteBO cmsSiteBO;
    
    @Inject
    private CMSPageBO cmsPageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        
        // A missing or empty site parameter fails with SITE_ID_MISSED before anything is cleared.
        String siteID = XParamUtils.getString("site", params);
        
        if (!StringUtils.hasLength(siteID)) {
            logger.error("Site ID is required.");
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // An unknown identifier also fails before the defaults are touched, so a bad request never
        // leaves the portal without a home default.
        CMSSite site = cmsSiteBO.load(siteID);
        if (site == null) {
            logger.error("Site ID {} is not found.", siteID);
            action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // The default index and the home default are cleared before any check. When the branches
        // below set nothing, no site stays marked as default.
        cmsSiteBO.clearDefaultIndex();
        WebContext.INSTANCE.cache().getBean(PairValueBO.class).HomeDefaultEmpty();
        
        // The status is compared ignoring case. An unpublished site leaves the home default empty.
        if (StatusType.PUBLISHED.name().equalsIgnoreCase(site.getStatus())) {
            if (StringUtils.hasLength(site.getIndex())) {
                // The page is looked up by this site's identifier and the index name. When none is
                // found, the site is returned unchanged and no default remains set.
                CMSPage page = cmsPageBO.loadByName(siteID, site.getIndex());
                logger.debug("Index {} content : {}", site.getIndex(), page);
                if (page != null) {
                    WebContext.INSTANCE.cache().getBean(PairValueBO.class).HomeDefault(site.getIndex());
                    // The flag is saved together with the rest of the loaded site through update.
                    site.setIndexDefault(true);
                    cmsSiteBO.update(siteID, site);
                }
            } 
        }
        
        // The site is returned whether or not it became the default.
        return new ObjectWebDataservice(site);
    }
}
