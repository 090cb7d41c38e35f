/*
 * Handles social/comment/unlike for $community users, as the counterpart of the like service. When
 * a comment is given, it records an unlike by the current principal through ActivityMarkBO and
 * returns that comment. With no comment it returns an empty one.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.ActivityMarkBO;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("socialcommentunlike")
@XPortalDataService(roles = {"$community"}, description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/unlike", inherit = true, transaction = true, result = "json-xstream")
public class ActivityCommentUnlikeDataservice extends ActivityCommentAbstraction {
    // Business object used to record the unlike mark for a comment UUID and a principal.
    @Inject
    private ActivityMarkBO markBO;

    @Override
    protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile subFirmProfile, String organId, Map<String, String> departments, String principal, ActivityStream activityStream, ActivityComment activityComment, AbstractBaseAction action, Map<String, Object> ps) throws WebOSBOException {

        // A missing comment still gives a successful response, with an empty ActivityComment
        // instead of an error.
        if (null != activityComment) {
            // Keyed by comment UUID and principal; what an unlike without a prior like does is
            // left to markAsUnlike.
            markBO.markAsUnlike(activityComment.getUuid(), principal);

            return new ObjectWebDataservice(activityComment);
        }
        return new ObjectWebDataservice(new ActivityComment());
    }
}
