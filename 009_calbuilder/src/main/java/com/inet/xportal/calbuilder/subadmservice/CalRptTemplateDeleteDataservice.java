/*
 * Deletes one calendar report template of an organization. loadReportTemplate finds the stored
 * template by site, the fixed application "CALENDAR-REPORT", organization ID, type and name. It
 * records a violation and throws when the type is missing or nothing matches. The base class then
 * hands that template to service, which deletes it.
 */
package com.inet.xportal.calbuilder.subadmservice;

import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("calbuildertmpdelete")
@XPortalDataService(roles = "$sub_admin", description = "Report Template Delete service")
@XPortalPageRequest(uri = "calbuilder/template/delete", inherit = true, result = "json-xstream")
public class CalRptTemplateDeleteDataservice extends
        CalTemplateAbstraction {

    @Override
    protected ReportTemplate loadReportTemplate(FirmProfileDTO org, AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException {
        String rsType = XParamUtils.getString("type", request);
        if (!StringUtils.hasLength(rsType)) {
            logger.error("Report type is required");
            action.getViolation().add(new ViolationDTO("REPORT_TYPE",
                    "REPORT_TYPE", 1, "REPORT_TYPE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // When no name is sent, the default name registered for the type is used, so a request
        // with only type=X targets the built-in template of type X.
        String name = XParamUtils.getString("name", request, getReportName(rsType));

        ReportTemplate rst = getTemplateBO()
                .loadByApplication(action.getSiteID(), "CALENDAR-REPORT", org.getOrganiId(), rsType, name);
        // The violation tells the client which field failed before the request is rejected.
        if (rst == null) {
            action.getViolation().add(
                    new ViolationDTO("TEMPLATE", "TEMPLATE",
                            1, "REPORT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return rst;
    }

    @Override
    protected WebDataService service(SiteDataModel site, FirmProfileDTO org, ReportTemplate tm,
            AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException {
        // deleteReport works from the request rather than from tm; the tm check only decides
        // whether true or false is returned.
        if (tm != null) {
            deleteReport(action, request);
            return new ObjectWebDataservice(true);
        } else {
            return new ObjectWebDataservice(false);
        }
    }
}
