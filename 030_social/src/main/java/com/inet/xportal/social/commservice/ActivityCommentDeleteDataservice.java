/*
 * Deletes a comment at social/comment/delete, inside a transaction. The base class loads the
 * comment named by the "comment" parameter within the activity. This class calls
 * activityBO.removeComment only when the caller is the comment's creator.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@XPortalDataService(roles = "$community", description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/delete", inherit = true, transaction = true, result = "json-xstream")
@Named("socialcommentdelete")
public class ActivityCommentDeleteDataservice extends ActivityCommentAbstraction {

	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile company, 
			String organId, Map<String, String> departments, String principal, 
			ActivityStream activity, ActivityComment comment, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		if (comment != null) {
			// Only the creator can delete. Either way, the comment is echoed back in the response.
			// socialcommentupdate checks the same way.
			if (principal.equals(comment.getCreator())) {
				// The principal is passed along with the activity and the comment to the removal.
				this.activityBO.removeComment(activity, comment, principal);
			}
			return new ObjectWebDataservice(comment);
		}
		// An empty comment is returned instead of null when nothing loaded.
		return new ObjectWebDataservice(new ActivityComment());
	}
}
