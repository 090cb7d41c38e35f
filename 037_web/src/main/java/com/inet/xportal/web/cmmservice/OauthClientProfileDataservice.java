/*
 * Returns the OAuth profile that OauthVerifyAbstraction resolved for the requested client,
 * converted to the portal's user model with an empty client name. When no profile was resolved, it
 * returns an empty CommonProfile instead of failing.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

import org.pac4j.core.profile.CommonProfile;

@Named("oauthclientprofile")
@XPortalDataService(roles = "$community", description = "Client Profile service")
@XPortalPageRequest(uri = "oauthclient/profile", inherit = true, result = "json-xstream")
public class OauthClientProfileDataservice extends OauthVerifyAbstraction {

    @Override
    protected WebDataService service(String clientSetting, CommonProfile profile, AbstractBaseAction action,
            Map<String, Object> context) throws WebOSBOException {
        // The base class passes null when external authentication yields no profile, for example
        // after a 401.
        if (profile == null) {
            return new ObjectWebDataservice<Object>(new CommonProfile());
        }
        return new ObjectWebDataservice<Object>(getProfile("", profile));
    }

}
