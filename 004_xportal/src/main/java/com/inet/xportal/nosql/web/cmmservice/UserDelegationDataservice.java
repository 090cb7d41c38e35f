/*
 * Lists the delegations recorded for the signed-in user in the current firm. The action's firm
 * prefix and the security principal together form the query key.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.AccountDelegateBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Get <code>AccountDelegate</code> list of the current user.
 * 
 */
@Named("useruserdelegationlist")
@XPortalDataService(roles = { "$firm_user" }, description = "Delegation service")
@XPortalPageRequest(uri = "system/userdelegation/list", inherit = true, result = "json-xstream")
public class UserDelegationDataservice extends DataServiceMarker {

    @Inject
    private AccountDelegateBO delegateBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramap) throws WebOSBOException {
        // The user comes from the security context, not from a request parameter, so a caller can
        // list only their own delegations.
        SearchDTO searchDTO = delegateBO.query(action.getFirmPrefix(), SecurityUtil.getPrincipal());
        // A null result becomes an empty SearchDTO, so the JSON response is never null.
        if (searchDTO == null) {
            searchDTO = new SearchDTO<>();
        }

        return new ObjectWebDataservice(searchDTO);
    }

}
