/*
 * Handles social/comment/update through a FileUploadAction. It lets the comment's creator replace
 * its message, refreshes the author display name and saves the comment again with createComment.
 * Unless the notify parameter is false, it then notifies the members derived from the comment's
 * policies. A caller who is not the creator gets the comment back unchanged, and a missing comment
 * yields an empty one.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

@Named("socialcommentupdate")
@XPortalDataService(roles = {"$community"}, description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/update", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class ActivityCommentUpdateDataservice extends ActivityCommentAbstraction {
    @Override
    protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile subFirmProfile, String organId, Map<String, String> departments, String principal, ActivityStream activityStream, ActivityComment comment, AbstractBaseAction action, Map<String, Object> ps) throws WebOSBOException {
        if (null != comment) {
            // only the creator may change the comment
            if (principal.equals(comment.getCreator())) {
                // The message is replaced only when the request carries the key, so leaving the
                // key out keeps the stored text.
                if (ps.containsKey("message")) {
                    comment.setMessage(XParamUtils.getString("message", ps));
                }

                // The display name is refreshed from the current user on every edit, but creator
                // and avatar are left as stored.
                comment.setFullname(SecurityUtil.getAlias());

                // Unlike posting, the gridfsUUID request parameter is passed through and the
                // fourth flag is false.
                createComment(activityStream, comment, XParamUtils.getString("gridfsUUID", ps), false, (FileUploadAction) action);

                // notify defaults to true, so a client must send notify=false to update without
                // notifying anyone.
                boolean notify = XParamUtils.getBoolean("notify", ps, true);
                if (notify) {
                    ArrayList iSocialMembers = new ArrayList<>();

                    String members = memberBuilder(siteDataModel, subFirmProfile, principal, iSocialMembers, comment.getPolicies());

                    notifyMessage(iSocialMembers, members, organId, comment, activityStream.getUuid(), "comment", action.getSiteID(), action.getMultilangual(), "SOCIAL-ACTIVITY-NOTIFY", "iSocial");
                }
            }

            // Also reached when the principal is not the creator: the comment goes back without
            // changes and the request still succeeds.
            return new ObjectWebDataservice(comment);
        }

        return new ObjectWebDataservice(new ActivityComment());
    }

}
