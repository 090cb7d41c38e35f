/*
 * Base class for department Jasper reports. Its final reportBuilder sets the date range, builds
 * the firm register from the site's firm profile and the current member's sub-firm, and asks the
 * subclass for a ReportSummary search result by type. It converts that result with
 * reportBO.JRDataSource and hands it to the subclass's rendering hook. Subclasses therefore supply
 * two methods: one chooses the summary data and the other produces the ReportOutput.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.framecore.model.ReportSummary;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.ReportOutput;
import com.inet.xportal.report.dataservice.JasperReportAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.jasperreports.engine.JRDataSource;

/**
 * 政府單位報表
 */
public abstract class DeptJasperReportAbstraction extends JasperReportAbstraction {
	
	/**
	 * Shared by subclasses for their summary queries and used here to build the data source.
	 */
	@Inject
	protected ReportSummaryBO reportBO;

	@Inject
	protected FirmProfileBO profileBO;

	@Inject
	protected SubFirmProfileBO subfirmBO;

	@Inject
	protected SiteBO siteBO;
	
	/**
	 * Chooses and runs the summary query for the requested type and range.
	 */
	protected abstract SearchDTO<ReportSummary> reportBuilder(FirmRegisterDTO register, int type, long from, long to, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException;

	protected final ReportOutput reportBuilder(SiteDataModel site, JasperReportBuilder builder, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		Calendar cald = Calendar.getInstance();
		// to is taken before the calendar moves to day 1, so its default is now.
		long to = XParamUtils.getLong("to", params, cald.getTimeInMillis());
		cald.set(Calendar.DATE, 1);
		// The default from is the 1st of the current month at the current time of day.
		long from = XParamUtils.getLong("from", params, cald.getTimeInMillis());
		FirmProfileModel profile = profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain());
		// Finds the sub-firm of the logged-in principal under the action's firm prefix. The result
		// feeds the register together with the firm profile.
		SubFirmProfile subfirm = subfirmBO.loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal());
		FirmRegisterDTO register = TaskRequestUtils.loadFirmRegister(site, profile, subfirm);
		// The type defaults to 0 when the parameter is missing. The summary is wrapped as a
		// JRDataSource before rendering.
		return reportBuilder(reportBO.JRDataSource(1,
			reportBuilder(register, XParamUtils.getInteger("type", params, 0), from, to, action, params)), builder, action, params);
	}

	/**
	 * Rendering hook that turns the prepared data source into the report output.
	 */
	protected abstract ReportOutput reportBuilder(JRDataSource content, JasperReportBuilder builder, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException;
	
}
