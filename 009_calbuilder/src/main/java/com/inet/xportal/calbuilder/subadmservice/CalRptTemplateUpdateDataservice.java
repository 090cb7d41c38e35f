/*
 * Adds or replaces a calendar report template from an uploaded file. loadReportTemplate returns
 * the stored template matching site, "CALENDAR-REPORT", organization, type and name, or builds a
 * new one from the request model. service then sets the description and chooses update or save by
 * whether the template has a UUID. The annotation runs the request in a transaction and uses the
 * file upload action.
 */
package com.inet.xportal.calbuilder.subadmservice;

import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("calbuildertmpupdate")
@XPortalDataService(roles = "$sub_admin", description = "Report Template service")
@XPortalPageRequest(uri = "calbuilder/template/update", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class CalRptTemplateUpdateDataservice extends
        CalTemplateAbstraction {

    @Override
    protected ReportTemplate loadReportTemplate(FirmProfileDTO org, AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException {
        String rsType = XParamUtils.getString("type", request);
        String name = XParamUtils.getString("name", request);

        // Both type and name are required here, with no default name; a missing name is still
        // reported under the REPORT_TYPE violation.
        if (!StringUtils.hasLength(rsType) || !StringUtils.hasLength(name)) {
            logger.error("Report type is required");
            action.getViolation().add(new ViolationDTO("REPORT_TYPE",
                    "REPORT_TYPE", 1, "REPORT_TYPE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        ReportTemplate rst = getTemplateBO()
                .loadByApplication(action.getSiteID(), "CALENDAR-REPORT", org.getOrganiId(), rsType, name);
        // With no stored match, the base method supplies module, site and application from the
        // request model, and the requested type and name are set on top.
        if (rst == null) {
            rst = super.loadReportTemplate(org, action, request);
            rst.setType(rsType);
            rst.setName(name);
        }
        return rst;
    }

    @Override
    protected WebDataService service(SiteDataModel site, FirmProfileDTO org, ReportTemplate tm,
            AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException {
        // An absent description becomes an empty string, replacing any previous one.
        tm.setDescription(XParamUtils.getString("description", request, ""));
        // A stored template carries a UUID and is overwritten in place; one without a UUID is
        // saved as a new record.
        if (StringUtils.hasLength(tm.getUuid())) {
            logger.debug("Update template !");
            return updateReport(tm, (FileUploadAction) action);
        } else {
            logger.debug("Add new template !");
            return saveReport(tm, (FileUploadAction) action, request);
        }
    }
}
