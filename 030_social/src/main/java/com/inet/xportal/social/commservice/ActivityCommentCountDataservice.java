/*
 * Returns comment counts at social/comment/count. When the "activity" parameter holds several
 * comma-separated ids, loading is skipped and the raw string becomes the uuid of a transient
 * ActivityStream; a single id is loaded by the inherited code. service() passes that uuid, whether
 * a list or not, to commentsCount together with the organization, principal and department keys.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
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
@XPortalPageRequest(uri = "social/comment/count", inherit = true, result = "json-xstream")
@Named("socialcommentcount")
public class ActivityCommentCountDataservice extends ActivityStreamAbstraction {
	
	@Override
	protected ActivityStream loadActivityStream(SiteDataModel site, SubFirmProfile company, Map<String, String> departments, String organId, String principal,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// A comma-separated list of activity ids is passed through as-is
		String stream = XParamUtils.getString("activity", params);
		// For example, "a1,b2" becomes the uuid "a1,b2" with no lookup. "a1" has no comma and is
		// loaded normally, and an empty value also falls through to the base.
		if (StringUtils.hasLength(stream) && stream.contains(",")) {
			ActivityStream activity = new ActivityStream();
			activity.setUuid(stream);
			return activity;
		}
		return super.loadActivityStream(site, company, departments, organId, principal, action, params);
	}
	
	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile company, String organId, Map<String, String> departments,
			String principal, ActivityStream activity, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Whether a comma list is split into several counts is decided inside commentsCount.
		return new ObjectWebDataservice(this.activityBO.commentsCount(activity.getUuid(), organId, principal, new ArrayList<String>(departments.keySet())));
	}

}
