/*
 * Deletes a stored report by its reportID within the resolved site and echoes the ID back as JSON.
 */
package com.inet.xportal.report.dataservice;

import com.inet.xportal.report.bo.ReportDocumentBO;
import com.inet.xportal.report.tmplservice.BaseReportAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * remove a report
 * 
 * 
 */
@Named("reportfiledelete")
@XPortalDataService(roles = { "$firm_user" }, description = "Report service")
@XPortalPageRequest(uri = "report/file/delete", inherit = true, result = "json-xstream")
public class ReportFileDeleteDataservice extends BaseReportAbstraction {
    // This static logger hides the logger inherited from the base class, so log lines here carry
    // this class's name.
    private static final Logger logger = LoggerFactory.getLogger(ReportFileDeleteDataservice.class);

    @Inject
    private ReportDocumentBO reportBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String reportID = XParamUtils.getString("reportID", params);
        // Unlike the download service, a missing ID only logs and throws; no violation is added to
        // the action.
        if (!StringUtils.hasLength(reportID)) {
            logger.error("The reportID is required.");
            throw new WebOSBOException("Bad request!");
        }
        // The returned IdentityDTO echoes the requested ID; nothing here checks whether a record
        // existed before removal.
        reportBO.removeByReportID(reportID, reportSiteID(action, params));
        return new ObjectWebDataservice(new IdentityDTO(reportID));
    }
}
