/*
 * Handles a report-template update request. The annotations register it under the
 * "report/template/update" URI for the "$sub_admin" role, with a FileUploadAction and a JSON
 * result. service passes that action and the request parameters to the inherited updateReport,
 * which works with the template business object that getTemplateBO returns.
 */
package com.inet.xportal.report.tmplservice;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This is the Reports Data Service.
 */
@XPortalDataService(description = "Report Template service", roles = "$sub_admin")
@XPortalPageRequest(uri = "report/template/update", action = "com.inet.xportal.web.action.FileUploadAction", inherit = true, result = "json-xstream")
@Named("reportmplupdate")
public class ReportUpdateDataservice extends ReportAbstractionDataservice<ObjectDocument> {

    @Inject
    private ReportTemplateBO reportBO;

    @Override
    protected ReportTemplateAbstraction<ObjectDocument> getTemplateBO() {
        return reportBO;
    }

    protected WebDataService service(AbstractBaseAction abstractAction, Map<String, Object> params) throws WebOSBOException {
        // The cast relies on the page request naming FileUploadAction as its action; any other
        // action type throws ClassCastException here.
        FileUploadAction fileUploadAction = (FileUploadAction) abstractAction;
        return updateReport(fileUploadAction, params);
    }
    
}
