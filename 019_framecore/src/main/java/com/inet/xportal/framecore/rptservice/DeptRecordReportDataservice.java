/*
 * Returns the records created within a from/to window for the caller's organization. The service
 * passes the window, the procedure, the graph-process setting, status, keyword, serial and receipt
 * straight to RecordProcessBO.queryCreatedOnTime. It wraps whatever that call returns.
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegatedeptrecordreport")
@XPortalDataService(description = "Record service", roles = { "$userreport" })
@XPortalPageRequest(uri = "onegate/deptrecord/report", inherit = true, result = "json-xstream")
public class DeptRecordReportDataservice extends DeptBaseAbstraction {

	// Runs the record query. No other state is kept by this service.
	@Inject
	private RecordProcessBO recordBO;

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel profile, SubFirmProfile suborgan,
			AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// When "from" or "to" is missing, 0 is passed for it. graphProcessEnabled is evaluated
		// from the same profile, sub-firm, action and parameters the base class handed in. The two
		// trailing -1 arguments are fixed and do not depend on the request.
		return new ObjectWebDataservice(recordBO.queryCreatedOnTime(
				XParamUtils.getLong("from", parameters, 0L),
				XParamUtils.getLong("to", parameters, 0L),
				register.getOrganiId(),
				XParamUtils.getString("procedure", parameters), 
				graphProcessEnabled(profile, suborgan, action, parameters),
				XParamUtils.getString("status", parameters),
				XParamUtils.getString("keyword", parameters),
				XParamUtils.getString("serial", parameters),
				XParamUtils.getString("receipt", parameters), -1, -1));
	}

}
