/*
 * Handles the report/template/create request for users with the $sub_admin role. It checks that
 * the submitted template names both an application and a module, then stores the uploaded file
 * through saveReport with the injected ReportTemplateBO.
 */
package com.inet.xportal.report.tmplservice;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The new report saving.
 */
@Named("reportmplcreate")
@XPortalDataService(roles = "$sub_admin", description = "Report Template service")
@XPortalPageRequest(uri = "report/template/create", inherit = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class ReportCreateDataservice extends ReportAbstractionDataservice<ObjectDocument> {
    
    /**
     * Supplies the storage object that every inherited save, update, delete and query method goes
     * through.
     */
    @Inject
    private ReportTemplateBO reportBO;
    
    @Override
    protected ReportTemplateAbstraction<ObjectDocument> getTemplateBO() {
        return reportBO;
    }
    
    @Override
    protected WebDataService service(AbstractBaseAction uploadAction, Map<String, Object> params)
            throws WebOSBOException {
        // The action's request data is bound to a ReportTemplate model, and both its application
        // and its module must be non-empty.
        ReportTemplate model = uploadAction.getModel(ReportTemplate.class);
        if (!StringUtils.hasLength(model.getApplication())
                || !StringUtils.hasLength(model.getModule())) {
            
            logger.error("Application and Module are required");
            // A FILEDS_REQUIRED violation is added before throwing so the client sees which fields
            // failed.
            uploadAction.getViolation().add(
                    new ViolationDTO("FILEDS_REQUIRED", "FILEDS_REQUIRED",
                            1, "FILEDS_REQUIRED"));
            throw new WebOSBOException("Bad request!");
        }
        
        // The cast relies on the page request declaring FileUploadAction as its action, which
        // gives access to the uploaded file.
        return saveReport(model, (FileUploadAction) uploadAction, params);
    }
}
