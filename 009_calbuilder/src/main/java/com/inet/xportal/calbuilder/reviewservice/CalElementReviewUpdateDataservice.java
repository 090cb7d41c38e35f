/*
 * Loads one calendar element by id for a reviewer, applies the requested type and request fields
 * to it, saves it and returns it as JSON, attaching any uploaded files afterwards. biz loads the
 * element through the factory service, passing the fixed mode from getMode, the caller's
 * principal, the organization id and the department from getDepartment. It then edits the element,
 * saves it through updateElement and stores uploads in a second service call. A missing id, a
 * missing element or a failed update adds a violation to the action and throws WebOSBOException.
 */
package com.inet.xportal.calbuilder.reviewservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.data.CalendarType;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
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

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * <PRE>
 * Dataservice will be used for the calendar review process.
 * Main objective of this dataservice is, to update a calendar element
 * and return it to UI Tier. The output json format.
 * 
 * Required Mandatory Parameters are:
 * 	- element 	: is the id of the calendar
 * - Optional Parameters:
 * 	- type		: ORGANIZATION, COMMUNITY or DEPARTMENT; other values are ignored.
 * 	- uploaded files are attached to the updated calendar element.
 * </PRE>
 */
@Named("calbuilderreviewupdate")
@XPortalDataService(roles = "$calendar_reviewer", description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/reviewupdate", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class CalElementReviewUpdateDataservice extends CalReviewAbstraction {

    /**
     * Returns the same mode for every request, whatever the params hold; loadElement receives it
     * as its mode argument.
     */
    @Override
    protected int getMode(Map<String, Object> params) {
        return 6;
    }

    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile domainProfile, AbstractBaseAction _this,
            Map<String, Object> params) throws WebOSBOException {

        // Rejects the request before any lookup when no element id is given, recording the
        // violation ELEMENT_MISSED.
        String element = XParamUtils.getString("element", params);
        if (!StringUtils.hasLength(element)) {
            logger.error("Element ID is required");
            _this.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The same principal is used both to load the element and to save it.
        String userName = SecurityUtil.getPrincipal();

        logger.debug("Element {} of {} prefix ..", element, domainProfile.getOrganiId());
        // getDepartment may throw UnauthenticatedException here when no department is given and
        // the caller is not a firm reviewer.
        CalElement calElement = CalFactoryManager.INSTANCE.service().loadElement(element, getMode(params), userName,
                domainProfile.getOrganiId(), getDepartment(domainProfile, _this, params));

        logger.debug("Element of {} department is found : {}", getDepartment(domainProfile, _this, params),
                calElement);
        // An element counts as found only when it is non-null and has a non-empty uuid.
        if (calElement != null && StringUtils.hasLength(calElement.getUuid())) {

            // The type changes only on an exact match with one of the three enum names; for
            // example "organization" in lower case leaves the stored type as it was.
            String calType = XParamUtils.getString("type", params, "");
            if (CalendarType.ORGANIZATION.name().equals(calType) || CalendarType.COMMUNITY.name().equals(calType)
                    || CalendarType.DEPARTMENT.name().equals(calType)) {
                calElement.setType(calType);
            }

            // Request fields are copied onto the element only when isFirmCalendar accepts it,
            // while attendees are rebuilt from the params for every found element.
            if (isFirmCalendar(domainProfile, calElement)) {
                CalElementUtil.elementUpdate(dataModel, calElement, _this, params);
            }
            CalElementUtil.attendeeBuilder(calElement, params);

            // The saved element replaces the loaded one and is checked again, so a null or
            // uuid-less result is reported as not updated.
            calElement = updateElement(dataModel, domainProfile, calElement, userName, _this, params);
            if (calElement != null && StringUtils.hasLength(calElement.getUuid())) {
                // The cast holds because the page annotation sets FileUploadAction as the action
                // class.
                FileUploadAction uploadAction = (FileUploadAction) _this;
                // Files are stored only when at least one upload is present.
                if (StringUtils.hasLength(calElement.getUuid()) && !CollectionUtils.isEmpty(uploadAction.getFileUpload()))
                    CalFactoryManager.INSTANCE.service().updateElement(calElement, uploadAction);
                return new ObjectWebDataservice(calElement);
            } else {
                logger.error("Element {} is not updated!", element);
                _this.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_NOT_UPDATED"));
                throw new WebOSBOException("Bad request!");
            }
        } else {
            logger.error("Element {} is not found!", element);
            _this.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
    }
}
