/*
 * Removes an organization's expressway acceptance by organId. The id is read from the request
 * parameters and the stored organization is loaded by that id. The record is then deleted by its
 * own uuid, not by the organId. Each failed check adds a violation to the action and throws, so
 * nothing is removed on bad input.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ExpwayOrganizationBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.ExpwayOrganization;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 
 * The organization expressway unaccepted service
 * 
 * Parameters:
 * 
 * organId : organization ID
 * 
 *
 */
@Named("onegateexpwayunaccepted")
@XPortalDataService(roles ="$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/expwayunaccepted", inherit = true, transaction = true, result = "json-xstream")
public class DeptExpwayUnAcceptedDataservice extends DeptBaseAbstraction {

	/**
	 * Used both to look up the organization and to delete it.
	 */
	@Inject
	private ExpwayOrganizationBO organBO;

	@Override
	protected WebDataService service(FirmRegisterDTO firmRequest, FirmProfileModel model, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Get organization ID
		String organId = XParamUtils.getString("organId", params);
		// A null or empty organId stops the request with the ORGANID_MISSED violation.
		if (!StringUtils.hasLength(organId)) {
			logger.error("Organization ID is required.");
			action.getViolation().add(new ViolationDTO("ORGANID", "ORGANID", 1, "ORGANID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// Load organization by ID
		ExpwayOrganization organization = organBO.loadByID(organId);
		// An unknown id raises ORGANID_NOT_FOUND rather than passing silently.
		if (organization == null) {
			logger.error("Organization {} is not found.", organId);
			action.getViolation().add(new ViolationDTO("ORGANID", "ORGANID", 1, "ORGANID_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// Delete the organization
		organBO.remove(organization.getUuid());

		// The organization as it was loaded before removal is returned, so the caller can see what
		// was deleted.
		return new ObjectWebDataservice(organization);
	}
}
