/*
 * Handles the template list request for users with the admin role and answers in JSON, by querying
 * the template store for the current firm with optional filters taken from the request parameters.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * Template Report List Dataservice
 *
 */
@Named("onegaterpttemplatelist")
@XPortalDataService(roles = "$xgate_admin", description = "Report service")
@XPortalPageRequest(uri = "onegate/rpttemplate/list", inherit = true, result = "json-xstream")
public class TemplateReportListDataservice extends TemplateReportAbstraction {

    @Override
    protected WebDataService service(FirmRegisterDTO firmInf, FirmProfileModel profile,
            AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        // Scopes the query to the firm's profile and organisation IDs, filters it by the
        // "procedure" and "type" parameters as read through XParamUtils, and returns the result
        // wrapped in an ObjectWebDataservice.
        return new ObjectWebDataservice(getTemplateBO().query(firmInf.getProfileID(), firmInf.getOrganiId(),
                XParamUtils.getString("procedure", param), XParamUtils.getString("type", param)));
    }

}
