/*
 * Returns the profile of a user signed in through an external OAuth provider for the
 * oauthself/verification request. The OauthVerifyAbstraction base supplies a class name and the
 * pac4j CommonProfile. The profile is rebuilt through OauthProfileUtil when present.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cmmservice.OauthVerifyAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.OauthProfileUtil;

import java.util.Map;

import javax.inject.Named;

import org.pac4j.core.profile.CommonProfile;

/**
 * The verifier of oauth user information. The user, whose external user of
 * oauth authenticated.
 */
@Named("oauthselfverification") //contract-name
@XPortalDataService(description = "Self Verificatio service")
@XPortalPageRequest(uri = "oauthself/verification", inherit = true, result = "json-xstream")
public class OauthSelfVerificationService extends OauthVerifyAbstraction {

    /**
     * The clzz argument is not used here. Only the profile decides the result.
     */
    @Override
    protected WebDataService service(String clzz, CommonProfile profile, AbstractBaseAction action, Map<String, Object> original) throws WebOSBOException {
        // With no profile, an empty CommonProfile is returned instead of an error, so callers
        // always receive an object.
        if (profile == null) {
            return new ObjectWebDataservice<CommonProfile>(new CommonProfile());
        }
        // The username is passed separately from the profile to profileBuilder, which produces the
        // response body.
        return new ObjectWebDataservice(OauthProfileUtil.profileBuilder(profile.getUsername(), profile));
    }
}
