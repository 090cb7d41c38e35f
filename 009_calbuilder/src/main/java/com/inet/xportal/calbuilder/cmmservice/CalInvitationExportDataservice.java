/*
 * Generates a downloadable invitation report for one calendar element using the report generator
 * base class. The request must carry a templateID and an element id. If either is missing or not
 * found, a violation is added to the action and WebOSBOException is thrown. paramsBuilder resolves
 * the caller's sub-firm, loads the element and flattens it into report parameters: user and site
 * data, the firm, the element, attendee strings by role, and start and end dates. reportBuilder
 * hands these parameters to the shared report service, which streams the file through
 * FileDownloadAction.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.bo.CalElementBO;
import com.inet.xportal.calbuilder.bo.CaltmplReportBO;
import com.inet.xportal.calbuilder.data.AttendeeDTO;
import com.inet.xportal.calbuilder.data.AttendeeRole;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.util.DateUtils;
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

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("calbuilderinvitationexport")
@XPortalDataService(roles = { "$community" }, description = "CalInvitationExport service")
@XPortalPageRequest(uri = "calbuilder/invitation/export", inherit = true,
                    action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class CalInvitationExportDataservice extends AbstractReportGenerator {
    // Loads the calendar element and the firm record that are put into the report parameters.
    @Inject
    private CalElementBO elementBO;
    // Loads a stored report template by its id.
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

    // Maps a report type to its entry in the shared CaltmplReportBO.reports map; an unknown type
    // gives null.
    protected String getReportName(String reportType) {
        return CaltmplReportBO.reports.get(reportType);
    }

    /**
     * Collects chairmen, members and the creator of the element into the report parameters.
     */
    private void buildMembers(CalElement element, final Map<String, Object> reportParams) {
        // All three stay empty strings when the element has no attendees. Each member or chairman
        // is appended with a trailing separator, so members A and B give "A; B; ". An attendee
        // with any other role becomes the creator by full name, and a later one overwrites an
        // earlier one.
        String chairman = "";
        String creator = "";
        String member = "";
        for (AttendeeDTO attendee : element.getMembers()) {
            if (attendee.getRole().equals(AttendeeRole.MEMBER.name())) {
                member += getAttendeeDisplay(attendee) + "; ";
            } else if (attendee.getRole().equals(AttendeeRole.CHAIRMAN.name())) {
                chairman += getAttendeeDisplay(attendee) + "; ";
            } else {
                creator = attendee.getFullname();
            }
        }
        reportParams.put("_chairman", chairman);
        reportParams.put("_member", member);
        reportParams.put("_creator", creator);
    }

    // Checks each source for null in turn: alias first, then full name, then organ name. If all
    // three are null, the result is null.
    private String getAttendeeDisplay(final AttendeeDTO attendee) {
        if (attendee.getAlias() != null) {
            return attendee.getAlias();
        }
        if (attendee.getFullname() != null) {
            return attendee.getFullname();
        }
        return attendee.getOrganName();
    }

    // Adds a DateUtils instance alongside the element's start and end, both turned into Date
    // values by getCalDate.
    private void buildDate(CalElement element, final Map<String, Object> reportParams) {
        reportParams.put("_dateUtil", new DateUtils());
        reportParams.put("_startDate", getCalDate(element, element.getStartTime()));
        reportParams.put("_endDate", getCalDate(element, element.getToTime()));
    }

    /**
     * Builds a date from the element's year and day of year, with the hour and minute taken from a time given in minutes.
     */
    private Date getCalDate(CalElement element, int startTime) {
        // Times are counted in minutes from midnight, so 570 gives hour 9 and minute 30. The
        // Calendar starts from now in the default time zone, and seconds and milliseconds are
        // cleared so two calls for the same element and time give equal dates. Because the default
        // Calendar is lenient, 1440 (hour 24) rolls over to 00:00 of the next day.
        final int hourInMinute = 60;
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, element.getYear());
        calendar.set(Calendar.DAY_OF_YEAR, element.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, startTime / hourInMinute);
        calendar.set(Calendar.MINUTE, startTime % hourInMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // Looks up the sub-firm by the action's firm prefix, the signed-in principal and the orgid
    // request parameter. A null profile records SUB_FIRM_NOT_FOUND and aborts with
    // WebOSBOException.
    protected SubFirmProfile loadFirmProfile(final AbstractBaseAction act, final Map<String, Object> params) {
        logger.debug("Load subfirm of {} ", act.getFirmPrefix());
        String userId = SecurityUtil.getPrincipal();
        SubFirmProfile subfirm = utilBO.loadSubFirmProfile(act.getFirmPrefix(), userId, XParamUtils.getString("orgid", params));
        if (subfirm == null) {
            logger.error("Subfirm of {} not found", act.getFirmPrefix());
            act.getViolation().add(new ViolationDTO("SUB_FIRM", "SUB_FIRM", 1, "SUB_FIRM_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return subfirm;
    }

    // Requires a non-empty templateID parameter and a stored template for it, recording
    // TEMPLATE_ID_MISSED or REPORT_NOT_FOUND otherwise. The value returned is the loaded
    // template's uuid, not the raw parameter.
    @Override
    protected String reportTemplateID(final AbstractBaseAction act, final Map<String, Object> params)
            throws WebOSBOException {
        String templateID = XParamUtils.getString("templateID", params);
        if (!StringUtils.hasLength(templateID)) {
            logger.error("Template is required");
            act.getViolation().add(new ViolationDTO("REPORT_TEMPLATE", "REPORT_TEMPLATE", 1, "TEMPLATE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("Template {} profile is loading..", templateID);
        ReportTemplate template = templateBO.load(templateID);
        if (template == null) {
            logger.error("Report template {} is not found.", templateID);
            act.getViolation().add(new ViolationDTO("REPORT_TEMPLATE", "REPORT_TEMPLATE", 1, "REPORT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("Template of report: {}", template);
        return template.getUuid();
    }

    // The sub-firm is resolved first, so a bad orgid fails before the element parameter is
    // checked.
    @Override
    protected Map<String, Object> paramsBuilder(String userCode, final AbstractBaseAction act,
            final Map<String, Object> params) {
        final SubFirmProfile subfirm = loadFirmProfile(act, params);
        final String elementId = XParamUtils.getString("element", params);
        if (!StringUtils.hasLength(elementId)) {
            logger.error("Element is required");
            act.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // The third argument tells whether the caller matches the $calendar_reviewer role.
        CalElement element =
                elementBO.loadElement(elementId, SecurityUtil.getPrincipal(), act.matchedRoles("$calendar_reviewer"));
        logger.debug("CalElement of report: {}", element);
        if (element == null) {
            logger.error("Element {} is not found", elementId);
            act.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        final Map<String, Object> reportParams = new HashMap<>();

        // _userCode is taken from the signed-in principal through SecurityUtil.
        reportParams.put("_userCode", SecurityUtil.getPrincipal());
        reportParams.put("_userAlias", SecurityUtil.getAlias());
        reportParams.put("_siteID", act.getSiteID());
        reportParams.put("_sitePrefix", act.getSitePrefix());
        // the firm as the report services read it; report parameters travel through the serialising report queue
        reportParams.put("_subfirm", elementBO.firmLoad(subfirm.getOrganiId()));
        reportParams.put("_firmContext", subfirm.getPrefix());
        reportParams.put("_element", element);
        // Both helpers read the loaded element, which cannot be null here because the null case
        // has already thrown.
        buildMembers(element, reportParams);
        buildDate(element, reportParams);

        return reportParams;
    }

    @Override
    protected Object reportBuilder(final String reportType, final String filename, final AbstractBaseAction act,
            final Map<String, Object> params) throws WebOSBOException {
        // The page request routes this service through FileDownloadAction. The cast through Object
        // compiles whatever the declared types are, and throws ClassCastException at run time for
        // any other action.
        return reportBO.reportBuilder(CaltmplReportBO.class, act.getWebScope().copeScope(), reportType, filename,
                act.getUploadSaveDir(), (FileDownloadAction) (Object) act, params);
    }

}
