/*
 * Returns the invitations stored under the caller's user code from standByBO.queryByUsercode, or
 * only their number from countByUsercode when the "count" parameter is true. Any failure is
 * logged, recorded as a PROXY_FAIL violation and rethrown as a bad request.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.StandByListBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * invitation to the corresponding object
 *
 *
 */
@Named("socialinvitation")
@XPortalDataService(roles = "$community", description = "Social Invitation service")
@XPortalPageRequest(uri = "social/invitation", inherit = true, result = "json-xstream")
public class MemberInvitationDataservice extends SocialBaseAbstraction {

    /**
     * Invitation store; this service only reads it.
     */
    @Inject
    private StandByListBO standByBO;

    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        try {
            // A missing "count" parameter defaults to false, so a plain call returns the list.
            final boolean count = XParamUtils.getBoolean("count", context, false);

            return new ObjectWebDataservice(
                    count ? standByBO.countByUsercode(principal) : standByBO.queryByUsercode(principal));
        } catch (Throwable t) {
            // Because Throwable is caught, runtime errors from the store also reach the caller as
            // a violation plus WebOSBOException.
            logger.error("Proxy load fail.", t);
            action.getViolation().add(new ViolationDTO("PROXY", "PROXY", 1, "PROXY_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
    }
}
