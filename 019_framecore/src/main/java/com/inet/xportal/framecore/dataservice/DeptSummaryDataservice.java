/*
 * Builds a dashboard summary for the caller's organization. A FirmSummaryDTO, seeded from
 * ExpwayUtilBO's profile summary, is filled with record and process counts since the start of the
 * current year, optionally narrowed to one procedure. The year start and the warning window in
 * hours are computed once and used by every count that takes them. The warning counts call the
 * same overdue queries as the overdue counts, with the window added as an extra argument.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.DeptAdditionalBO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.FirmSummaryDTO;
import com.inet.xportal.framecore.model.DeptAdditional;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.data.DataStatus;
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

@Named(value = "onegatedeptsummary")
@XPortalDataService(roles = "$firm_user", description = "Summary service")
@XPortalPageRequest(uri = "onegate/deptsummary", inherit = true, result = "json-xstream")
public class DeptSummaryDataservice extends DeptBaseAbstraction {
	@Inject
	private RecordProcessBO recordBO;
	@Inject
	private AdditionalPackageBO packageBO;
	@Inject
	private DeptAdditionalBO deptBO;
	@Inject
	private ExpwayUtilBO utilBO;

	@Override
	protected WebDataService service(FirmRegisterDTO firmRegisterDTO,
			FirmProfileModel firmProfileModel,
			SubFirmProfile subFirmProfileModel,
			AbstractBaseAction webOSAbstractAction, Map<String, Object> values)
			throws WebOSBOException {
		FirmSummaryDTO firmSummaryDTO = new FirmSummaryDTO(
				utilBO.summary(firmRegisterDTO.getProfileID()));
		// Start of the current year
		Calendar calendar = Calendar.getInstance();
		// Day of year 1 plus January moves the calendar to the first day of the current year, and
		// the time fields set it to 00:00:01; every time-bounded count below uses this instant in
		// milliseconds.
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 1);
		DeptAdditional dept=deptBO.loadAddOrganId(firmRegisterDTO.getOrganiId());
		// The warning window in hours is 24 by default and is replaced by the department's
		// warnBeforeLate only when that value is positive. For example, 48 gives 48, while 0 keeps
		// 24; a missing department also keeps 24.
		int warnHour=24;
		if(dept!=null && dept.getWarnBeforeLate()>0){
			warnHour=dept.getWarnBeforeLate();
		}
		// procedure may be absent; it is passed as is to every record count.
		String procedure = XParamUtils.getString("procedure", values);
		// The total passes an empty status string, unlike the completed and rejected counts below,
		// which pass a DataStatus name.
		firmSummaryDTO.setRecordTotal(recordBO.count(
				firmRegisterDTO.getOrganiId(), "", calendar.getTimeInMillis(),procedure));
		// Waiting packages are counted by CREATED status with 0 as the last argument, with no year
		// bound and no procedure.
		firmSummaryDTO.setWaiting(packageBO.count(
				firmRegisterDTO.getOrganiId(), DataStatus.CREATED.name(), 0));


		firmSummaryDTO.setRecordCompleted(recordBO.countCompleted(
				firmRegisterDTO.getOrganiId(), DataStatus.COMPLETED.name(),
				calendar.getTimeInMillis(),procedure));
		firmSummaryDTO.setRecordReject(recordBO.countCompleted(
				firmRegisterDTO.getOrganiId(), DataStatus.REJECTED.name(),
				calendar.getTimeInMillis(),procedure));


		firmSummaryDTO.setRecordOverdue(recordBO.recordOverdue(
				firmRegisterDTO.getOrganiId(), calendar.getTimeInMillis(),procedure,null));

		firmSummaryDTO.setRecordWarn(recordBO.recordOverdue(
				firmRegisterDTO.getOrganiId(), warnHour, calendar.getTimeInMillis(),procedure,null));

		firmSummaryDTO.setProcessCompleted(recordBO.processCompleted(
				firmRegisterDTO.getOrganiId(), calendar.getTimeInMillis(),procedure));
		firmSummaryDTO.setProcessOverdue(recordBO.countProcessOverdue(
				firmRegisterDTO.getOrganiId(), calendar.getTimeInMillis(),procedure,null));
		
		// The processing count takes no start time, so it is not limited to the current year.
		firmSummaryDTO.setProcessing(recordBO.countProcess(
				firmRegisterDTO.getOrganiId(), procedure));
		firmSummaryDTO.setProcessWarn(recordBO.countProcessOverdue(
				firmRegisterDTO.getOrganiId(), warnHour, calendar.getTimeInMillis(),procedure,null));
		

		return new ObjectWebDataservice(firmSummaryDTO);
	}

}
