/*
 * Removes the listed members from one category of the caller's member list. Both "category" and
 * "member" are required and are checked in that order. The comma-separated codes go to
 * memberBO.removeMember together with the caller's principal.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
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

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * delete from member list
 *
 *
 */
@Named("socialmemberdelete")
@XPortalDataService(roles = "$community", description = "Social Member service")
@XPortalPageRequest(uri = "social/member/delete", inherit = true, transaction = true, result = "json-xstream")
public class MemberListDeleteDataservice extends SocialBaseAbstraction {

    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // extract the category
        final String category = XParamUtils.getString("category", context);
        // Category is checked first, so a request missing both parameters reports only
        // CATEGORY_MISSED.
        if (!StringUtils.hasLength(category)) {
            logger.error("The category is required.");
            action.getViolation().add(new ViolationDTO("CATEGORY", "CATEGORY", 1, "CATEGORY_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // extract the member
        final String member = XParamUtils.getString("member", context);
        if (!StringUtils.hasLength(member)) {
            logger.error("The member is required.");
            action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // For example, member "u1,u2" with category "Work" passes [u1, u2] and "Work". Nothing
        // checks that the codes exist, and the reply is the same whether or not anything matched.
        memberBO.removeMember(principal, Arrays.asList(member.split(",")), category);

        return new ObjectWebDataservice("SUCCESS");
    }
}
