/*
 * Deletes a CMS firm of the calling organisation. The base class first loads the firm by owner and
 * prefix and fails if it is absent, so removal only runs for a firm that exists for this owner.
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
 * CMS Firm remove service.
 *
 */
@Named("cmsdesignfirmremove")
@XPortalDataService(roles = "$sub_admin", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/firm/remove", transaction = true, inherit = true, result = "json-xstream")
public class CMSFirmRemoveDataservice extends CMSFirmAbstraction {

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.sphere.subfirmservice.CMSFirmAbstraction# service (com.inet.xportal.sphere.model.CMSFirm, java.lang.String,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(CMSFirm firm, String organId, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Removal is keyed by owner and prefix, not by uuid. The in-memory firm object is still
        // returned afterwards as the response.
        firmBO.removeByPrefix(organId, firm.getPrefix());
        return new ObjectWebDataservice(firm);
    }

}
