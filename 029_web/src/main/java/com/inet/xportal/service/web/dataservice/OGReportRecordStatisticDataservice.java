/*
 * Serves record statistics for the site's remote firms over a chosen period, in two modes. The
 * period comes from "month" and "year" through DateUtils, and its display strings bound the stored
 * queries. With no "firm", ReportRecordDetailBO queries each remote firm's stored record details,
 * and the results come back as a list of FirmRecordsDTO. When "firm" matches one firm's remote
 * URI, OGateStatisticTask asks that remote service directly, and the answer is wrapped in a
 * RecordStatisticDTO together with the period.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.bo.ReportRecordDetailBO;
import com.inet.xportal.service.web.data.FirmRecordsDTO;
import com.inet.xportal.service.web.data.RecordStatisticDTO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.task.OGateStatisticTask;
import com.inet.xportal.service.web.utils.DateUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ogrrstatistic")
@XPortalDataService(description = "Onegate firms statistic service")
public class OGReportRecordStatisticDataservice extends AbstractFirmDataservice {
	@Inject
	private AdministrativeFirmBO firmBO;
	@Inject
	private ReportRecordDetailBO recordDetailBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String firm = XParamUtils.getString("firm", params);
		String agency = XParamUtils.getString("agency", params);
		Integer month = XParamUtils.getInterger("month", params);
		// A blank agency becomes null, so the remote task gets null rather than an empty filter.
		if(!StringUtils.hasLength(agency)){
			agency = null;
		}
		Integer year = XParamUtils.getInterger("year", params);
		Date[] dates = null;
		// The period is chosen four ways: month and year give getByMonth(month, year), a month
		// alone gives getByMonth(month), a year alone gives getByYear(year), and neither gives
		// getDate(3).
		if (month != null) {
			if (year == null) {
				dates = DateUtils.getByMonth(month);
			} else {
				dates = DateUtils.getByMonth(month, year);
			}
		} else {
			if (year == null) {
				dates = DateUtils.getDate(3);
			} else {
				dates = DateUtils.getByYear(year);
			}
		}
		String[] range = DateUtils.getDateDisplay(dates);
		List<AdministrativeFirmModel> list = this.firmBO
				.queryFirmRemote(action.getSiteID());
		// Without any remote firm, both modes end here with null.
		if (list == null || list.isEmpty()) {
			return null;
		}
		if (!StringUtils.hasLength(firm)) {
			List<FirmRecordsDTO> firmRecordsDTOs = new ArrayList<FirmRecordsDTO>();
			for (AdministrativeFirmModel f : list) {
				System.out.println(f.getName()+">>>"+range[0]+">>>"+range[1]);
				SearchDTO searchDTO = this.recordDetailBO.query(f.getUuid(),
						range[0], range[1]);
				System.out.println(searchDTO.getItems().size());
				// The period bounds are passed as epoch milliseconds from Date.getTime.
				FirmRecordsDTO firmRecordsDTO = new FirmRecordsDTO(f.getName(),
						f.getRemoteURI(), dates[0].getTime(), dates[1].getTime(),
						searchDTO.getItems());
				firmRecordsDTOs.add(firmRecordsDTO);
			}
			return new ListWebDataservice(firmRecordsDTOs);
		}
		boolean registered = false;
		// The "firm" parameter must equal a registered remote URI exactly; otherwise the method
		// returns null and makes no remote call.
		for (AdministrativeFirmModel f : list) {
			if (firm.equals(f.getRemoteURI())) {
				registered = true;
				break;
			}
		}
		if (!registered) {
			return null;
		}
		// The task receives the period as Date objects, not as the display strings used by the
		// stored queries.
		OGateStatisticTask task = new OGateStatisticTask(firm, dates[0],
				dates[1], agency);
		try {
			return new ObjectWebDataservice(new RecordStatisticDTO(
					task.call(), dates[0], dates[1]));
		} catch (Exception e) {
			// On failure the stack trace is printed and the method falls through to the null
			// below.
			e.printStackTrace();
		}
		return null;
	}
}
