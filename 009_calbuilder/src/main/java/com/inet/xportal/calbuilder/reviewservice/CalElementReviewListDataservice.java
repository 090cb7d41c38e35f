/*
 * Reviewer endpoint on calbuilder/reviewlist with the same body as the accepted list: it returns
 * the inherited reviewQuery result as one JSON object.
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

@Named("calbuilderreviewlist")
@XPortalDataService(roles = { "$calendar_reviewer" }, description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/reviewlist", inherit = true, result = "json-xstream")
public class CalElementReviewListDataservice extends CalReviewAbstraction
{

	@Override
	protected WebDataService biz(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException
	{
		// The query is built from the sub firm, the action and the request parameters.
		SearchDTO query = reviewQuery(subfirm, action, params);

		// When reviewQuery gives null, an empty SearchDTO is returned in its place, so the
		// response is never null.
		query = query == null ? (new SearchDTO()) : query;

		return new ObjectWebDataservice(query);
	}

}
