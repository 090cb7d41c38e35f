/*
 * Answers the sub-firm role listing request for sub-firm administrators. It returns, as JSON,
 * whatever the inherited subfirmRole works out from the given sub-firm profile, action and request
 * data.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * Firm status and role information
 * 
 */
@Named("subfirmaclrolelist")
@XPortalDataService(roles = { "$sub_admin" }, description = "SubFirm service")
@XPortalPageRequest(uri = "subfirm/aclrole/list", inherit = true, result = "json-xstream")
public class SubFirmACLRoleDataservice extends SubFirmBaseAbstraction {

    @Override
    protected WebDataService service(SubFirmProfile subFirmProfie, AbstractBaseAction actionInstance,
            Map<String, Object> rawData) throws WebOSBOException {
        // The base class passes in the resolved sub-firm profile; this service only wraps the role
        // result for output.
        return new ObjectWebDataservice(subfirmRole(subFirmProfie, actionInstance, rawData));
    }

}
