/*
 * Returns as JSON the waiting list of members for the current firm and the logged-in user, falling
 * back to an empty result.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * CMS Firm member service - Waiting list for an owner
 * 
 *
 */
@Named("cmsfirmprofilewaitinglist")
@XPortalDataService(roles = { "$sub_admin" }, description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/profile/waitinglist", inherit = true, result = "json-xstream")
public class CMSFirmWaitingListDataservice extends CMSFirmAbstraction {
    // Inject the CMS member business object.
    @Inject
    private CMSMemberBO memberBO;

    @Override
    protected WebDataService service(CMSFirm firm,
                                     String owner,
                                     AbstractBaseAction action,
                                     Map<String, Object> metaData)
                                                                  throws WebOSBOException {
        // The search is keyed by the firm's prefix and the caller's security principal rather than
        // by the owner argument. The inherited flow supplies the firm.
        SearchDTO list = memberBO.waitingOfOwner(firm.getPrefix(), SecurityUtil.getPrincipal());

        // A null from the business object becomes an empty SearchDTO, so the JSON response always
        // carries a search object.
        if (list == null) {
            list = new SearchDTO();
        }
        return new ObjectWebDataservice(list);
    }
}
