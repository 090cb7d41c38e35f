/*
 * Serves a JSON report of process summaries for the caller's organization over a time window. The
 * service reads the window, then uses the integer "type" to pick one of three ReportSummaryBO
 * queries. Each query gets the organization ID, "procedure", "industry" and the "nocount" flag.
 * The result is wrapped for the response.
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

@Named("onegateprocessreport")
@XPortalDataService(description = "Report service", roles = { "$userreport" })
@XPortalPageRequest(uri = "onegate/processreport", inherit = true, result = "json-xstream")
public class DeptProcessReportDataservice extends DeptBaseAbstraction {

	// Supplies the three process queries. All of them take the same arguments in the same order.
	@Inject
	private ReportSummaryBO reportBO;

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel profile, SubFirmProfile suborgan,
			AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// "to" is read before the day is changed, so it defaults to this moment. "from" defaults
		// to day 1 of this month at midnight, e.g. a call on the 20th at 14:30 spans the 1st
		// 00:00 to the 20th 14:30.
		Calendar now = Calendar.getInstance();
		long to = XParamUtils.getLong("to", parameters, now.getTimeInMillis());
		now.set(Calendar.DAY_OF_MONTH, 1);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		long from = XParamUtils.getLong("from", parameters, now.getTimeInMillis());
		// Type 1 selects processLate and type 2 selects processWorking. Any other value goes to
		// processReport, including the default 0 used when "type" is absent.
		int type = XParamUtils.getInteger("type", parameters, 0);
		SearchDTO<ReportSummary> rpts = null;
		// "nocount" defaults to true when the parameter is missing, and the same default is passed
		// to each branch.
		if (type == 1)
			rpts = reportBO.processLate(register.getOrganiId(), XParamUtils.getString("procedure", parameters),
					XParamUtils.getString("industry", parameters),
					XParamUtils.getBoolean("nocount", parameters, true), from, to);
		else if (type == 2)
			rpts = reportBO.processWorking(register.getOrganiId(), XParamUtils.getString("procedure", parameters),
					XParamUtils.getString("industry", parameters),
					XParamUtils.getBoolean("nocount", parameters, true), from, to);
		else
			rpts = reportBO.processReport(register.getOrganiId(), XParamUtils.getString("procedure", parameters),
					XParamUtils.getString("industry", parameters),
					XParamUtils.getBoolean("nocount", parameters, true), from, to);
		// If the chosen query returns null, an empty SearchDTO is sent instead, so the response
		// always carries an object.
		return new ObjectWebDataservice(rpts == null ? new SearchDTO<ReportSummary>() : rpts);
	}

}
