/*
 * Reports the generation status of a stored report, looked up by reportID within the resolved
 * site, as a bare JSON value.
 */
package com.inet.xportal.report.dataservice;

import com.inet.xportal.report.bo.ReportDocumentBO;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.report.tmplservice.BaseReportAbstraction;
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

import org.apache.shiro.util.StringUtils;

/**
 * The service for checking the status of a report
 * 
 * 
 */
@Named("reportstatuscheckingservice")
@XPortalDataService(roles = { "$firm_user" }, description = "Report service")
@XPortalPageRequest(uri = "report/file/chkstatus", inherit = true, result = "json-xstream")
public class ReportStatusCheckingService extends BaseReportAbstraction {

    @Inject
    private ReportDocumentBO reportBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String reportID = XParamUtils.getString("reportID", params);
        if (!StringUtils.hasLength(reportID)) {
            logger.error("The reportID is required.");
            // A missing ID is rejected outright, but an unknown ID is not treated as an error; see
            // the not-found branch below.
            throw new WebOSBOException("Bad request!");
        }
        ReportDocument document = reportBO.loadByReportID(reportID, reportSiteID(action, params));
        // When no record matches, the answer is 1, the same value a stored report with status 1
        // would give, so callers cannot tell the two apart from the response alone.
        if (document == null) {
            // no such report: answer with status 1
            return new ObjectWebDataservice(1);
        }
        // Status 0 is the value the refresh service treats as still generating; other values are
        // passed through unchanged.
        return new ObjectWebDataservice(document.getStatus());
    }
}
