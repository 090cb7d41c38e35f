package com.inet.xportal.framecore.admservice;

import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 
 * Query available organizations and return them as a list
 * 
 *
 */
@Named("onegateexpwayavailable")
@XPortalDataService(roles ="$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/expwayavailable", inherit = true, result = "json-xstream")
public class DeptExpwayAvailableDataservice extends DeptBaseAbstraction {

	@Inject
	private CamelUtilBO utilBO;

	/**
	 * Lists the firms registered under the "EXPWAY-FRAME-FACTORY" key for this firm profile. No request
	 * parameter is read, so every caller with the role gets the same list.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected WebDataService service(FirmRegisterDTO firmRequest, FirmProfileModel model, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Query firms of the expressway frame factory
		List folders = utilBO.queryFirm(model, "EXPWAY-FRAME-FACTORY");
		// The result of queryFirm is wrapped without filtering or conversion.
		return new ListWebDataservice(folders);
	}

}
