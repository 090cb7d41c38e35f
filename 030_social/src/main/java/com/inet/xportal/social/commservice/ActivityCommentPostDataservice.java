/*
 * Handles social/comment/post through a FileUploadAction. It builds a new comment from the request
 * model, fills in the activity, author and display data, and settles its access policies: either
 * its own, or a copy of the activity stream's. The service step then saves the comment with
 * createComment. If that gave the comment a UUID, it works out the recipients from the comment's
 * policies and sends them a comment notification.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("socialcommentpost")
@XPortalDataService(roles = {"$community"}, description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/post", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class ActivityCommentPostDataservice extends ActivityCommentAbstraction {

    @Override
    protected ActivityComment loadActivityComment(SiteDataModel siteDataModel,
                                                  SubFirmProfile subFirmProfile, String organId,
                                                  Map<String, String> departments, String principal,
                                                  ActivityStream activityStream, AbstractBaseAction action,
                                                  Map<String, Object> ps) throws WebOSBOException {
        // The comment is bound from the request parameters. A null or empty message adds a
        // MESSAGE_MISSED violation to the action and aborts with WebOSBOException before anything
        // is saved.
        ActivityComment comment = action.getModel(ActivityComment.class);
        if (!StringUtils.hasLength(comment.getMessage())) {
            logger.error("The message is required.");
            action.getViolation().add(new ViolationDTO("MESSAGE", "MESSAGE", 1, "MESSAGE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // These server-side values overwrite whatever the client sent for activity, creator,
        // display name and avatar, so the request cannot set them.
        comment.setActivityID(activityStream.getUuid());
        comment.setCreator(principal);
        comment.setFullname(SecurityUtil.getAlias());
        // Starts as not inheriting; only the fallback below switches this to true.
        comment.setPolicyInherit(false);
        comment.setAvataUrl(SecurityUtil.avataUrl());

        aliasUpdate(comment, ps);

        // Policies may be set by this step; the emptiness check below tests what it left on the
        // comment.
        policyComment(siteDataModel, subFirmProfile, organId, departments, principal, comment,
                commentInherit(organId, departments, principal, activityStream, comment, action, ps), action, ps);

        // no own policies given: inherit them from the activity stream
        if (CollectionUtils.isEmpty(comment.getPolicies())) {
            // In the fallback the comment takes the stream's published flag as well as a copy of
            // its policies, and is marked as inheriting.
            comment.setPublished(activityStream.isPublished());
            comment.setPolicyInherit(true);
            SocialUtil.copyPolicies(activityStream.getPolicies(), comment.getPolicies());
        }

        return comment;
    }

    @Override
    protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile subFirmProfile, String organId,
                                     Map<String, String> departments, String principal, ActivityStream activityStream,
                                     ActivityComment comment, AbstractBaseAction action, Map<String, Object> ps
    ) throws WebOSBOException {

        // No existing upload id is passed when posting; the update service reads one from the
        // gridfsUUID parameter instead.
        String uuid = "";

        // The fourth argument is true here and false on update. The cast relies on the
        // FileUploadAction named in the page request.
        createComment(activityStream, comment, uuid, true, (FileUploadAction) action);

        // A UUID after createComment is taken as the sign that the comment was stored. Without
        // one, no notification is sent and the comment is returned as it is.
        if (StringUtils.hasLength(comment.getUuid())) {
            ArrayList iSocialMembers = new ArrayList<>();
            // The empty list and the returned string are both handed to notifyMessage, so
            // memberBuilder, working from the comment's policies, is where the recipients come
            // from.
            String members = memberBuilder(siteDataModel, subFirmProfile, principal, iSocialMembers, comment.getPolicies());

            logger.debug("Comment notify to {}....", members);

            // The notification refers to the activity stream UUID, with type "comment", the
            // SOCIAL-ACTIVITY-NOTIFY key and the action's site and language settings.
            notifyMessage(iSocialMembers, members, organId, comment, activityStream.getUuid(), "comment", action.getSiteID(), action.getMultilangual(), "SOCIAL-ACTIVITY-NOTIFY", "iSocial");
        }

        return new ObjectWebDataservice(comment);
    }
}
