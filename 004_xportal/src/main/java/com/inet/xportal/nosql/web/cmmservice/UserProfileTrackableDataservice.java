/*
 * Records whether the signed-in user is trackable in one organization by passing the principal, an
 * organization id and a boolean to UserLastAccessBO. It then returns the principal.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.UserLastAccessBO;
import com.inet.xportal.nosql.web.discovery.DiscoveryMethodDataservice;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Sets the trackable flag of the current user in an organization.
 */
@Named ("userprofiletrackable")
@XPortalDataService (roles = "$firm_user", description = "Account Firm service")
@XPortalPageRequest (uri = "system/userprofile/trackable", inherit = true, transaction = true, result = "json-xstream")
public class UserProfileTrackableDataservice extends DiscoveryMethodDataservice
{
    @Inject
    private UserLastAccessBO accessBO;

    @Override
    protected WebDataService service(AbstractBaseAction CApp, Map<String, Object> CServiceModel) throws WebOSBOException
    {
        String principal = SecurityUtil.getPrincipal();
        // The organId parameter takes precedence, and the action's current organization is used
        // when the parameter is absent.
        String organId = XParamUtils.getString("organId", CServiceModel, CApp.getOrganId());
        // A request without trackable writes false, so leaving the parameter out turns tracking
        // off rather than keeping the stored value.
        accessBO.updateTrackable(principal, organId, XParamUtils.getBoolean("trackable", CServiceModel, false));
        return new ObjectWebDataservice(principal);
    }
}
