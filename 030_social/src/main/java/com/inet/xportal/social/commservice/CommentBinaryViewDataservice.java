/*
 * Streams a comment attachment for inline viewing at social/comment/inlineview, through
 * FileDownloadAction with a cached stream result. The binary request parameter selects the
 * attachment. It mirrors the download service, except that it returns true from inline() and calls
 * inlineService instead of downloadService.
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

@Named(value = "socialbinaryinlineview")
@XPortalDataService (roles = {"$community"}, description = "Document service")
@XPortalPageRequest (uri = "social/comment/inlineview", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class CommentBinaryViewDataservice extends ActivityCommentAbstraction
{
    // Returns true, unlike the download service, which returns false.
    protected boolean inline()
    {
        return true;
    }

    @Override
    protected WebDataService service (SiteDataModel dbModel, SubFirmProfile profile, String organId, Map<String, String> departments, String principal, ActivityStream activity,
            ActivityComment model, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
    {
        // The cast relies on the page request declaring FileDownloadAction as its action class.
        return new ObjectWebDataservice(inlineService((FileDownloadAction) action, model, XParamUtils.getString("binary", requestvalues)));
    }
}
