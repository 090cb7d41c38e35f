/*
 * Returns pages of activities for a wall at social/activity/wall. loadActivityStream is overridden
 * to return a blank ActivityStream, so no stored activity is needed. service asks
 * activityBO.search for one page using the organ, application, contextID, principal, types and
 * department keys, then runs socialPolicy on each item.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named(value = "socialactivitywall")
@XPortalDataService (roles = {"$community"}, description = "Social Activity service")
@XPortalPageRequest (uri = "social/activity/wall", inherit = true, result = "json-xstream")
public class ActivityStreamWallDataservice extends ActivityStreamAbstraction
{
	// Returning a blank model, never null, means the request needs no activity id.
	@Override
	protected ActivityStream loadActivityStream (SiteDataModel dbModel, SubFirmProfile profile, Map<String, String> departments, String organId, String principal, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
	{
		return new ActivityStream();
	}

	@Override	
	protected WebDataService service (SiteDataModel dbModel, SubFirmProfile profile, String organId, Map<String, String> departments, String principal, ActivityStream model, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
	{
		// page is zero-based and max defaults to 5. The offset is max * page, so page 2 with size
		// 5 skips 10 items and returns up to 5.
		int page = getPageNumber(requestvalues, 0);
		int max = getPageSize(requestvalues, 5);
		// "type" is comma-separated and defaults to MESSAGE. Results are limited to the keys of
		// the departments map.
		SearchDTO search = activityBO.search(organId, XParamUtils.getString("application", requestvalues, ""), XParamUtils.getString("contextID", requestvalues, ""), principal,
				Arrays.asList(XParamUtils.getString("type", requestvalues, EventType.MESSAGE.name()).split(",")), new ArrayList<>(departments.keySet()), max * page, max);
		
		// A null result becomes an empty SearchDTO, and the items are only processed when the
		// total is above zero.
		if (search == null) search = new SearchDTO();
		else if (search.getTotal() > 0)
		{
			// The items are cast to ActivityStream so that socialPolicy can be applied to each
			// one.
			for (ActivityStream activity : (List<ActivityStream>)(List)search.getItems())
			{
				socialPolicy(activity);
			}
		}
		return new ObjectWebDataservice(search);
	}

}
