/*
 * Builds an XLS report from a fixed template for the signed-in user and streams it back as a
 * download through the FileDownloadAction that the page request declares. The request parameters
 * are copied, extended with the caller's identity and site, and handed to ReportBuilder along with
 * the template and a fresh output file. ReportBuilder fills in the ReportDocument metadata and the
 * output. The file is sent only if it ends up non-empty, and its deletion is attempted on every
 * exit from the method.
 */
package com.inet.xportal.report.dataservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.report.utils.ReportBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Report direct
 */
@Named("reportdirecttest")
@XPortalDataService(roles = "$firm_user", description = "Report service")
@XPortalPageRequest(uri = "report/direct/test", action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class ReportDirectTestDataservice extends AbstractReportGenerator {
    /**
     * Builds the XLS report into a file of its own and streams it back through the download action. Any
     * failure becomes a REPORT_FAIL violation and a WebOSBOException.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String tempateXls = "/Users/alexsample/Desktop/report/report-1.xls";
        // A random UUID in the name gives each request its own output file, so concurrent requests
        // do not write to or delete each other's file.
        String output = "/Users/alexsample/Desktop/report/report-1-output-" + UUID.randomUUID() + ".xls";

        File templateFile = new File(tempateXls);
        File outputFile = new File(output);
        try {
            ReportDocument report = new ReportDocument();
            report.setCreated(new Date().getTime());
            report.setMimetype("application/vnd.ms-excel");
            report.setReportName("report-1.xls");
            // Copying leaves the caller's params unchanged. The four "_" entries are added on top
            // and overwrite any request values with the same keys.
            Map myParams = new HashMap(params);
            myParams.put("_userCode", SecurityUtil.getPrincipal());
            myParams.put("_userAlias", SecurityUtil.getAlias());
            myParams.put("_siteID", action.getSiteID());
            myParams.put("_sitePrefix", action.getSitePrefix());
            ReportBuilder.reportXlsBuilder(
                    action.getWebScope().copeScope(),
                    myParams,
                    report,
                    templateFile,
                    outputFile);

            // If the file is missing or empty, the download action gets no stream, yet the method
            // still returns SUCCESS.
            if (outputFile.exists() && outputFile.length() > 0) {
                // The cast holds because the page request names FileDownloadAction as its action;
                // any other action would throw here and end in the REPORT_FAIL branch.
                FileDownloadAction downloadAction = (FileDownloadAction) action;
                downloadAction.setInputStream(new FileInputStream(outputFile));
                downloadAction.setContentType(report.getMimetype());
                downloadAction.setFileName(report.getReportName());
                // A mimetype extension is appended only when the name has none. If the builder
                // keeps "report-1.xls", it already ends in xls and the name stays as set.
                if (!StringUtils.hasLength(FileUtils.getExtension(report.getReportName()))) {
                    String ext = MimeTypeUtil.getExtentionByMimeType(report.getMimetype());
                    if (StringUtils.hasLength(ext)) {
                        downloadAction.setFileName(report.getReportName() + "." + ext);
                    }
                }
            }
        } catch (Throwable t) {
            logger.error("TemplateID {} couldn't generated report. {}", t);
            action.getViolation().add(new ViolationDTO("TEMPLATE", "TEMPLATE", 1, "REPORT_FAIL"));
            throw new WebOSBOException("Bad request!");
        } finally {
            // Deletion is attempted on success and failure alike, so the per-request output file
            // is not kept.
            outputFile.delete();
        }
        return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
    }
}
