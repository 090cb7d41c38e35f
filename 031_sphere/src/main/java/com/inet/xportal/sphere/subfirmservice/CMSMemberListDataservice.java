/*
 * Lists the members of the current firm as JSON. It queries the member business object by the
 * firm's prefix; the inherited flow supplies the firm, and this class neither filters nor changes
 * anything.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The CMS Firm member service - Members in this firm
 * 
 *
 */
@Named("cmsfirmmemberlist")
@XPortalDataService(roles = { "$sub_admin" }, description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/member/list", inherit = true, result = "json-xstream")
public class CMSMemberListDataservice extends CMSFirmAbstraction {
    // Inject the CMS Member business object
    @Inject
    private CMSMemberBO memberBO;

    @Override
    protected WebDataService service(CMSFirm firm,
                                     String owner,
                                     AbstractBaseAction action,
                                     Map<String, Object> metaData)
                                                                  throws WebOSBOException {
        // Members are matched by the firm prefix alone. Whatever the business object returns,
        // including an empty result, goes to the client as it comes back.
        return new ObjectWebDataservice(memberBO.queryByPrefix(firm.getPrefix()));
    }
}
