/*
 * Builds a report from a template and streams it straight back as a download in the same request,
 * for the URI report/direct/download. It reuses the inherited service flow, which resolves the
 * site and template IDs and builds the parameters. It changes only the final builder call.
 */
package com.inet.xportal.report.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

import javax.inject.Named;

/**
 * build the report and download it directly.
 * 
 */
@Named("reportdirectdownload")
@XPortalDataService(roles = { "$firm_user" }, description = "Report service")
@XPortalPageRequest(uri = "report/direct/download", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class ReportDirectDownloadDataservice extends AbstractReportGenerator {

    /**
     * 
     * @see com.inet.xportal.report.dataservice.AbstractReportGenerator#reportBuilder(java.lang.String, java.lang.String,
     *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected Object reportBuilder(String site, String templateID, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // Same builder call as the parent's, but it also passes the action as a
        // FileDownloadAction; the cast relies on the page request declaring that action class.
        return reportBO.reportBuilder(action.getWebScope().copeScope(), site, templateID, action.getUploadSaveDir(),
                (FileDownloadAction) action, params);
    }
}
