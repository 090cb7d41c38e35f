/*
 * Publishes the inherited summary report at firmtask/report/summary for $firm_user roles, with the
 * result handed to the file download action as a stream.
 */
package com.inet.xportal.itask.report;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("firmtaskreportsummary")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow Report service")
@XPortalPageRequest(uri = "firmtask/report/summary", action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class SummaryReportDataservice extends SummaryReportAbstraction {
    
}
