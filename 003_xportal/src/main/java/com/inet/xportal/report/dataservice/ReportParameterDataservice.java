/*
 * Returns the parameters that a stored report was built with, decoded from the record's
 * Base64-encoded JSON into a ReportParam. Instead of throwing, it answers with an empty
 * ReportParam when the reportID is missing, when no record matches in the resolved site, or when
 * the record holds no parameter string. Callers therefore get an object of the same shape in each
 * of these cases.
 */
package com.inet.xportal.report.dataservice;

import com.inet.xportal.report.bo.ReportDocumentBO;
import com.inet.xportal.report.data.ReportParam;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.report.tmplservice.BaseReportAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service for get report parameters
 * 
 * 
 */
@Named("reportfileparameter")
@XPortalDataService(roles = { "$firm_user" }, description = "Report service")
@XPortalPageRequest(uri = "report/file/parameter", inherit = true, result = "json-xstream")
public class ReportParameterDataservice extends BaseReportAbstraction {
    private static final Logger logger = LoggerFactory.getLogger(ReportParameterDataservice.class);

    @Inject
    private ReportDocumentBO reportBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String reportID = XParamUtils.getString("reportID", params);
        if (!StringUtils.hasLength(reportID)) {
            logger.error("The reportID is required.");
            // Answers with an empty ReportParam instead of a violation, so a client asking for the
            // parameters of a missing ID gets defaults rather than an error.
            return new ObjectWebDataservice(new ReportParam());
        }
        String siteID = reportSiteID(action, params);
        ReportDocument document = reportBO.loadByReportID(reportID, siteID);
        if (document == null) {
            logger.error("The reportID {} is not found from database.", reportID);
            return new ObjectWebDataservice(new ReportParam());
        }
        if (!StringUtils.hasLength(document.getParameter())) {
            return new ObjectWebDataservice(new ReportParam());
        }
        // The stored parameter is Base64 text of JSON: it is decoded to a string first and then
        // mapped onto ReportParam.
        return new ObjectWebDataservice(JSONUtils.toObject(Base64.decodeToString(document.getParameter()), ReportParam.class));
    }
}
