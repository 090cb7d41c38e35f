/*
 * Serves a paged listing of case details as JSON at onegate/detailreport. The range defaults to
 * the first of the current month through now. The query filters cases by creation time, organ,
 * industry, procedure, the base class's graph-process flag, status, keyword, serial and receipt.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.module.web.model.FirmProfileModel;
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
 * 案件明細報表
 */
@Named("onegatedetailreport")
@XPortalDataService(roles = "$userreport", description = "Report service")
@XPortalPageRequest(uri = "onegate/detailreport", inherit = true, result = "json-xstream")
public class DeptDetailReportDataservice extends DeptBaseAbstraction {
	
	/**
	 * Runs the case-detail query.
	 */
	@Inject
	private RecordProcessBO reportBO;

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel firm, SubFirmProfile subfirm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		Calendar cald = Calendar.getInstance();
		long to = XParamUtils.getLong("to", params, cald.getTimeInMillis());
		// Moves the calendar to day 1 and keeps the time of day, so the default from is the
		// current time on the 1st.
		cald.set(Calendar.DATE, 1);
		long from = XParamUtils.getLong("from", params, cald.getTimeInMillis());
		// Page numbers start at 0. The offset passed to the query is pageIdx times pageSize, so
		// page 2 with the default size of 20 starts at record 40.
		int pageIdx = XParamUtils.getInteger("pageNumber", params, 0);
		int pageSize = XParamUtils.getInteger("pageSize", params, 20);
		return new ObjectWebDataservice(reportBO.queryCreatedOnTime(
				from, to, register.getOrganiId(), 
				XParamUtils.getString("industry", params, ""), XParamUtils.getString("procedure", params, ""), 
				graphProcessEnabled(firm, subfirm, action, params), 
				XParamUtils.getString("status", params), XParamUtils.getString("keyword", params), XParamUtils.getString("serial", params), XParamUtils.getString("receipt", params), 
				pageIdx * pageSize, pageSize));
	}

}
