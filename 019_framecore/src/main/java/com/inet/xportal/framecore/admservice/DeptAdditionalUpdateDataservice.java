/*
 * Replaces the caller organ's department settings. The old record is removed by organ id, and the
 * request body is bound to a new DeptAdditional, normalised and added. Out-of-range values get
 * defaults, and the appointment list is rebuilt from two slash-separated parameters paired by
 * position. When worktimes is given, it is parsed with DateUtils.scheduleBuilder. The new uuid
 * from the BO is set on the model, which is then returned.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.util.DateUtils;
import com.inet.xportal.framecore.bo.DeptAdditionalBO;
import com.inet.xportal.framecore.data.AppointmentSchedule;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.DeptAdditional;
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

import org.apache.shiro.util.StringUtils;

@Named("onegateddeptadditionalupdate")
@XPortalDataService(roles = { "$xgate_admin" }, description = "Department service")
@XPortalPageRequest(uri = "onegate/deptadditional/update", inherit = true, transaction = true, result = "json-xstream")
public class DeptAdditionalUpdateDataservice extends DeptBaseAbstraction {

	@Inject
	private DeptAdditionalBO bo;

	@Override
	protected WebDataService service(FirmRegisterDTO firmReg, FirmProfileModel siteModel, SubFirmProfile subfirmModel, AbstractBaseAction action, Map<String, Object> inParams) throws WebOSBOException {
		// Removal comes first so the add below leaves one record for the organ, and the page
		// request is declared transactional.
		bo.removeByOrganId(firmReg.getOrganiId());
		DeptAdditional model = action.getModel(DeptAdditional.class);
		model.setOrganId(firmReg.getOrganiId());
		// saturdayState must be 0, 1 or 2, and any other value, such as 5 or -1, becomes 0.
		if (model.getSaturdayState() < 0 || model.getSaturdayState() > 2) {
			model.setSaturdayState(0);
		}
		// A missing or non-positive maximum, such as 0, becomes 48.
		if (model.getMaxAppt() <= 0) {
			model.setMaxAppt(48);
		}
		String schedules = XParamUtils.getString("schedule", inParams);
		String dows = XParamUtils.getString("scheduledow", inParams);
		// Both parameters are needed, and if either is missing the appointments stay as they were
		// bound from the body.
		if (StringUtils.hasLength(schedules) && StringUtils.hasLength(dows)) {
			String[] dowsStr = dows.split("/");
			String[] timesStr = schedules.split("/");
			// Days and times pair by index, and extra items on the longer side are dropped. For
			// example, three days with two times give two entries, and the third day is ignored.
			for (int ix = 0; ix < Math.min(dowsStr.length, timesStr.length); ix++) {
				AppointmentSchedule sch = new AppointmentSchedule();
				sch.setDayofweekDisplay(dowsStr[ix]);
				// drop any existing entry for the same day before adding the new one
				model.getAppointments().remove(sch);

				sch.setSchedule(DateUtils.scheduleBuilder(timesStr[ix]));
				sch.setDayofweek(DateUtils.dowBuilder(dowsStr[ix]));
				model.getAppointments().add(sch);
			}
		}
		String workDays = XParamUtils.getString("worktimes", inParams);
		if (StringUtils.hasLength(workDays)) {
			model.setWorktime(DateUtils.scheduleBuilder(workDays));
		}
		model.setUuid(bo.add(model));
		return new ObjectWebDataservice(model);
	}
}
