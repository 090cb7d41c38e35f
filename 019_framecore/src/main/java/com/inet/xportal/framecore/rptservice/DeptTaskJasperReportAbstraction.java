/*
 * Abstract base for Jasper task reports. It overrides reportBuilder to choose one of three task
 * queries on the inherited reportBO by the integer type. Each query is passed the organization ID,
 * "procedure", "industry", "group", "nocount" and the window it was given.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.model.ReportSummary;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

/**
 * Department Task Jasper report call
 */
public abstract class DeptTaskJasperReportAbstraction extends DeptJasperReportAbstraction {

	/**
	 * The window and the type come from the caller, and only the filters are read from the
	 * parameters here. "group" defaults to 3 and "nocount" defaults to true.
	 */
	@Override
	protected SearchDTO<ReportSummary> reportBuilder(FirmRegisterDTO register, int type, long from, long to,
			AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// Type 1 runs taskLate and type 2 runs taskWorking. Every other value runs taskReport.
		if (type == 1)
			return reportBO.taskLate(register.getOrganiId(), XParamUtils.getString("procedure", parameters),
					XParamUtils.getString("industry", parameters),
					XParamUtils.getInteger("group", parameters, 3),
					XParamUtils.getBoolean("nocount", parameters, true), from, to);
		else if (type == 2)
			return reportBO.taskWorking(register.getOrganiId(), XParamUtils.getString("procedure", parameters),
					XParamUtils.getString("industry", parameters),
					XParamUtils.getInteger("group", parameters, 3),
					XParamUtils.getBoolean("nocount", parameters, true), from, to);
		else
			return reportBO.taskReport(register.getOrganiId(), XParamUtils.getString("procedure", parameters),
					XParamUtils.getString("industry", parameters),
					XParamUtils.getInteger("group", parameters, 3),
					XParamUtils.getBoolean("nocount", parameters, true), from, to);
	}

}
