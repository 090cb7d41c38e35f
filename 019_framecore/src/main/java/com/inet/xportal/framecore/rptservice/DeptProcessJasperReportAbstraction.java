/*
 * Supplies case-processing summaries to the department Jasper report base. The type picks the
 * query: 1 runs processLate, 2 runs processWorking, and any other value runs processReport. Each
 * query is filtered by organ, the optional procedure and industry parameters, and the from/to
 * range.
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
 * 案件處理報表
 */
public abstract class DeptProcessJasperReportAbstraction extends DeptJasperReportAbstraction {
	
	/**
	 * nocount defaults to true when absent. The base passes type 0 when no type parameter is
	 * given, so processReport is the default.
	 */
	@Override
	protected SearchDTO<ReportSummary> reportBuilder(FirmRegisterDTO register, int type, long from, long to, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		return type == 1 ? 
			reportBO.processLate(register.getOrganiId(), 
					XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) : 
			(type == 2 ?
				reportBO.processWorking(register.getOrganiId(), 
					XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) :
				reportBO.processReport(register.getOrganiId(), 
					XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) )
		; 
	}
}
