/*
 * Returns the invitations stored with the caller as inviter, or only their number when the "count"
 * parameter is true. Unlike the inbox service, errors from the store are not caught here and
 * propagate unchanged.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.StandByListBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * WaitList
 *
 *
 */
@Named("socialinvitationmylist")
@XPortalDataService(roles = "$community", description = "Social Invitation service")
@XPortalPageRequest(uri = "social/invitation/mylist", inherit = true, result = "json-xstream")
public class MemberInvitationWaitingDataservice extends SocialBaseAbstraction {

    /**
     * Invitation store; this service only reads it.
     */
    @Inject
    private StandByListBO standByBO;

    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // The parameter defaults to false, so the list is returned unless a count is requested.
        final boolean count = XParamUtils.getBoolean("count", context, false);

        return new ObjectWebDataservice(
                count ? standByBO.countByInviter(principal) : standByBO.queryByInviter(principal));
    }
}
