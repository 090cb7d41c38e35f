/*
 * Serves a paged task report for the caller's organization. The service resolves the window, the
 * page and the requested "procedureID". It then asks ProdTaskUIMapBO which procedures are enabled
 * for the organization under the current graph-process setting. If the requested procedure is one
 * of them, only that procedure is reported. Otherwise the report covers the whole enabled list.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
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
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegatetaskreport")
@XPortalDataService(description = "Report service", roles = { "$userreport" })
@XPortalPageRequest(uri = "onegate/taskreport", inherit = true, result = "json-xstream")
public class DeptTaskReportDataservice extends DeptBaseAbstraction {

	@Inject
	private ReportSummaryBO reportBO;

	@Inject
	private ProdTaskUIMapBO uimapBO;

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel profile, SubFirmProfile suborgan,
			AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// "to" is read before the calendar is moved, so its default is now. "from" defaults to day
		// 1 of this month at 00:00.
		Calendar now = Calendar.getInstance();
		long to = XParamUtils.getLong("to", parameters, now.getTimeInMillis());
		now.set(Calendar.DAY_OF_MONTH, 1);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		long from = XParamUtils.getLong("from", parameters, now.getTimeInMillis());
		// The offset passed below is pageNumber * pageSize in int arithmetic. For example, page 2
		// of size 20 starts at 40, and very large inputs wrap around.
		int pageNumber = XParamUtils.getInteger("pageNumber", parameters, 0);
		int pageSize = XParamUtils.getInteger("pageSize", parameters, 20);
		// This reads "procedureID", not "procedure" as the other report services do. A missing
		// value becomes "".
		String procedureID = XParamUtils.getString("procedureID", parameters, "");
		logger.debug("found task report with procedure {}", procedureID);
		List<String> procedures = uimapBO.procedures(register.getOrganiId(),
				graphProcessEnabled(profile, suborgan, action, parameters));
		// An absent or unknown procedure falls into this branch, so the request is never rejected.
		// It is widened to every enabled procedure instead.
		if (procedures.indexOf(procedureID) < 0) {
			logger.debug("list procedure enable {}", procedures);
			return new ObjectWebDataservice(
					reportBO.taskReport(register.getOrganiId(),
							XParamUtils.getString("processor", parameters, ""), procedures,
							XParamUtils.getString("industry", parameters, ""), from, to,
							XParamUtils.getString("keyword", parameters), XParamUtils.getString("serial", parameters),
							XParamUtils.getString("receipt", parameters), pageNumber * pageSize, pageSize));
		} else {
			// Reached only when the requested procedure is in the enabled list. The filters and
			// paging are identical to the other branch.
			return new ObjectWebDataservice(
					reportBO.taskReport(register.getOrganiId(),
							XParamUtils.getString("processor", parameters, ""), procedureID,
							XParamUtils.getString("industry", parameters, ""), from, to,
							XParamUtils.getString("keyword", parameters), XParamUtils.getString("serial", parameters),
							XParamUtils.getString("receipt", parameters), pageNumber * pageSize, pageSize));
		}
	}

}
