/*
 * Lists the department's report templates by passing the request to queryReport from the report
 * base class, after DeptRptTemplateAbstraction has set subfirmID.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * 
 * Department report template list service
 * 
 */
@Named("onegatedeptrpttemplatelist")
@XPortalDataService(roles ="$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/deptrpttemplate/list", inherit = true, result = "json-xstream")
public class DeptRptTemplateDataservice extends DeptRptTemplateAbstraction {

	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile profile, AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		// The site and profile arguments are not read here. queryReport receives only the action
		// and the parameters.
		return queryReport(action, parameters);
	}
}
