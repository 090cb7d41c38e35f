/*
 * Streams a comment attachment as a download at social/comment/download, through
 * FileDownloadAction with a stream result. The binary request parameter selects the attachment.
 * The comment model and its activity come from ActivityCommentAbstraction, and downloadService
 * builds the streamed reply from the action, the comment and that parameter.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named(value = "socialcommentdownload")
@XPortalDataService (roles = {"$community"}, description = "Social Comment service")
@XPortalPageRequest (uri = "social/comment/download", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class CommentBinaryDownloadDataservice extends ActivityCommentAbstraction
{
    // Returns false, which sets this service apart from the inline-view service; that one returns
    // true.
    protected boolean inline()
    {
        return false;
    }

    @Override
    protected WebDataService service (SiteDataModel dbModel, SubFirmProfile profile, String organId, Map<String, String> departments, String principal, ActivityStream activity,
            ActivityComment model, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
    {
        // The action is cast to FileDownloadAction, matching the action class declared in the page
        // request annotation.
        return new ObjectWebDataservice(downloadService((FileDownloadAction)action, model, XParamUtils.getString("binary", requestvalues)));
    }
}
