/*
 * Runs the configured user-profile search against the request context and tags each hit with an
 * action code in the profileID field of its MemberDTO. The tag is NO-ACTION when
 * memberBO.existedMember or firmMember is true for that user. It is WL-ACTION when only
 * standByBO.existedMember is true, and ACTION otherwise. The returned total is the search result's
 * own total, not the size of the tagged list.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.StandByListBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * invitation search
 *
 *
 */
@Named("socialinvitationsearch")
@XPortalDataService(roles = "$community", description = "Social Invitation service")
@XPortalPageRequest(uri = "social/invitation/search", inherit = true, result = "json-xstream")
public class MemberInvitationSearchDataservice extends SocialBaseAbstraction {

    /**
     * Invitation store, consulted only for the WL-ACTION check.
     */
    @Inject
    private StandByListBO standByBO;

    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // The total stays 0 and the list stays empty when the search returns null or a total of
        // zero or less.
        int total = 0;
        final List<MemberDTO> list = new ArrayList<>();
        // Two empty strings are passed as the leading arguments, and everything else the search
        // uses comes from the request context.
        final BaseSearchDTO dto = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().search("", "", context);
        if (dto != null && dto.getTotal() > 0) {
            total = dto.getTotal();
            // Items are cast through a raw List to BaseUserDTO; an item of another type would
            // throw ClassCastException here.
            for (final BaseUserDTO user : (List<BaseUserDTO>) (List) dto.getItems()) {
                final MemberDTO member = new MemberDTO(user.getUsername(), user.getFullname(), user.getTitle());
                // Order matters: a user who passes this test gets NO-ACTION even if a standby
                // entry exists, because standByBO is checked only when this test fails.
                if (memberBO.existedMember(principal, user.getUsername()) || firmMember(site, subFirm, user.getUsername())) {
                    member.setProfileID("NO-ACTION");
                } else if (standByBO.existedMember(principal, user.getUsername())) {
                    member.setProfileID("WL-ACTION");
                } else {
                    member.setProfileID("ACTION");
                }
                list.add(member);
            }
        }

        // The list holds the items of this search call, while total is dto.getTotal(), so the two
        // need not match.
        return new ObjectWebDataservice(new SearchDTO(list, total));
    }
}
