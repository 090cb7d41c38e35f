/*
 * Updates a department report template from an upload request, declared transactional and run
 * through FileUploadAction. The work is done by passing the request to updateReport from the
 * report base class.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * department report template update service
 * 
 */
@Named("onegatedeptrpttemplateupdate")
@XPortalDataService(roles ="$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/deptrpttemplate/update", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DeptRptTemplateUpdateDataservice extends DeptRptTemplateAbstraction {

	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile profile, AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		// The cast relies on the page request naming FileUploadAction as its action. Any other
		// action type throws ClassCastException here.
		return updateReport((FileUploadAction) action, parameters);
	}
}
