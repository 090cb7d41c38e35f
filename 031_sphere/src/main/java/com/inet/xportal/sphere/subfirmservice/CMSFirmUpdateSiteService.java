/*
 * Applies a sub-admin's edits to a firm and returns the firm as JSON. The edits are an optional
 * new brief and, when a site name is given, a service entry built from that site's published
 * version. The inherited flow supplies the firm and owner and calls service. getApplication
 * chooses the application id for the entry, and the loaded site supplies its page index and theme.
 * The request is declared transactional, and the firm is saved once, at the end, so a request
 * aborted before that point never reaches the save.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * CMS Firm service - Update the firm brief and its published site application
 * 
 *
 */
@Named("cmsdesignfirmupdate")
@XPortalDataService(roles = { "$sub_admin" }, description = "Sphere Update Service")
@XPortalPageRequest(uri = "cmsdesign/firm/update", transaction = true, inherit = true, result = "json-xstream")
public class CMSFirmUpdateSiteService extends CMSFirmAbstraction {

    /**
     * Get the application type for the CMS site
     * 
     * @param action
     *            the current action
     * @param metaData
     *            the meta data or the parameters
     * @return the application type
     * @throws WebOSBOException
     *             fail
     */
    private String getApplication(AbstractBaseAction action,
                                  Map<String, Object> metaData)
                                                               throws WebOSBOException {
        // Uses the request's "application" value when present, and otherwise the default from the
        // inherited no-argument getApplication().
        return XParamUtils.getString("application", metaData, getApplication());
    }

    @Override
    protected WebDataService service(CMSFirm firm,
                                     String owner,
                                     AbstractBaseAction action,
                                     Map<String, Object> metaData)
                                                                  throws WebOSBOException {
        // A missing or empty brief leaves the current brief as it is.
        String name = XParamUtils.getString("brief", metaData);
        if (StringUtils.hasLength(name))
            firm.setBrief(name);

        name = XParamUtils.getString("name", metaData);
        if (StringUtils.hasLength(name)) {
            CMSSiteBO siteBO = WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);
            // Only the published version of the named site is used. A null result ends the request
            // with a SITE_NAME violation for the client before firmBO.update is reached.
            CMSSite site = siteBO.loadPublished(name);
            if (site == null) {
                logger.error("The site name {} is existed.", name);
                action.getViolation().add(new ViolationDTO("SITE_NAME", "SITE_NAME", 1, "SITE_DUPLICATED"));
                throw new WebOSBOException("Bad request!");
            }
            firm.setFirmType(true);
            ServiceDTO service = new ServiceDTO();
            service.setApplication(getApplication(action, metaData));
            service.setPageIndex(CMSDeployUtil.getPageIndex(site.getPageIndex()));
            service.setTheme(site.getThemeName());

            // An entry equal to the new one, by ServiceDTO equality, is removed first. The fresh
            // page index and theme then take its place instead of being added beside it.
            if (firm.getApplication().contains(service))
                firm.getApplication().remove(service);
            firm.getApplication().add(service);
        }
        // Both edits are optional, so a request with neither brief nor name still saves the firm
        // unchanged and returns it.
        firmBO.update(firm.getUuid(), firm);
        return new ObjectWebDataservice(firm);
    }

}
