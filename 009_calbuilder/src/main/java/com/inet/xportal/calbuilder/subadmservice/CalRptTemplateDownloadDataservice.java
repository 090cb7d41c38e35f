/*
 * Streams the stored file of one calendar report template back to the client. The template is
 * located the same way as for deletion: type is required, name falls back to the type's registered
 * default, and site, "CALENDAR-REPORT" and organization ID narrow the lookup. service then hands
 * the file's MIME type, full name and a writer callback to the download action, which pulls the
 * content from the template store.
 */
package com.inet.xportal.calbuilder.subadmservice;

import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.model.ReportTemplate;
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

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("calbuildertmpdownload")
@XPortalDataService(roles = "$sub_admin", description = "Report Template service")
@XPortalPageRequest(uri = "calbuilder/template/download", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class CalRptTemplateDownloadDataservice extends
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

        // An explicit name selects a custom template; without one the default name from
        // CaltmplReportBO.reports is used.
        String name = XParamUtils.getString("name", request, getReportName(rsType));

        ReportTemplate rst = getTemplateBO()
                .loadByApplication(action.getSiteID(), "CALENDAR-REPORT", org.getOrganiId(), rsType, name);
        if (rst == null) {
            action.getViolation().add(
                    new ViolationDTO("TEMPLATE", "TEMPLATE",
                            1, "REPORT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return rst;
    }

    @Override
    protected WebDataService service(SiteDataModel site, FirmProfileDTO org, final ReportTemplate tm,
            AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException {
        // The cast holds because the page-request annotation sets FileDownloadAction as the action
        // class for this URI.
        return new ObjectWebDataservice(
                ((FileDownloadAction) action).service(true, tm.getMimetype(), tm
                        .templateFullName(), new IStreamRead() {

                    // The callback runs when the download action writes the response, loading the
                    // template body straight into the given output stream; tm is final so the
                    // anonymous class can capture it.
                    @Override
                    public void read(OutputStream os) {
                        getTemplateBO().load(tm, os);
                    }
                }));
    }
}
