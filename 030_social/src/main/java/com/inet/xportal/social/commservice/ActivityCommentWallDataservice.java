/*
 * Returns one page of comments on an activity stream as a JSON search result, for the comment-wall
 * URI. It overrides two hooks of ActivityCommentAbstraction: the comment loader hands back an
 * empty ActivityComment, and service queries activityBO.comments with the stream's uuid, the
 * organisation, the caller's department keys and the principal. A null query result is swapped for
 * an empty SearchDTO, so the response always wraps an object.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

@Named("socialcommentwall")
@XPortalDataService(roles = "$community", description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/wall", inherit = true, result = "json-xstream")
public class ActivityCommentWallDataservice extends ActivityCommentAbstraction {

    @Override
    protected ActivityComment loadActivityComment(SiteDataModel site, SubFirmProfile subfirm, String organId, Map<String, String> departments, String principal, ActivityStream activityStream,
            AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // A blank comment is returned, because the listing below reads no stored comment.
        return new ActivityComment();
    }

    @Override
    protected WebDataService service(SiteDataModel site, SubFirmProfile subfirm, String organId, Map<String, String> departments, String principal, ActivityStream activityStream,
            ActivityComment comment, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        int page = getPageNumber(params, 0);
        int size = getPageSize(params, 5);
        // The offset is page times size, so page 2 with size 5 skips 10 comments and asks for 5.
        // Only the keys of the department map are passed on.
        SearchDTO dto = activityBO.comments(activityStream.getUuid(), organId, new ArrayList<String>(departments.keySet()), principal, page*size, size);
        if(dto == null) {
        	dto = new SearchDTO();
        }
        return new ObjectWebDataservice(dto);
    }

}
