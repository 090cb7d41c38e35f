/*
 * Returns memberBO.members for the caller's organisation and principal, with no filtering or
 * paging of its own.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Member Search
 *
 *
 */
@Named("socialmembersearch")
@XPortalDataService(roles = "$community", description = "Social Member service")
@XPortalPageRequest(uri = "social/member/search", inherit = true, result = "json-xstream")
public class MemberSearchDataservice extends SocialBaseAbstraction {

    /**
     * Returns memberBO.members(organId, principal) as is. No request parameters are read, so the result
     * depends only on organId and the calling user.
     */
    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // There is no null check, so a null from members is wrapped as it is, unlike the empty
        // fallback in the member-list service.
        return new ObjectWebDataservice(memberBO.members(organId, principal));
    }
}
