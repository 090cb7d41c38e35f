/*
 * Streams an already generated report back to the caller, looked up by its reportID within the
 * resolved site. The request is rejected with a violation and a WebOSBOException when the ID is
 * empty, when no record matches, or when the record has no stored content reference. The download
 * response is set up only after all three checks pass. The file content itself is copied through a
 * callback that hands the loaded record and the response stream to the document BO.
 */
package com.inet.xportal.report.dataservice;

import com.inet.xportal.report.bo.ReportDocumentBO;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.report.tmplservice.BaseReportAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * download a generated report.
 * 
 */
@Named("reportfiledownload")
@XPortalDataService(roles = { "$firm_user" }, description = "Report service")
@XPortalPageRequest(uri = "report/file/download", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class ReportDownloadDataservice extends BaseReportAbstraction {

    @Inject
    private ReportDocumentBO reportBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Each failed check below records a distinct violation code on the action before throwing,
        // so the client can tell a missing ID from an unknown report or from empty content.
        String reportID = XParamUtils.getString("reportID", params);
        if (!StringUtils.hasLength(reportID)) {
            logger.error("The reportID is required.");
            action.getViolation().add(new ViolationDTO("REPORT_ID", "REPORT_ID", 1, "REPORT_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        final ReportDocument reportInf = reportBO.loadByReportID(reportID, reportSiteID(action, params));
        if (reportInf == null) {
            logger.error("The reportID {} is not found from database.", reportID);
            action.getViolation().add(new ViolationDTO("REPORT_ID", "REPORT_ID", 1, "REPORT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // An empty GridFS UUID means there is nothing stored to stream, so the download is refused
        // rather than sending an empty file.
        if (!StringUtils.hasLength(reportInf.getGridFsUUID())) {
            logger.error("The reportID {} could not generated.", reportID);
            action.getViolation().add(new ViolationDTO("REPORT_CONTENT", "REPORT_CONTENT", 1, "REPORT_CONTENT_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }
        // download the report file.
        return new ObjectWebDataservice(((FileDownloadAction) action).service(false, reportInf.getMimetype(),
                reportInf.reportFullName(), new IStreamRead() {

                    /**
                     * @see com.inet.xportal.web.interfaces.IStreamRead#read(java.io.OutputStream)
                     */
                    @Override
                    public void read(OutputStream stream) {
                        // Passes the loaded record, not the ID, together with the output stream to
                        // the BO overload; reportInf is declared final so this anonymous class can
                        // capture it.
                        reportBO.loadByReportID(reportInf, stream);
                    }
                }));
    }

}
