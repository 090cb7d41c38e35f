/*
 * Returns the CMS firm that the base class resolves from the request prefix, or from the caller's
 * prefix when none is given. All lookup and not-found handling happens in
 * CMSFirmAbstraction.loadCMSFirm. Its service annotation lists no roles.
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
 * CMSSite service.
 *
 */
@Named("cmsdesignfirmload")
@XPortalDataService(description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsdesign/firm/load", inherit = true, result = "json-xstream")
public class CMSFirmLoadDataservice extends CMSFirmAbstraction {

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.sphere.subfirmservice.CMSFirmAbstraction# service (com.inet.xportal.sphere.model.CMSFirm, java.lang.String,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(CMSFirm firm, String owner, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The firm is returned exactly as the base class loaded it.
        return new ObjectWebDataservice(firm);
    }
}
