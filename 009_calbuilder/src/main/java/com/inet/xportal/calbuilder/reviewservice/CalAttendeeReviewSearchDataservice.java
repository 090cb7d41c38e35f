/*
 * Reviewer endpoint that searches by keyword within a sub firm and returns the matches as a list.
 * It requires a firmPrefix parameter and collects the sub firm's departments through the inherited
 * departments helper. It then hands the result list to keywordSearch.
 */
package com.inet.xportal.calbuilder.reviewservice;

import com.inet.xportal.calbuilder.cmmservice.CalElementAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("calbuilderreviewattendee")
@XPortalDataService(roles = { "$calendar_reviewer" }, description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/reviewattendee", inherit = true, result = "json-xstream")
public class CalAttendeeReviewSearchDataservice extends CalElementAbstraction
{

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected WebDataService biz(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException
	{
		// firmPrefix comes from the request, apart from the subfirm the base class resolves;
		// without it the request fails with FIRM_PREFIX_MISSED.
		String firmPrefix = XParamUtils.getString("firmPrefix", params);

		if (!StringUtils.hasLength(firmPrefix))
		{
			logger.error("Firm prefix is required");
			action.getViolation().add(new ViolationDTO("FIRM_PREFIX", "FIRM_PREFIX", 1, "FIRM_PREFIX_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		List items = new ArrayList();

		Map departments = departments(site, subfirm);
		// When the department map is null or empty, keywordSearch receives null instead of an
		// empty list; otherwise it gets the map's values.
		List depts = CollectionUtils.isEmpty(departments) ? null : new ArrayList(departments
				.values());
		
		// keyword is passed on as read, with no emptiness check here.
		String keyword = XParamUtils.getString("keyword", params);
		
		// Whatever keywordSearch adds to items is what the response carries, since the same list
		// is wrapped below.
		keywordSearch(site, subfirm, items, depts, firmPrefix, keyword);
		
		return new ListWebDataservice(items);
	}

}
