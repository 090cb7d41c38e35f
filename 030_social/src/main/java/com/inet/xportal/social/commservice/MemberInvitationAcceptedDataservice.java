/*
 * Accepts pending invitations for the current user. The member parameter holds comma-separated
 * inviter codes; if it is missing, a MEMBER_MISSED violation is added and an exception is thrown.
 * For each code that has a standby entry, two MemberList relations are added, one in each
 * direction, and then the entry is removed. Codes with no entry are skipped, and SUCCESS is
 * returned however many matched.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.StandByListBO;
import com.inet.xportal.social.model.MemberList;
import com.inet.xportal.social.model.StandByList;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "socialinvitationaccepted")
@XPortalDataService (roles = {"$community"}, description = "Social Invitation service")
@XPortalPageRequest (uri = "social/invitation/accepted", inherit = true, transaction = true, result = "json-xstream")
public class MemberInvitationAcceptedDataservice extends SocialBaseAbstraction
{

    // Holds the pending entries, which are looked up by inviter and owner code.
    @Inject private StandByListBO standByBO;

    @Override
    protected WebDataService service(SiteDataModel dbModel, SubFirmProfile profile, String organId, Map<String, String> departments, String principal,
            AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException {
        String member = XParamUtils.getString("member", requestvalues);
        if (!StringUtils.hasLength(member)) 
        {
            logger.error("The member is required.");
            action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String category = XParamUtils.getString("category", requestvalues);
        // With no category sent, the owner's side of each new relation is filed under "All
        // friends".
        if (!StringUtils.hasLength(category)) category = "All friends";
        acceptedInvitation(principal, SecurityUtil.getAlias(), category, member);
        return new ObjectWebDataservice("SUCCESS");
    }
    //Waiting list is list from person want to access the information from inviter
    private void acceptedInvitation (String ownercode, String ownerFullname, String category, String member)
    {
        for (String c : member.split(","))
        {
            // The lookup uses this code as the inviter and the caller as the owner, so only
            // invitations addressed to the caller can be accepted.
            StandByList stdBy = standByBO.loadByInviter(c, ownercode);
            if (stdBy != null)
            {
                //Create the relation for owner
                MemberList ownermem =  new MemberList();
                ownermem.setOwnercode(ownercode);
                ownermem.setCategory(category);
                ownermem.setFullname(stdBy.getFullname()); 
                ownermem.setUsercode(stdBy.getInviter());
                // The id returned by add is stored back on the relation object.
                ownermem.setUuid(memberBO.add(ownermem));
    			//Create the relation for inviter
                MemberList inviterMem =  new MemberList();
                inviterMem.setOwnercode(stdBy.getInviter());
                inviterMem.setCategory(stdBy.getCategory());
                inviterMem.setFullname(ownerFullname); 
                inviterMem.setUsercode(ownercode);
                // The entry is removed only after both relations have been added.
                inviterMem.setUuid(memberBO.add(inviterMem));
    			//Remove from standbylist
                standByBO.remove(stdBy.getUuid());
            }
        }
    }

}
