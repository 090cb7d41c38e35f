/*
 * Rebuilds an existing report from its template, replacing the stored one. It loads the record by
 * reportID within the resolved site and answers with the ID unchanged while the report is still
 * generating (status 0). Otherwise it removes the stored report, restores the parameters it was
 * built with, and runs the builder again with the same template ID. Stored parameters and the
 * stored report path take precedence over the request's values when present.
 */
package com.inet.xportal.report.dataservice;

import com.inet.xportal.report.bo.ReportBuilderBO;
import com.inet.xportal.report.bo.ReportDocumentBO;
import com.inet.xportal.report.data.ReportParam;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.report.tmplservice.BaseReportAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The service for refresh a report
 * 
 * 
 */
@Named("reportfilerefresh")
@XPortalDataService(roles = { "$firm_user" }, description = "Report service")
@XPortalPageRequest(uri = "report/file/refresh", inherit = true, result = "json-xstream")
public class ReportRefreshDataservice extends BaseReportAbstraction {

    @Inject
    private ReportDocumentBO reportBO;
    // Kept separate from reportBO: this builder produces the new report, while reportBO loads and
    // removes the stored record.
    @Inject
    protected ReportBuilderBO builderBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String reportID = XParamUtils.getString("reportID", params);
        if (!StringUtils.hasLength(reportID)) {
            logger.error("The reportID is required.");
            throw new WebOSBOException("Bad request!");
        }
        // 判断报表的状态
        ReportDocument document = reportBO.loadByReportID(reportID, reportSiteID(action, params));
        if (document == null) {
            logger.error("The reportID {} is not found from database.", reportID);
            throw new WebOSBOException("Bad request!");
        }
        // status 0: the report is still generating
        if (document.getStatus() == 0) {
            logger.debug("The reportID {} is generating.", reportID);
            // Returning the ID without rebuilding keeps a report whose generation is still under
            // way from being removed; the client can poll again later.
            return new ObjectWebDataservice(new IdentityDTO(reportID));
        }
        logger.debug("Delete this report {}", reportID);
        // Removal comes before decoding and rebuilding; the parameters are then read from the
        // document already held in memory, not from the store.
        reportBO.removeByReportID(document);
        logger.debug("Convert report parameter");
        ReportParam param = null;
        if (StringUtils.hasLength(document.getParameter())) {
            param = JSONUtils.toObject(Base64.decodeToString(document.getParameter()), ReportParam.class);
        }

        String siteID = reportSiteID(action, params);
        // Stored params are used when non-empty, otherwise the current request's params. Either
        // way a new HashMap copy is passed, so changes paramsBuilder makes to it reach neither the
        // decoded ReportParam nor the request map.
        Map<String, Object> arguments = paramsBuilder(SecurityUtil.getPrincipal(), action, new HashMap<>(param != null
                && !CollectionUtils.isEmpty(param.getParams()) ? param.getParams() : params));
        logger.debug("build report with template ID {}", document.getTemplateID());
        // The output directory falls back the same way: the stored reportPath if it is set, else
        // the action's upload save dir.
        Object report = builderBO.reportBuilder(action.getWebScope().copeScope(), siteID, document.getTemplateID(),
                param != null && StringUtils.hasLength(param.getReportPath()) ? param.getReportPath() : action.getUploadSaveDir(),
                arguments);
        logger.debug("report {} has been generated", report);
        return dataService(report);
    }
}
