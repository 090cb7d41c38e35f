/*
 * Deletes the stored signature of the signed-in user through UserProfileBO and answers with that
 * user's principal. No request parameters are read.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.UserProfileBO;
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
 * Removes the signature of the current user.
 */
@Named ("userprofilesignremove")
@XPortalDataService (roles = "$community", description = "Account Firm service")
@XPortalPageRequest (uri = "system/userprofile/delsign", transaction = true, inherit = true, result = "json-xstream")
public class UserProfileSignRemoveDataservice extends DataServiceMarker
{
    @Inject
    private UserProfileBO userProfileBO;

    @Override
    protected WebDataService service(AbstractBaseAction CApp, Map<String, Object> CServiceModel) throws WebOSBOException
    {
        // The target is always the session principal, so a caller can only remove their own
        // signature; the principal is read again for the response.
        userProfileBO.removeSign(SecurityUtil.getPrincipal());
        return new ObjectWebDataservice(SecurityUtil.getPrincipal());
    }
}
