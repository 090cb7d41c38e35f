/*
 * Returns one page of comments on an activity stream for the comment wall request.
 * loadActivityComment supplies an empty ActivityComment, so the base class has a comment object
 * even though this service only lists comments. service picks the comment query by whether a
 * principal is signed in.
 */
package com.inet.xportal.social.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.commservice.ActivityCommentAbstraction;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("socialcommentwall")
@XPortalDataService(description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/wall", result = "json-xstream", inherit = true)
public class ActivityCommentWallDataservice extends ActivityCommentAbstraction {

	@Override
	protected ActivityComment loadActivityComment(SiteDataModel dataModel, SubFirmProfile subFirmProfile,
			String organId, Map<String, String> departments, String principal, ActivityStream activityStream,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		return new ActivityComment();
	}

	@Override
	protected WebDataService service(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final String organId, final Map<String, String> departments, final String principal,
			final ActivityStream activityStream, final ActivityComment activityComment, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		SearchDTO search = null;
		// Defaults are page 0 with 5 comments. The skip count is pageNumber * pageSize, so page 2
		// with size 5 skips 10 comments.
		int pageNumber = getPageNumber(params, 0);
		int pageSize = getPageSize(params, 5);
		// A signed-in principal gets the query that also takes the organization id and department
		// keys. Anonymous callers see comments only on published streams.
		if (StringUtils.hasLength(principal)) {
			search = activityBO.comments(activityStream.getUuid(), organId, new ArrayList<String>(departments.keySet()),
					principal, pageNumber * pageSize, pageSize);
		} else if (activityStream.isPublished()) {
			search = activityBO.comments(activityStream.getUuid(), pageNumber * pageSize, pageSize);
		}
		// When neither branch ran, for example an anonymous caller on an unpublished stream, an
		// empty SearchDTO is returned instead of null.
		return new ObjectWebDataservice(search == null ? new SearchDTO() : search);
	}
}
