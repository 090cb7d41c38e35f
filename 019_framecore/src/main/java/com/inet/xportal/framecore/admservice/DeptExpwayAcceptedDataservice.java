/*
 * Records an organization as accepted for the expressway. The request's ExpwayOrganization is
 * taken from the action, an organId is required, and the organization is stored through
 * ExpwayOrganizationBO. The page request is declared with transaction = true, and the stored
 * organization is returned as a JSON object with its uuid filled in.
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The organization register accepted service
 * 
 * Parameters:
 * 
 * organId : organization ID <br>
 * 
 *
 */
@Named("onegateexpwayaccepted")
@XPortalDataService(roles ="$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/expwayaccepted", inherit = true, transaction = true, result = "json-xstream")
public class DeptExpwayAcceptedDataservice extends DeptBaseAbstraction {

	@Inject
	private ExpwayOrganizationBO organBO;

	@Override
	protected WebDataService service(FirmRegisterDTO firmRequest, FirmProfileModel model, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The organization is the action's model of type ExpwayOrganization, so its fields are
		// whatever the action holds for this request.
		ExpwayOrganization organization = action.getModel(ExpwayOrganization.class);
		// A null or empty organId is rejected. A violation is added to the action before the
		// throw, so the caller receives the ORGANID_MISSED code with the error.
		if (!StringUtils.hasLength(organization.getOrganId())) {
			logger.error("Organization ID is required.");
			action.getViolation().add(new ViolationDTO("ORGANID", "ORGANID", 1, "ORGANID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// Add organization account info
		organization.setUuid(organBO.add(organization));
		// The same instance that was stored is returned, now carrying the uuid that add returned.
		return new ObjectWebDataservice(organization);
	}
}
