/*
 * Creates a report template bound to a procedure. Only the "$xgate_admin" role may call it, within
 * a transaction, through a file-upload action. The "procedure" parameter must be present and
 * registered in a task-UI map for the organization. Each failure adds a violation to the action
 * and throws. On success the bound ReportTemplate is tied to that map's organization and procedure
 * and saved through saveReport.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("onegaterpttemplatecreate")
@XPortalDataService(description = "Report service", roles = { "$xgate_admin" })
@XPortalPageRequest(uri = "onegate/rpttemplate/create", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class TemplateReportCreateDataservice extends TemplateReportAbstraction {

	// Resolves the procedure to its task-UI map.
	@Inject
	private ProdTaskUIMapBO taskMapBO;

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel profile, AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		String procedure = XParamUtils.getString("procedure", parameters);
		// StringUtils.hasLength is false for both null and "", so a missing and an empty
		// "procedure" fail the same way.
		if (!StringUtils.hasLength(procedure)) {
			logger.error("Procedure ID is required!");
			action.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// A null map means the procedure has no task-UI registration in this organization. That
		// case gets its own violation code.
		ProdTaskUIMap uiMap = taskMapBO.loadByProcedure(register.getOrganiId(), procedure);
		if (uiMap == null) {
			logger.error("Procedure {} is not registered with any taskUI!", procedure);
			action.getViolation()
					.add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_NOT_REGISTERED"));
			throw new WebOSBOException("Bad request!");
		}
		// The request is bound to a ReportTemplate model. Application and module are then
		// overwritten from the map, so values sent by the client for them do not survive.
		ReportTemplate template = action.getModel(ReportTemplate.class);
		template.setApplication(uiMap.getOrganId());
		template.setModule(uiMap.getProcedureID());
		// The cast relies on the page request naming FileUploadAction as its action class.
		// saveReport receives the upload action together with the raw parameters.
		return saveReport(template, ((FileUploadAction) action), parameters);
	}

}
