/*
 * Builds the data map for the Excel task report. It takes the same steps as the summary report to
 * load the site, pick the subfirm profile or site for "sitereport" and wrap the parameters as
 * JSON. It then makes a single reportBO.taskReport call with filters taken from the parameters and
 * a date range that defaults to the current month so far. The result goes under "resultreport",
 * and any failure returns null.
 */
package com.inet.xportal.framecore.excel;

import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as "onegatetaskexcel", the name the warning in the catch block prints.
 */
@Named(value = "onegatetaskexcel")
public class TaskReportExcelDataservice implements ReportService {

    private static final Logger logger = LoggerFactory.getLogger(TaskReportExcelDataservice.class);

    @Inject
    protected FirmProfileBO profileBO;

    @Inject
    private ReportSummaryBO reportBO;

    @Inject
    private SiteBO siteBO;

    @Override
    public Object invoke(Map<String, Object> params) throws WebOSBOException {
        try {
            logger.debug("preparing data ...........................................");
            Map result = new HashMap();
            String templateID = XParamUtils.getString("templateID", params);
            logger.debug("templateID : {} ", templateID);
            String orgID = XParamUtils.getString("orgID", params);
            logger.debug("Organization ID : {} ", orgID);
            String siteID = XParamUtils.getString("siteID", params);
            logger.debug("Site/subfirm ID : {} ", siteID);
            // If load returns null here, the profile lookup throws and the catch block returns
            // null.
            SiteDataModel site = siteBO.load(siteID);
            FirmProfileModel profile = profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain());
            SubFirmProfileBO subfirmBO = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class);
            // The subfirm profile for this siteID wins over the site model when one is stored.
            SubFirmProfile subfirms = subfirmBO.load(siteID);
            if (subfirms != null)
                result.put("sitereport", subfirms);
            else
                result.put("sitereport", site);
            // Puts all request parameters, read or not, under "paramsreport".
            JSONObject paramsWrapper = new JSONObject();
            for (String s : params.keySet())
                paramsWrapper.put(s, params.get(s));
            result.put("paramsreport", paramsWrapper);
            // "to" is read from now before now moves to day 1. The default range therefore starts
            // on day 1 at midnight.
            Calendar now = Calendar.getInstance();
            long enddate = XParamUtils.getLong("to", params, now.getTimeInMillis());
            now.set(Calendar.DAY_OF_MONTH, 1);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            // Each bound can be overridden on its own. Passing only "from" still ends at the
            // moment of the call.
            long startdate = XParamUtils.getLong("from", params, now.getTimeInMillis());
            // The organization comes from "organID", which is a different key from the logged
            // "orgID", and falls back to the profile's organi id. A missing "processor",
            // "procedureID" or "industry" becomes an empty string. "keyword", "serial" and
            // "receipt" use getString with no fallback. The two trailing -1 arguments are fixed.
            Object collections = reportBO.taskReport(
                    XParamUtils.getString("organID", params, profile.getOrganiId())
                    , XParamUtils.getString("processor", params, "")
                    , XParamUtils.getString("procedureID", params, "")
                    , XParamUtils.getString("industry", params, "")
                    , startdate, enddate, XParamUtils.getString("keyword", params), XParamUtils.getString("serial", params), XParamUtils.getString("receipt", params), -1, -1);
            // Whatever taskReport returns is stored as is, with no conversion.
            result.put("resultreport", collections);
            return result;
        } catch (Throwable ex) {
            logger.warn("Report [onegatetaskexcel] fail: {}", ex);
            return null;
        }
    }
}
