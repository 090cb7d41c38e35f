/*
 * Reviewer endpoint that loads one calendar element by its id and returns it as a JSON object,
 * without cancelling it. It makes the same loadElement call as the cancel endpoint but with mode
 * 6. The call also carries the current principal, the sub firm's organisation and the department
 * resolved by the base class.
 */
package com.inet.xportal.calbuilder.reviewservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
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

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("calbuilderreviewload")
@XPortalDataService(roles = { "$calendar_reviewer" }, description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/reviewload", inherit = true, result = "json-xstream")
public class CalElementReviewLoadDataservice extends CalReviewAbstraction
{

	// Fixed mode 6 for every request, ignoring params; loadElement receives it as its second
	// argument.
	@Override
	protected int getMode(Map<String, Object> params)
	{
		return 6;
	}

	@Override
	protected WebDataService biz(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException
	{
		// The element id is required; an absent or empty value fails with ELEMENT_MISSED before
		// any lookup.
		String elementId = XParamUtils.getString("element", params);

		if (!StringUtils.hasLength(elementId))
		{
			logger.error("Element ID is required");
			action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The current principal identifies the user for loadElement.
		String userCode = SecurityUtil.getPrincipal();

		logger.debug("Element {} of {} prefix ..", elementId, subfirm.getOrganiId());

		CalElement element = CalFactoryManager.INSTANCE.service()
				.loadElement(elementId, getMode(params), userCode, subfirm.getOrganiId(),
						getDepartment(subfirm, action, params));

		// getDepartment is evaluated a second time just for this log line.
		logger.debug("Element of {} department is found : {}", getDepartment(subfirm, action, params), element);

		// A null element and one with an empty UUID are treated the same: both add
		// ELEMENT_NOT_FOUND and abort the request.
		if (element == null || !StringUtils.hasLength(element.getUuid()))
		{
			logger.error("Element {} is not found!", elementId);
			action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		return new ObjectWebDataservice(element);
	}

}
