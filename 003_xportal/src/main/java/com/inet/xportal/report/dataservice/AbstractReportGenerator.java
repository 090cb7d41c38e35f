package com.inet.xportal.report.dataservice;

import com.inet.xportal.report.bo.ReportBuilderBO;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.report.tmplservice.BaseReportAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * call report BO to export the report.
 */
public abstract class AbstractReportGenerator extends BaseReportAbstraction {

    @Inject
    protected ReportBuilderBO reportBO;

    /**
     * Get the report name by the document info.
     */
    protected final String reportName(ReportDocument document) {
        return document.reportFullName();
    }

    /**
     * Export the report depends on the site and template ID.
     * 
     * @param site
     * @param templateID
     * @throws WebOSBOException
     */
    protected Object reportBuilder(String site, String templateID, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // Hands the builder the action's scope through copeScope() and uses the action's upload
        // save directory as the output location.
        return reportBO.reportBuilder(action.getWebScope().copeScope(), site, templateID, action.getUploadSaveDir(), params);
    }

    /**
     * get the template ID of the report.
     */
    protected String reportTemplateID(AbstractBaseAction action, Map<String, Object> params) {
        String templateID = XParamUtils.getString("templateID", params);
        // hasLength rejects both null and "". The TEMPLATE_MISSED violation is recorded on the
        // action before throwing, so the request fails with that code.
        if (!StringUtils.hasLength(templateID)) {
            logger.error("The templateID is required.");
            action.getViolation().add(new ViolationDTO("TEMPLATE", "TEMPLATE", 1, "TEMPLATE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return templateID;
    }

    /**
     * Implement to export the report.
     * 
     * @see com.inet.xportal.report.dataservice.ReportDirectDownloadDataservice
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Java evaluates arguments left to right, so the site ID is resolved first, then the
        // template ID. A missing templateID throws before paramsBuilder runs or any report is
        // built.
        return dataService(reportBuilder(reportSiteID(action, params), reportTemplateID(action, params), action, paramsBuilder(
                SecurityUtil.getPrincipal(), action, params)));
    }
}
