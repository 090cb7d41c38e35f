/*
 * Returns a page of comments at social/comment/last. As in the count service, an "activity"
 * parameter containing a comma becomes the uuid of a transient ActivityStream instead of being
 * loaded, and a single id is loaded by the base class. service() turns the page number and size
 * into an offset and queries activityBO.comments, answering with an empty SearchDTO rather than
 * null.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@XPortalDataService(roles = "$community", description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/last", inherit = true, result = "json-xstream")
@Named("socialcommentlast")
public class ActivityCommentLastDataservice extends ActivityStreamAbstraction {

	@Override
	protected ActivityStream loadActivityStream(SiteDataModel site, SubFirmProfile company, Map<String, String> departments, String organId, String principal,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// A comma-separated list of activity ids is passed through as-is
		String stream = XParamUtils.getString("activity", params);
		// For example, "a1,b2" is passed on as one uuid string, while "a1" is loaded through the
		// inherited path.
		if (StringUtils.hasLength(stream) && stream.contains(",")) {
			ActivityStream activity = new ActivityStream();
			activity.setUuid(stream);
			return activity;
		}
		return super.loadActivityStream(site, company, departments, organId, principal, action, params);
	}

	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile company, String organId, Map<String, String> departments, String principal,
			ActivityStream activity, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		SearchDTO<ActivityComment> result = null;
		if (result == null) {
			// Defaults are page 0 and size 5. Page 3 with size 10 gives offset 30 and up to 10
			// comments.
			int pageNumber = getPageNumber(params, 0), pageSize = getPageSize(params, 5);
			// The department keys come before the principal in this call, unlike the order used
			// for commentsCount.
			result = activityBO.comments(activity.getUuid(), organId, new ArrayList<String>(departments.keySet()),principal, (pageNumber * pageSize), pageSize);
			// A null page from the BO becomes an empty SearchDTO, so the JSON result is always an
			// object.
			if (result == null)
				result = new SearchDTO<ActivityComment>();
		}
		return new ObjectWebDataservice(result);
	}

}
