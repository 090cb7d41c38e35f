/*
 * Reviewer endpoint on calbuilder/acceptedlist that returns the search built by the inherited
 * reviewQuery as a single JSON object.
 */
package com.inet.xportal.calbuilder.reviewservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("calbuilderacceptedlist")
@XPortalDataService(roles = { "$calendar_reviewer" }, description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/acceptedlist", inherit = true, result = "json-xstream")
public class CalElementAcceptedListDataservice extends CalReviewAbstraction
{

	@Override
	protected WebDataService biz(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException
	{
		// reviewQuery receives the sub firm, the action and the request parameters.
		SearchDTO query = reviewQuery(subfirm, action, params);

		// A null query is swapped for a new empty SearchDTO, so the client gets an object rather
		// than null.
		query = query == null ? (new SearchDTO()) : query;

		return new ObjectWebDataservice(query);
	}

}
