/*
 * Resets the signed-in user's avatar and replies with an identity object holding that user's
 * principal. It reads no request parameters, so a user can clear only their own photo.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

/**
 * Biz service for remove current user avata<br>
 * return the current user's identity
 * 
 */

@Named("userprofilephotoremove")
@XPortalDataService(roles = { "$community" }, description = "Account Firm service")
@XPortalPageRequest(uri = "system/userprofile/delphoto", inherit = true, transaction = true, result = "json-xstream")
public class UserProfilePhotoRemoveDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramap) throws WebOSBOException {
        // The principal is read from the security context for both the reset and the reply, so
        // both refer to the same user within one request.
        SiteProfileUtil.blankAvata(SecurityUtil.getPrincipal());
        return new ObjectWebDataservice(new IdentityDTO(SecurityUtil.getPrincipal()));
    }

}
