/*
 * Lists the calendar report templates of one organization. The service step first seeds that
 * organization's templates from the type-to-name table in CaltmplReportBO. It then writes the
 * template's module and application into the request, so the inherited queryReport filters on
 * them.
 */
package com.inet.xportal.calbuilder.subadmservice;

import com.inet.xportal.calbuilder.bo.CaltmplReportBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("calbuildertmplist")
@XPortalDataService(roles = "$community", description = "Report Template service")
@XPortalPageRequest(uri = "calbuilder/template/list", inherit = true, result = "json-xstream")
public class CalRptTemplateDataservice extends
        CalTemplateAbstraction {

    @Override
    protected WebDataService service(SiteDataModel site, FirmProfileDTO org, ReportTemplate tm, AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException {
        // A failed seeding is only logged as a warning, so the listing still runs over whatever
        // templates already exist.
        try {
            reportBO.firmTemplateInit(
                    CaltmplReportBO.reports,
                    action.getSiteID(), tm.getModule()
            );
        } catch (Throwable e) {
            logger.warn("Report template couldn't created.", e);
        }
        // The module holds the organization ID that the base loadReportTemplate put on tm.
        XParamUtils.updateRequest("module", tm.getModule(), action, request);
        XParamUtils.updateRequest("application", tm.getApplication(), action, request);

        return queryReport(action, request);
    }
}
