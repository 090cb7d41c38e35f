/*
 * Serves citizen application counts as JSON at onegate/citizenreport. It uses the same type switch
 * as the citizen Jasper report: 1 for late, 2 for waiting, and anything else for the overall
 * report. It defaults the time range itself and wraps the resulting summary in an
 * ObjectWebDataservice.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.ReportSummary;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 人員申請件數
 */
@Named("onegatecitizenreport")
@XPortalDataService(roles = "$userreport", description = "Report service")
@XPortalPageRequest(uri = "onegate/citizenreport", inherit = true, result = "json-xstream")
public class DeptCitizenReportDataservice extends DeptBaseAbstraction {
	
	/**
	 * Runs the three citizen summary queries.
	 */
	@Inject
	private ReportSummaryBO reportBO;

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel profile, SubFirmProfile subfirm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		Calendar cald = Calendar.getInstance();
		// to is read before the calendar is changed, so its default is the current moment.
		long to = XParamUtils.getLong("to", params, cald.getTimeInMillis());
		// Setting DATE to 1 keeps the current time of day. Called at 15:30 on the 20th, the
		// default from is the 1st of the same month at 15:30, not midnight.
		cald.set(Calendar.DATE, 1);
		long from = XParamUtils.getLong("from", params, cald.getTimeInMillis());
		// A missing type gives 0, which leads to citizenReport.
		int type = XParamUtils.getInteger("type", params, 0);
		SearchDTO<ReportSummary> summary = type == 1 ? 
				reportBO.citizenLate(register.getOrganiId(), 
						XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) : 
				(type == 2 ?
					reportBO.citizenWaiting(register.getOrganiId(), 
						XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) :
					reportBO.citizenReport(register.getOrganiId(), 
						XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) )
			; 
		// A null query result is replaced by an empty SearchDTO, so the response always wraps an
		// object.
		return new ObjectWebDataservice((summary == null ? new SearchDTO<>() : summary));
	}
	
}
