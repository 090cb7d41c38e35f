/*
 * Serves social/announcement/news as JSON, returning a page of announcement activity streams
 * visible to the caller's organization, principal and departments. The stream-loading step is
 * replaced by an empty ActivityStream because the answer does not depend on one activity.
 * service() converts the paging parameters into an offset and asks activityBO.announcement for
 * that slice.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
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

@XPortalDataService(roles = "$community", description = "Social Announcement service")
@XPortalPageRequest(uri = "social/announcement/news", inherit = true, result = "json-xstream")
@Named("socialannouncementnews")
public class ActivityAnnouncementDataservice extends ActivityStreamAbstraction {
	/**
	 * Returns an empty stream instead of loading one, because service() reads only the organId, the
	 * principal, the departments and the paging parameters.
	 */
	@Override
	protected ActivityStream loadActivityStream(SiteDataModel site, SubFirmProfile company, Map<String, String> departments, String organId, String principal,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		return new ActivityStream();
	}
	
	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile company, String organId, Map<String, String> departments, String principal,
			ActivityStream activity, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Defaults are page 0 and size 5. The offset is pageNumber * pageSize, so page 2 with size
		// 5 skips 10 streams and takes 5.
		int pageNumber = getPageNumber(params, 0); int pageSize = getPageSize(params, 5);
		SearchDTO<ActivityStream> search = activityBO.announcement(organId, principal, new ArrayList<String>(departments.keySet()), pageNumber * pageSize, pageSize);
		// A null page from the BO is replaced with an empty SearchDTO, so the JSON result is an
		// object rather than null.
		if(search == null) search = new SearchDTO<ActivityStream>();
		return new ObjectWebDataservice(search);
	}
}
