/*
 * Lists report templates for the caller's profile and organization, filtered by the "procedure"
 * parameter. Any user with the "$firm_user" role may call it. A null query result is replaced by
 * an empty SearchDTO so the response always holds an object.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegatetaskuireportlist")
@XPortalDataService(description = "Report service", roles = { "$firm_user" })
@XPortalPageRequest(uri = "onegate/taskuireport/list", inherit = true, result = "json-xstream")
public class DeptTaskUIReportListDataservice extends DeptBaseAbstraction {

	// The template store queried by the service. Here it is named reportBO, though it is a
	// ReportTemplateBO rather than the summary BO used elsewhere.
	@Inject
	private ReportTemplateBO reportBO;

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel profile, SubFirmProfile suborgan,
			AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// Uses the register's profile ID and organization ID. When "procedure" is absent the
		// parameter read yields no filter value, and the last argument is fixed.
		SearchDTO<ReportTemplate> rpts = reportBO.query(register.getProfileID(), register.getOrganiId(),
				XParamUtils.getString("procedure", parameters), "");
		// Keeps the JSON result non-null when the query finds nothing or returns null.
		return new ObjectWebDataservice(rpts == null ? new SearchDTO<ReportTemplate>() : rpts);
	}

}
