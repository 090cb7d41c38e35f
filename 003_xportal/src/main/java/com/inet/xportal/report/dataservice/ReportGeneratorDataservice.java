package com.inet.xportal.report.dataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * build report. return report info.
 * 
 */
@Named("reportfilegenerator")
@XPortalDataService(roles = { "$firm_user" }, description = "Report service")
@XPortalPageRequest(uri = "report/file/generator", inherit = true, result = "json-xstream")
public class ReportGeneratorDataservice extends AbstractReportGenerator {

}
