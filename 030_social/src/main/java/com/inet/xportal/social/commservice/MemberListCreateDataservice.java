/*
 * Adds users to the caller's member list under one category, creating one MemberList entry per
 * comma-separated code in "member". Each entry records the caller as owner, the FRIEND policy and
 * the full name from MemberManager. Codes for which firmMember returns false are skipped without
 * any error. The reply is "SUCCESS" even when every code is skipped.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.social.model.MemberList;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * add member to my list
 *
 *
 */
@Named("socialmembercreate")
@XPortalDataService(roles = "$community", description = "Social Member service")
@XPortalPageRequest(uri = "social/member/create", inherit = true, transaction = true, result = "json-xstream")
public class MemberListCreateDataservice extends SocialBaseAbstraction {

    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // extract the member
        final String member = XParamUtils.getString("member", context);
        // The check runs before the loop, so a missing member stores nothing.
        if (!StringUtils.hasLength(member)) {
            logger.error("The member is required.");
            action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String category = XParamUtils.getString("category", context);
        // An absent or empty category falls back to "All friends"; for example, member "u1,u2"
        // with no category adds both entries under "All friends".
        if (!StringUtils.hasLength(category)) {
            category = "All friends";
        }

        // Codes are used exactly as split, with no trimming, so "u1, u2" checks " u2" against
        // firmMember.
        for (String code : member.split(",")) {
            if (firmMember(site, subFirm, code)) {
                final MemberList list = new MemberList();
                list.setOwnercode(principal);
                list.setUsercode(code);
                list.setCategory(category);
                // The policy is stored as the enum constant's name string.
                list.setPolicy(PolicyType.FRIEND.name());
                list.setFullname(MemberManager.INSTANCE.getFullname(code));

                // Each code gets its own add call, so a code repeated in the parameter is added
                // more than once.
                memberBO.add(list);
            }
        }

        return new ObjectWebDataservice("SUCCESS");
    }
}
