/*
 * Exports a mainboard calendar report for a sub-firm as a downloadable file. reportTemplateID and
 * paramsBuilder each resolve the sub-firm from the orgid parameter and fail with
 * REPORT_FIRM_MISSED when none is found. The template is looked up by site, the CALENDAR-REPORT
 * application, organ id and report type, and it is created from the shared reports map when
 * absent. The report parameters carry the user, site and firm plus the requested year, week, day,
 * department and type, with defaults taken from CalElementUtil.ymwd().
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.bo.CalElementBO;
import com.inet.xportal.calbuilder.bo.CaltmplReportBO;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.module.web.plugin.PluginFirmUtilBO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.dataservice.AbstractReportGenerator;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("calbuildermainboardexport")
@XPortalDataService(roles = { "$community" }, description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/mainboard/export", inherit = true,
                    action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class MainboardCalExportDataservice extends AbstractReportGenerator {
    // Loads the firm record that is put into the report parameters.
    @Inject
    private CalElementBO elementBO;
    // Looks up report templates and creates missing ones.
    @Inject
    private CaltmplReportBO templateBO;
    // Resolves the caller's sub-firm profile.
    @Inject
    private PluginFirmUtilBO utilBO;

    /** The report runs on the site its templates are filed under (the action's site, as the template services file them). */
    @Override
    protected String reportSiteID(AbstractBaseAction action, Map<String, Object> params) {
        return action.getSiteID();
    }

    // Maps a report type to its entry in CaltmplReportBO.reports; an unknown type gives null.
    protected String getReportName(String reportType) {
        return CaltmplReportBO.reports.get(reportType);
    }

    // Uses the action's firm prefix, the signed-in principal and the orgid parameter. A null
    // profile records REPORT_FIRM_MISSED and throws WebOSBOException.
    protected SubFirmProfile loadFirmProfile(final AbstractBaseAction act, final Map<String, Object> params) {
        String orgId = XParamUtils.getString("orgid", params);
        logger.debug("Load subfirm of {} with orgID : {}", act.getFirmPrefix(), orgId);
        String userId = SecurityUtil.getPrincipal();
        SubFirmProfile subfirm = utilBO.loadSubFirmProfile(act.getFirmPrefix(), userId, orgId);
        if (subfirm == null) {
            logger.error("Report firm is required");
            act.getViolation().add(new ViolationDTO("REPORT_FIRM", "REPORT_FIRM", 1, "REPORT_FIRM_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return subfirm;
    }

    // The sub-firm is checked before the type parameter, so a bad orgid fails first. The lookup
    // also passes getReportName(reportType), which is null for a type the reports map lacks.
    @Override
    protected String reportTemplateID(final AbstractBaseAction act, final Map<String, Object> params)
            throws WebOSBOException {
        final SubFirmProfile subfirm = loadFirmProfile(act, params);
        String reportType = XParamUtils.getString("type", params);
        if (!StringUtils.hasLength(reportType)) {
            logger.error("Report type is required");
            act.getViolation().add(new ViolationDTO("REPORT_TYPE", "REPORT_TYPE", 1, "REPORT_TYPE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("Template of {}  profile is loading..", subfirm.getOrganiId());
        ReportTemplate template = templateBO.loadByApplication(act.getSiteID(), "CALENDAR-REPORT",
                subfirm.getOrganiId(), reportType, getReportName(reportType));
        // A missing template is created on demand from the reports map. Any Throwable during
        // creation, errors included, becomes REPORT_TEMPLATE_FAIL.
        if (template == null) {
            try {
                template =
                        templateBO.initiateTemplate(CaltmplReportBO.reports, act.getSiteID(), subfirm.getOrganiId(),
                                reportType);
            } catch (Throwable e) {
                logger.error("Couldn't create report template", e);
                act.getViolation().add(new ViolationDTO("REPORT_TEMPLATE", "REPORT_TEMPLATE", 1,
                        "REPORT_TEMPLATE_FAIL"));
                throw new WebOSBOException("Bad request!");
            }
            // If creation returns null, the type is treated as unknown and REPORT_NOT_FOUND is
            // recorded.
            if (template == null) {
                logger.error("Report type {} is not found.", reportType);
                act.getViolation().add(new ViolationDTO("REPORT_TYPE", "REPORT_TYPE", 1, "REPORT_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
        }
        logger.debug("Template of report: {}", template);
        return template.getUuid();
    }

    @Override
    protected Map<String, Object> paramsBuilder(String userCode, final AbstractBaseAction act,
            final Map<String, Object> params) {
        // The sub-firm is resolved again here rather than shared with reportTemplateID, so each
        // hook fails on its own if orgid is bad.
        final SubFirmProfile subfirm = loadFirmProfile(act, params);
        // Only index 0 (default year) and index 2 (default week) of this array are read here.
        final int[] ymwd = CalElementUtil.ymwd();
        final Map<String, Object> reportParams = new HashMap<>();
        reportParams.put("_userCode", userCode);
        reportParams.put("_userAlias", SecurityUtil.getAlias());
        reportParams.put("_siteID", act.getSiteID());
        reportParams.put("_sitePrefix", act.getSitePrefix());
        // the firm as the report services read it; report parameters travel through the serialising report queue
        reportParams.put("_subfirm", elementBO.firmLoad(subfirm.getOrganiId()));
        reportParams.put("_firmContext", subfirm.getPrefix());
        reportParams.put("_year", XParamUtils.getInteger("year", params, ymwd[0]));
        reportParams.put("_week", XParamUtils.getInteger("week", params, ymwd[2]));
        // -1 is the default when no day parameter is sent.
        reportParams.put("_day", XParamUtils.getInteger("day", params, -1));
        reportParams.put("_department", XParamUtils.getString("department", params));
        // the weekly template runs the report service its type names
        reportParams.put("_type", XParamUtils.getString("type", params));
        return reportParams;
    }

    @Override
    protected Object reportBuilder(final String reportType, final String filename, final AbstractBaseAction act,
            final Map<String, Object> params) throws WebOSBOException {
        // The page request routes this service through FileDownloadAction. The cast through Object
        // compiles regardless of declared types, and throws ClassCastException at run time for any
        // other action.
        return reportBO.reportBuilder(CaltmplReportBO.class, act.getWebScope().copeScope(), reportType, filename,
                act.getUploadSaveDir(), (FileDownloadAction) (Object) act, params);
    }

}
