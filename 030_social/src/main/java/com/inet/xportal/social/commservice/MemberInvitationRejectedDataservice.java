/*
 * Sends a rejection to standByBO.rejectedInviter for the members listed in the comma-separated
 * "member" parameter, together with the caller's principal. The only check is that the parameter
 * is not empty, and a failed check adds a MEMBER_MISSED violation before throwing.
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

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * invitation to the corresponding object
 *
 *
 */
@Named("socialinvitationrejected")
@XPortalDataService(roles = "$community", description = "Social Invitation service")
@XPortalPageRequest(uri = "social/invitation/rejected", inherit = true, transaction = true, result = "json-xstream")
public class MemberInvitationRejectedDataservice extends SocialBaseAbstraction {

    /**
     * Invitation store; this service only calls rejectedInviter on it.
     */
    @Inject
    private StandByListBO standByBO;

    /**
     * Passes the caller's principal first and the listed members second to rejectedInviter. It
     * returns "SUCCESS" regardless of how many entries matched.
     */
    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // The check runs before the store is called, so a missing member leaves every entry
        // untouched.
        final String member = XParamUtils.getString("member", context);
        if (!StringUtils.hasLength(member)) {
            logger.error("The member is required.");
            action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // For example, "u1,u2" becomes the list [u1, u2] and a single code becomes a one-element
        // list. Codes are not trimmed, so "u1, u2" passes " u2".
        standByBO.rejectedInviter(principal, Arrays.asList(member.split(",")));

        return new ObjectWebDataservice("SUCCESS");
    }
}
