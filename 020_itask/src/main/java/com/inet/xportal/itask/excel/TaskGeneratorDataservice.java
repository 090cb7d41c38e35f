/*
 * Picks the Excel template for a report type, then hands off to the shared report generator. The
 * type parameter selects the template file name, and the template's UUID is written into params as
 * templateID. AbstractReportGenerator.service then builds the result from those params. The class
 * is exposed at firmtask/excel/generator to the $firm_user role, with json-xstream output.
 */
package com.inet.xportal.itask.excel;

import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.dataservice.AbstractReportGenerator;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("firmtaskexcelgenerator")
@XPortalDataService(roles = "$firm_user", description = "Excel service")
@XPortalPageRequest(uri = "firmtask/excel/generator", result = "json-xstream")
public class TaskGeneratorDataservice extends AbstractReportGenerator {
    private static final Logger logger = LoggerFactory.getLogger(TaskGeneratorDataservice.class);
    @Inject
    private ReportTemplateBO templateBO;

	public TaskGeneratorDataservice() {
	}

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		logger.debug("TaskGeneratorDataservice begin");
		// Application and module names are fixed, so only the type varies which template is looked
		// up for the current site.
		String applicationName = "XGate";
		String moduleName = "Report";
		String type = XParamUtils.getString("type", params);
		// The file name is the type plus a fixed suffix; for example, type task yields
		// taskReport.xls.
		String fileName = type+"Report.xls";
		ReportTemplate template = templateBO.loadByApplication(action.getSiteID(), applicationName, moduleName, type, fileName);
		// params is updated in place before super.service is called, so that call receives the
		// templateID.
		params.put("templateID", template.getUuid());
		logger.debug("TaskGeneratorDataservice ==> templateID: {}", template.getUuid());
		WebDataService service = super.service(action, params);
		logger.debug("TaskGeneratorDataservice: {}", service);
		return service;
	}
}
