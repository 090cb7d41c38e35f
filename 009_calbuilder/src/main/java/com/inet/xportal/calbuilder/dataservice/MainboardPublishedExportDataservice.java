/*
 * Builds a downloadable calendar report for one sub firm on the calbuilder/published/export route,
 * plugging calendar-specific steps into AbstractReportGenerator. The sub firm comes from the orgid
 * parameter. reportTemplateID finds or creates the stored template for the requested type and
 * returns its UUID, paramsBuilder assembles the variables the template sees, and reportBuilder
 * hands the work to the inherited reportBO. Each step that needs the firm loads it again through
 * loadFirmProfile. Bad input is reported by adding a ViolationDTO to the action and throwing
 * WebOSBOException.
 */
package com.inet.xportal.calbuilder.dataservice;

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

/**
 * Exports the calendar report of a sub firm<br>
 *
 * In URL:
 * <xmp>
 * {@literal calbuilder/published/export[?orgid=...&type=...&department=...&year=2012&week=23]}
 * </xmp>
 *
 * @see AbstractReportGenerator
 */
@Named("calbuilderpublishedexport")
@XPortalDataService(description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/published/export", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class MainboardPublishedExportDataservice extends AbstractReportGenerator
{

	/**
	 * Finds stored report templates and creates missing ones from the CaltmplReportBO reports
	 * table.
	 */
	@Inject
	private CaltmplReportBO templateBO;

	/**
	 * Supplies the firm object placed in the template parameters under _subfirm.
	 */
	@Inject
	private CalElementBO elementBO;

	/**
	 * Resolves the sub firm profile from the action's firm prefix and the orgid parameter.
	 */
	@Inject
	private PluginFirmUtilBO utilBO;

	/** The report runs on the site its templates are filed under (the action's site, as the template services file them). */
	@Override
	protected String reportSiteID(AbstractBaseAction action, Map<String, Object> params) {
		return action.getSiteID();
	}

	/**
	 * Maps a report type to its name through the static CaltmplReportBO.reports table;
	 * reportTemplateID passes that name to the stored-template lookup.
	 */
	protected String getReportName(String reportType)
	{
		return CaltmplReportBO.reports.get(reportType);
	}

	protected SubFirmProfile loadFirmProfile(AbstractBaseAction action, Map<String, Object> params)
	{
		// orgid is read with no default; the profile lookup below decides whether it names a sub
		// firm.
		String orgId = XParamUtils.getString("orgid", params);

		logger.debug("Load subfirm of {} with orgID : {}", action.getFirmPrefix(), orgId);
		SubFirmProfile profile = utilBO.loadSubFirmProfile(action.getFirmPrefix(), "", orgId);
		// An unknown or missing orgid ends the request: the REPORT_FIRM violation goes to the
		// action for the client, and the exception aborts report generation.
		if (profile == null)
		{
			logger.error("Report firm is required");
			action.getViolation().add(new ViolationDTO("REPORT_FIRM", "REPORT_FIRM", 1, "REPORT_FIRM_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		return profile;
	}

	protected String reportTemplateID(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
	{
		// The firm is checked before the type, so a request missing both reports only REPORT_FIRM.
		SubFirmProfile profile = loadFirmProfile(action, params);

		String type = XParamUtils.getString("type", params);

		if (!StringUtils.hasLength(type))
		{
			logger.error("Report type is required");
			action.getViolation().add(new ViolationDTO("REPORT_TYPE", "REPORT_TYPE", 1, "REPORT_TYPE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		//BO should load the template
		logger.debug("Template of {}  profile is loading..", profile.getOrganiId());
		// Stored templates are looked up by the action's site, the CALENDAR-REPORT application,
		// the firm's organisation id, the type and the type's name from the reports table.
		ReportTemplate template = templateBO.loadByApplication(action.getSiteID(),
				"CALENDAR-REPORT", profile.getOrganiId(), type, getReportName(type));

		if (template == null)
		{
			try
			{
				// There is no stored template yet, so one is built for this site, organisation and
				// type from the reports table. Any Throwable here, errors included, becomes a
				// REPORT_TEMPLATE_FAIL violation.
				template = templateBO.initiateTemplate(CaltmplReportBO.reports,
						action.getSiteID(), profile.getOrganiId(), type);
			}
			catch (Throwable e)
			{
				logger.error("Couldn't create report template", e);
				action.getViolation().add(
						new ViolationDTO("REPORT_TEMPLATE", "REPORT_TEMPLATE", 1, "REPORT_TEMPLATE_FAIL"));
				throw new WebOSBOException("Bad request!");
			}

			// A null result from creation is reported as REPORT_NOT_FOUND rather than as a
			// creation failure.
			if (template == null)
			{
				logger.error("Report type {} is not found.", type);
				action.getViolation().add(new ViolationDTO("REPORT_TYPE", "REPORT_TYPE", 1, "REPORT_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
		}
		logger.debug("Template of report: {}", template);

		// Only the template's UUID is returned, not the template itself.
		return template.getUuid();
	}

	protected Map<String, Object> paramsBuilder(String templateID, AbstractBaseAction action, Map<String, Object> params)
	{
		// The profile is loaded again here rather than shared with reportTemplateID, so this step
		// also fails with REPORT_FIRM when orgid is bad.
		SubFirmProfile profile = loadFirmProfile(action, params);

		// ymwd() supplies the fallbacks: index 0 for the year and index 2 for the week. For
		// example, week=5 with no year gives _week 5 and _year ymwd()[0].
		int ymwd[] = CalElementUtil.ymwd();
		Map<String, Object> freemarkerParams = new HashMap<String, Object>();

		// User and site identity reach the template under underscore-prefixed keys.
		freemarkerParams.put("_userCode", SecurityUtil.getPrincipal());
		freemarkerParams.put("_userAlias", SecurityUtil.getAlias());
		freemarkerParams.put("_siteID", action.getSiteID());
		freemarkerParams.put("_sitePrefix", action.getSitePrefix());
		// the firm as the report services read it; report parameters travel through the serialising report queue
		freemarkerParams.put("_subfirm", elementBO.firmLoad(profile.getOrganiId()));
		freemarkerParams.put("_firmContext", profile.getPrefix());

		//Report default settings
		freemarkerParams.put("_year", XParamUtils.getInteger("year", params, ymwd[0]));
		freemarkerParams.put("_week", XParamUtils.getInteger("week", params, ymwd[2]));
		// No fallback is given for _department, unlike year and week.
		freemarkerParams.put("_department", XParamUtils.getString("department", params));
		// the weekly template runs the report service its type names
		freemarkerParams.put("_type", XParamUtils.getString("type", params));

		return freemarkerParams;
	}

	/**
	 * The kernel logic of report generation
	 */
	protected Object reportBuilder(String templateID, String reportType, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException
	{
		// The action is cast to FileDownloadAction, which the page request annotation names as
		// this route's action; any other action type makes the cast throw ClassCastException. The
		// web scope is passed through copeScope().
		return reportBO.reportBuilder(CaltmplReportBO.class,
				action.getWebScope().copeScope(), templateID, reportType, action.getUploadSaveDir(),
				(FileDownloadAction) action, params);
	}

}
