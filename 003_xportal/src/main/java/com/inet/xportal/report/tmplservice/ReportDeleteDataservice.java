/*
 * Handles the report/template/delete request for users with the $sub_admin role by passing it to
 * the inherited deleteReport with the injected ReportTemplateBO.
 */
package com.inet.xportal.report.tmplservice;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("reportmpldelete")
@XPortalDataService(roles = "$sub_admin", description = "Report Template service")
@XPortalPageRequest(uri = "report/template/delete", inherit = true, result = "json-xstream")
public class ReportDeleteDataservice extends ReportAbstractionDataservice<ObjectDocument> {
    
    /**
     * Storage object that the inherited deleteReport uses to remove templates.
     */
    @Inject
    private ReportTemplateBO reportBO;
    
    @Override
    protected ReportTemplateAbstraction<ObjectDocument> getTemplateBO() {
        return reportBO;
    }
    
    /**
     * Delete report template
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        
        // Deletes one template given by its "template" parameter, or all templates of an
        // application or module, within the resolved site.
        return deleteReport(action, params);
    }
}
