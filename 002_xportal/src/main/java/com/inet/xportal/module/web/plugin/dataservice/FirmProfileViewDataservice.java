/*
 * Returns the current firm's profile for the signed-in principal. It loads the organization by
 * firm prefix, principal and organization id, strips fields with firmHideInfo, and wraps the
 * result of the inherited discoveryTrigger.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.util.FirmServiceUtil;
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

import java.util.Map;

import javax.inject.Named;

@Named("pluginfirmprofileview")
@XPortalPageRequest(uri = "plugin/firmprofile/view", result = "json-xstream", inherit = true)
@XPortalDataService(roles = "$firm_user", description = "Firm service")
public class FirmProfileViewDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		FirmInformation organ = utilBO.loadOrganization(siteDataModel, FirmServiceUtil.getFirmPrefix(action), SecurityUtil.getPrincipal(), FirmServiceUtil.getOrganId(siteDataModel, doamin));
		// A missing profile is first recorded as a FIRM_NOT_FOUND violation on the action and then
		// ends the request with WebOSBOException. The violation must be added before the throw so
		// it travels with the failed action.
		if (organ == null) {
			logger.error("Firm profile is not found.");
			action.getViolation().add(new ViolationDTO("FIRM_PROFILE", "FIRM_PROFILE", 1, "FIRM_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// firmHideInfo works on the loaded object itself, so the trimming shows up in what
		// discoveryTrigger receives.
		FirmServiceUtil.firmHideInfo(organ);
		return new ObjectWebDataservice(discoveryTrigger(organ));
	}
}
