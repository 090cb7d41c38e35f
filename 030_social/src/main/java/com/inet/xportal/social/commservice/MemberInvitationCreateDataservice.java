/*
 * Records an invitation from the calling user to another member and notifies that member, but only
 * when isEmployee returns false for that member. The service method first checks the "member" and
 * "category" request parameters. It then builds a StandByList entry, stores it through standByBO
 * and passes the recipient and redirect keys to notifyMessage. notifyMessage forwards them to the
 * letter-template bean. The reply is the string "SUCCESS" whether or not an invitation was
 * created.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.bo.VMLetterTemplateBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.StandByListBO;
import com.inet.xportal.social.model.StandByList;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * invitation to the corresponding object
 *
 *
 */
@Named("socialinvitationcreate")
@XPortalDataService(roles = "$community", description = "Social Invitation service")
@XPortalPageRequest(uri = "social/invitation/create", inherit = true, transaction = true, result = "json-xstream")
public class MemberInvitationCreateDataservice extends SocialBaseAbstraction {

    /**
     * Store for invitation entries; this service only adds to it.
     */
    @Inject
    private StandByListBO standByBO;

    @Override
    protected WebDataService service(final SiteDataModel site, final SubFirmProfile subFirm, final String organId,
            final Map<String, String> departments, final String principal, final AbstractBaseAction action,
            final Map<String, Object> context) throws WebOSBOException {

        // Both parameter checks run before any write, so a missing member or category adds a
        // violation, throws and stores nothing.
        final String member = XParamUtils.getString("member", context);
        if (!StringUtils.hasLength(member)) {
            logger.error("The member is required.");
            action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // This check runs after the member check, so a request missing both parameters reports
        // only MEMBER_MISSED.
        final String category = XParamUtils.getString("category", context);
        if (!StringUtils.hasLength(category)) {
            logger.error("The category is required.");
            action.getViolation().add(new ViolationDTO("CATEGORY", "CATEGORY", 1, "CATEGORY_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("Load site : {}", action.getSiteID());

        // check member is employee 
        if (!isEmployee(site, subFirm, member)) {
            // create invitation
            final StandByList invitation = new StandByList();
            // The principal is kept as the inviter code, while the display name comes from
            // SecurityUtil.getAlias() and not from a request parameter.
            invitation.setInviter(principal);
            invitation.setFullname(SecurityUtil.getAlias());
            invitation.setCompany(SocialUtil.companyName(site, subFirm));
            invitation.setCategory(category);
            invitation.setUsercode(member);
            // The optional "memberName" parameter falls back to the member code itself; for
            // example, member "u42" with no memberName stores username "u42".
            invitation.setUsername(XParamUtils.getString("memberName", context, member));

            // The entry is stored before notifyMessage runs, so a failure while notifying is
            // raised after the add call has already been made.
            standByBO.add(invitation);

            logger.debug("Message notification");
            final Map<String, String> params = new HashMap<>();
            // Keys the notification carries so desktop and mobile clients can be sent to the
            // invitation list.
            params.put("redirectURL", "INVITATION_LIST");
            params.put("mredirectURL", "MOBILE_INVITATION_LIST");
            // organId is passed as the sub argument and the letter subject is empty; the only
            // recipient is the invited member.
            notifyMessage(action.getSiteID(), organId, action.getMultilangual(), "SOCIAL-INVITATION-NOTIFY", action.getModule(),
                    "", invitation.getInviter(), invitation.getFullname(), params, new HashMap<>(),
                    CollectionUtils.asList(member));
        }

        // The same reply is sent when the invitation is skipped because the member counts as an
        // employee.
        return new ObjectWebDataservice("SUCCESS");
    }

    /**
     * notification
     * 
     * @param siteid
     * @param sub
     * @param multilangual
     * @param nofityID
     * @param module
     * @param letterSubject
     * @param creator
     * @param sender
     * @param params
     * @param replacer
     * @param toUsers
     * @throws com.inet.xportal.web.exception.WebOSBOException
     */
    private void notifyMessage(final String siteid, final String sub, final String multilangual, final String nofityID,
            final String module, final String letterSubject, final String creator, final String sender,
            final Map<String, String> params, final Map<String, String> replacer, final List<String> toUsers)
            throws WebOSBOException {
        // A null or empty recipient list returns before the template bean is looked up, so nothing
        // is sent.
        if (CollectionUtils.isEmpty(toUsers)) {
            return;
        }

        // Only the sender name goes into this map; the caller's replacer map is passed on
        // separately.
        final Map<String, Object> replace = new HashMap<>();
        replace.put("sender", sender);
        // The template bean is fetched from the web context cache on every call, not injected.
        final VMLetterTemplateBO letterBO = WebContext.INSTANCE.cache().getBean(VMLetterTemplateBO.class);
        letterBO.pushNotify(siteid, sub, multilangual, nofityID, replace, letterSubject, module, creator, sender,
                toUsers, params, replacer);
    }
}
