/*
 * Updates a comment at social/comment/binaryremove, inside a transaction, after the base class has
 * loaded it. Only the comment's creator gets changes. The message is replaced when supplied, the
 * display name is refreshed from the current alias, and createComment is called with the
 * "gridfsUUID" parameter as lastFileUuid, which saves the comment and activity. Other callers get
 * the comment back unchanged, and a comment that did not load yields an empty ActivityComment.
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
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@XPortalDataService(roles = "$community", description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/binaryremove", inherit = true, transaction = true, result = "json-xstream")
@Named("socialcommentbinaryremove")
public class ActivityCommentBinaryRemoveDataservice extends ActivityCommentAbstraction {

	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile company, 
			String organId, Map<String, String> departments, String principal,
			ActivityStream activity, ActivityComment comment, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		if (comment != null) {
			if (principal.equals(comment.getCreator())) {
				// containsKey means an absent "message" keeps the old text, while a present one
				// replaces it even when empty.
				if (params.containsKey("message"))
					comment.setMessage(XParamUtils.getString("message", params));
				//Full name display
				comment.setFullname(SecurityUtil.getAlias());
				// With attachment false and no upload, the helper always saves the comment and
				// then the activity.
				this.createComment(activity, comment, XParamUtils.getString("gridfsUUID", params), false, null);
			}
			return new ObjectWebDataservice(comment);
		}
		return new ObjectWebDataservice(new ActivityComment());
	}

}
