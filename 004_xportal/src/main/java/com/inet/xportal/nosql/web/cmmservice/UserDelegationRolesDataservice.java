/*
 * Returns the role list built by the delegation abstraction for the current user and firm, without
 * further filtering. These are the roles that the update service accepts in its droles filter.
 */
package com.inet.xportal.nosql.web.cmmservice;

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
 * Get <code>roles</code>.
 * 
 */
@Named("useruserdelegationroles")
@XPortalDataService(roles = { "$firm_user" }, description = "Delegation service")
@XPortalPageRequest(uri = "system/userdelegation/roles", inherit = true, result = "json-xstream")
public class UserDelegationRolesDataservice extends UserDelegationRoleAbstraction {

    @Override
    protected WebDataService service(List<String> roles, String username, AbstractBaseAction action,
            Map<String, Object> paramap) throws WebOSBOException {
        // The parameter map is not read; the response is exactly the list the parent built.
        return new ObjectWebDataservice(roles);
    }

}
