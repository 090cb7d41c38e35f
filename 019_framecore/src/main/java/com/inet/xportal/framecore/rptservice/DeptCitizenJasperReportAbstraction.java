/*
 * Supplies citizen application counts to the department Jasper report base. The type picks the
 * query: 1 runs citizenLate, 2 runs citizenWaiting, and any other value runs citizenReport. Each
 * query is filtered by the organ, the optional procedure and industry parameters, and the from/to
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
 * 人員申請件數
 */
public abstract class DeptCitizenJasperReportAbstraction extends DeptJasperReportAbstraction {

	/**
	 * nocount defaults to true when it is absent. The base passes type 0 when no type parameter is
	 * given, which leads to citizenReport.
	 */
	@Override
	protected SearchDTO<ReportSummary> reportBuilder(FirmRegisterDTO register, int type, long from, long to, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		return type == 1 ? 
			reportBO.citizenLate(register.getOrganiId(), 
					XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) : 
			(type == 2 ?
				reportBO.citizenWaiting(register.getOrganiId(), 
					XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) :
				reportBO.citizenReport(register.getOrganiId(), 
					XParamUtils.getString("procedure", params), XParamUtils.getString("industry", params), XParamUtils.getBoolean("nocount", params, true), from, to) )
			; 
	}
}
