/*
 * Builds the data map for the Excel summary report. It loads the site from "siteID", then the firm
 * profile for that site's firm context and cloud domain, and wraps every request parameter as
 * JSON. It then makes one ReportSummaryDTO row for each distinct industry among the organization's
 * procedures and drops the other rows when "industry" is given. Each row is filled with counts
 * from the package and report BOs over a date range that defaults to the current month so far. The
 * map holds "sitereport", "paramsreport" and "resultreport", and any failure returns null.
 */
package com.inet.xportal.framecore.excel;

import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.framecore.data.ReportSummaryDTO;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as "onegatesummaryexcel", the same name the warning in the catch block prints.
 */
@Named(value = "onegatesummaryexcel")
public class SummaryReportExcelDataservice implements ReportService {

    private static final Logger logger = LoggerFactory.getLogger(SummaryReportExcelDataservice.class);

    @Inject
    protected FirmProfileBO profileBO;

    @Inject
    private ReportSummaryBO reportBO;

    @Inject
    private AdditionalPackageBO packageBO;

    @Inject
    private FirmProcedureBO procedureBO;

    @Inject
    private SiteBO siteBO;

    /**
     * "templateID" and "orgID" are only logged. The organization that every count uses is the
     * organi id of the firm profile reached through the site.
     */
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
            // If load returns null for this siteID, the next line throws and the catch block
            // returns null.
            SiteDataModel site = siteBO.load(siteID);
            FirmProfileModel profile = profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain());
            // Looked up from the WebContext bean cache on each call rather than injected like the
            // other BOs.
            SubFirmProfileBO subfirmBO = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class);
            SubFirmProfile subfirms = subfirmBO.load(siteID);
            // A subfirm profile stored under the same siteID takes precedence. The site model goes
            // under "sitereport" only when no such profile exists.
            if (subfirms != null)
                result.put("sitereport", subfirms);
            else
                result.put("sitereport", site);
            // Copies every parameter, including ones this method never reads, so the template can
            // show the raw inputs.
            JSONObject paramsWrapper = new JSONObject();
            for (String s : params.keySet())
                paramsWrapper.put(s, params.get(s));
            result.put("paramsreport", paramsWrapper);
            List<ReportSummaryDTO> summaries = new ArrayList<>();
            String organiId = profile.getOrganiId();
            // Order matters here. The "to" default is read before now is moved back to day 1 at
            // midnight, so a call at 10:30 on day 15 defaults to day 1 00:00 through day 15 10:30.
            Calendar now = Calendar.getInstance();
            // Fills the empty list with one row per distinct industry before any counting or
            // filtering happens.
            pushRecord(procedureBO.queryByOrganId(organiId).getItems(), summaries);
            long enddate = XParamUtils.getLong("to", params, now.getTimeInMillis());
            now.set(Calendar.DAY_OF_MONTH, 1);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            // "from" and "to" override their defaults independently. Giving only "to" still starts
            // the range on day 1 of the current month.
            long startdate = XParamUtils.getLong("from", params, now.getTimeInMillis());
            String procedure = XParamUtils.getString("procedure", params);
            // A missing "nocount" becomes true. The value goes to every reportBO count but to
            // neither packageBO call.
            Boolean returnDisclude = XParamUtils.getBoolean("nocount", params, Boolean.TRUE);
            String filter = XParamUtils.getString("industry", params, null);
            // An empty "industry" string is treated like an absent one, so all rows stay.
            if (filter != null && filter.length() > 0) {
                // Walks backward so that removing index i never skips the row that shifts into i.
                // For example, rows [A, B, C] with filter B: i=2 removes C, i=1 keeps B, and i=0
                // removes A, leaving [B]. If no row matches, the list ends empty and no counts are
                // queried.
                for (int i = summaries.size() - 1; i >= 0; i--) {
                    if (!filter.equals(summaries.get(i).getIndustry()))
                        summaries.remove(i);
                }
            }
            // Each row makes eleven count calls, two on packageBO and nine on reportBO, so query
            // load grows with the number of industries.
            for (ReportSummaryDTO dto : summaries) {
                // When "industry" is given only the row of that industry is kept; each row counts
                // its own industry.
                String industry = dto.getIndustry();
                // The two packageBO calls differ only in the last argument, 0 or 1, and their
                // results go to expway and camel.
                long sent = packageBO.totalBriefcaseReceiver(organiId, procedure, industry, startdate, enddate, 0);
                dto.setExpway(sent);
                long published = packageBO.totalBriefcaseReceiver(organiId, procedure, industry, startdate, enddate, 1);
                dto.setCamel(published);
                long totalRequest = reportBO.totalBriefcaseReceiver(organiId, procedure, industry, 3, returnDisclude, startdate, enddate, 0);
                dto.setXgate(totalRequest);
                // Inventory is the only count that takes no end date and no 3 argument; it is
                // bounded by startdate alone.
                long totalInventory = reportBO.totalBriefcaseInventory(organiId, procedure, industry, returnDisclude, startdate);
                dto.setInventory(totalInventory);
                long totalReceived = reportBO.totalBriefcaseReceiver(organiId, procedure, industry, 3, returnDisclude, startdate, enddate, 1);
                dto.setReceiver(totalReceived);
                // The four completed counts differ only in the last argument (-1, 0, 1, 2),
                // filling completed, beforeTime, inTime and afterTime in that order.
                long totalCompleted = reportBO.totalBriefcaseCompleted(organiId, procedure, industry, 3, returnDisclude, startdate, enddate, -1);
                dto.setCompleted(totalCompleted);
                long beforeTime = reportBO.totalBriefcaseCompleted(organiId, procedure, industry, 3, returnDisclude, startdate, enddate, 0);
                dto.setBeforeTime(beforeTime);
                long inTime = reportBO.totalBriefcaseCompleted(organiId, procedure, industry, 3, returnDisclude, startdate, enddate, 1);
                dto.setInTime(inTime);
                long afterTime = reportBO.totalBriefcaseCompleted(organiId, procedure, industry, 3, returnDisclude, startdate, enddate, 2);
                dto.setAfterTime(afterTime);
                // The two in-process counts differ only in the last argument (0, 1), filling
                // inTerm and outTerm.
                long inTerm = reportBO.totalBriefcaseInProcess(organiId, procedure, industry, 3, returnDisclude, startdate, enddate, 0);
                dto.setInTerm(inTerm);
                long outTerm = reportBO.totalBriefcaseInProcess(organiId, procedure, industry, 3, returnDisclude, startdate, enddate, 1);
                dto.setOutTerm(outTerm);
                // Called after every setter, so calc sees all eleven counts of this row.
                dto.calc();
            }
            // Stored even when empty, so the template always finds the key.
            result.put("resultreport", summaries);
            return result;
        } catch (Throwable ex) {
            logger.warn("Report [onegatesummaryexcel] fail: {}", ex);
            return null;
        }
    }

    /**
     * Appends one row per distinct industry in first-seen order. For example, procedures with
     * industries [X, Y, X] give rows X and Y. A null or empty list leaves summaries unchanged.
     * Duplicates are found with List.contains, which compares by equals, so several null
     * industries also collapse into one row.
     */
    private void pushRecord(List<FirmProcedure> procedures, List<ReportSummaryDTO> summaries) {
        if (procedures != null && procedures.size() > 0) {
            List<String> extracted = new ArrayList<>();
            for (FirmProcedure p : procedures) {
                if (!extracted.contains(p.getIndustry())) {
                    ReportSummaryDTO dto = new ReportSummaryDTO();
                    dto.setIndustry(p.getIndustry());
                    summaries.add(dto);
                    extracted.add(p.getIndustry());
                }
            }
        }
    }
}
