/*
 * Handles the report/template/download request for users with the $firm_user role. It loads the
 * stored template named by the "uuid" parameter into a temporary file in the action's upload
 * directory. That file is then streamed back with the template's MIME type and a file name built
 * from the template's name and an extension. A failed check or a template that is not found adds a
 * violation and returns false, while success returns true.
 */
package com.inet.xportal.report.tmplservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("reporttemplatedownload")
@XPortalDataService(roles = "$firm_user", description = "Report template service")
@XPortalPageRequest(uri = "report/template/download", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class ReportTemplateDownloadDataservice extends ReportAbstractionDataservice<ObjectDocument> {
    @Inject
    private ReportTemplateBO reportTemlateBo;
    
    protected ReportTemplateAbstraction<ObjectDocument> getTemplateBO() {
        return reportTemlateBo;
    }
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        
        String uuid = XParamUtils.getString("uuid", params);
        
        // A missing uuid is reported as a must_be_not_null violation rather than thrown as an
        // exception.
        if (!StringUtils.hasLength(uuid)) {
            action.getViolation().add(new ViolationDTO("uuids", "must_be_not_null", 0, ""));
            return new ObjectWebDataservice(false);
        }
        
        // Appending the current time keeps repeated downloads of the same template apart. The name
        // must equal its own File.getName(), so a uuid holding a path part such as "../a" is
        // refused and the file stays inside the upload directory.
        String attachmentName = uuid + System.currentTimeMillis() + ".tmp";
        if (!attachmentName.equals(new File(attachmentName).getName())) {
            action.getViolation().add(new ViolationDTO("uuids", "invalid", 0, ""));
            return new ObjectWebDataservice(false);
        }
        
        File attachment = new File(action.getUploadSaveDir(), attachmentName);
        
        // A "site" parameter, when given, replaces the site from reportSiteID for the lookup.
        ReportTemplate reportTemplate = getTemplateBO().load(uuid,
                XParamUtils.getString("site", params, reportSiteID(action, params)), attachment);
        if (reportTemplate == null) {
            action.getViolation().add(new ViolationDTO("uuids", "invalid", 0, ""));
            return new ObjectWebDataservice(false);
        }
        
        try {
            // The cast relies on the page request declaring FileDownloadAction as its action, as
            // the annotation on this class does.
            FileDownloadAction downloadAction = (FileDownloadAction)action;
            downloadAction.setInputStream(new FileInputStream(attachment));
            downloadAction.setContentType(reportTemplate.getMimetype());
            // A MIME type with no known extension gives "ukn", so a template named "Sales" is then
            // sent as "Sales.ukn".
            String ext = MimeTypeUtil.getExtentionByMimeType(reportTemplate.getMimetype());
            if (!StringUtils.hasLength(ext)) {
                ext = "ukn";
            }
            downloadAction.setFileName(String.format("%s.%s", reportTemplate.getName(), ext));
        }
        catch (FileNotFoundException e) {
            // A temporary file that cannot be opened is logged and rethrown as a WebOSBOException.
            logger.error("Error occurs during downloading report template", e);
            throw new WebOSBOException("Error occurs during downloading report template", e);
        }
        return new ObjectWebDataservice(true);
    }
}
