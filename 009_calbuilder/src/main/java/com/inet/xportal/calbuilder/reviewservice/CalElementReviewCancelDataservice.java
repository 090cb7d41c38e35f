/*
 * Reviewer endpoint that cancels one calendar element inside a transaction. The element id comes
 * from the element parameter. The element is loaded for the current user, the sub firm's
 * organisation and the resolved department, using the fixed mode from getMode. Its alias members
 * are gathered into a DTO copy, and cancelCalendar turns that DTO into the returned element. A
 * missing id, an element that does not load, or a cancel result without a UUID each end in a
 * violation and WebOSBOException.
 */
package com.inet.xportal.calbuilder.reviewservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.data.CalElementDTO;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("calbuilderreviewcancel")
@XPortalDataService(roles = { "$calendar_reviewer" }, description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/reviewcancel", inherit = true, transaction = true, result = "json-xstream")
public class CalElementReviewCancelDataservice extends CalReviewAbstraction
{

	// Fixed mode 1 for every request, handed to loadElement regardless of params.
	@Override
	protected int getMode(Map<String, Object> params)
	{
		return 1;
	}

	@Override
	protected WebDataService biz(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException
	{
		String elementId = XParamUtils.getString("element", params);

		if (!StringUtils.hasLength(elementId))
		{
			logger.error("Element ID is required");
			action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The current principal is passed to loadElement along with the organisation and the
		// department.
		String userCode = SecurityUtil.getPrincipal();

		logger.debug("Element {} of {} prefix ..", elementId, subfirm.getOrganiId());

		CalElement element = CalFactoryManager.INSTANCE.service()
				.loadElement(elementId, getMode(params), userCode, subfirm.getOrganiId(),
						getDepartment(subfirm, action, params));

		if (element != null)
		{
			// The element is copied into a DTO so alias members can be attached before cancelling.
			CalElementDTO dto = new CalElementDTO();
			dto.copy(element);
			
			// The alias list starts empty, so aliasMembers fills it from scratch.
			dto.setAlias(new ArrayList<>());
			
			aliasMembers(site, subfirm, element, dto.getAlias(), action);
			
			element = cancelCalendar(dto, action, params);
		}

		// getDepartment is evaluated a second time just for this log line.
		logger.debug("Element of {} department is found : {}", getDepartment(subfirm, action, params), element);

		// This check covers an element that did not load as well as a cancel that returned null or
		// an element without a UUID; all of these report ELEMENT_NOT_FOUND.
		if (element == null || !StringUtils.hasLength(element.getUuid()))
		{
			logger.error("Element {} is not found!", elementId);
			action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		return new ObjectWebDataservice(element);
	}

}
