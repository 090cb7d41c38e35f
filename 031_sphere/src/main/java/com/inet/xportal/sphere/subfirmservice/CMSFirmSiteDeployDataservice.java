/*
 * Endpoint that deploys a named CMS site to the caller's own firm. All the work of creating or
 * updating the firm, deploying the theme, setting the homepage and broadcasting to the cluster is
 * done in CMSFirmSiteDeployAbstraction.loadCMSFirm. This service only flags the action for refresh
 * and returns the resulting firm.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * CMS Site deploy to CMSFirm service.
 *
 */
@Named("cmsfirmprofilecmssite")
@XPortalDataService(roles = "$sub_admin", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/profile/cmssite", inherit = true, result = "json-xstream")
public class CMSFirmSiteDeployDataservice extends CMSFirmSiteDeployAbstraction {

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.sphere.subfirmservice.CMSFirmAbstraction# service (com.inet.xportal.sphere.model.CMSFirm, java.lang.String,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(CMSFirm firm, String owner, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        //// Mark the action to be refreshed.
        action.setRefreshAction(true);

        // The firm returned here already holds the application entry for the deployed site's theme
        // and page index.
        return new ObjectWebDataservice(firm);
    }
}
