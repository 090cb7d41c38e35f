/*
 * Feeds a chart with per-firm monthly counts over a run of consecutive months on the current site.
 * The months come from "start", "year" and "range", and DateUtils turns each one into a date pair
 * and display strings. ReportRecordBO loads every remote firm's stored report for that span, and
 * the counts go into a SummaryFirmDTO map keyed by remote URI, one map per month offset in a
 * QuarterReportDTO. The class extends DataServiceMarker directly and carries its own scope, page
 * and expiry settings.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.bo.ReportRecordBO;
import com.inet.xportal.service.web.data.QuarterReportDTO;
import com.inet.xportal.service.web.data.SummaryFirmDTO;
import com.inet.xportal.service.web.data.SummaryQuarterDTO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.model.ReportRecordModel;
import com.inet.xportal.service.web.utils.DateUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ogrrchartsummary")
@XPortalDataService(description = "Onegate summary for chart service", scope = 2, page = 0, expired = 30)
@XPortalPageRequest(uri = "og/rrchartsummary", dispatch = true, result = "json-xstream")
public class OGReportRecordChartDataservice extends DataServiceMarker{
	@Inject
	private AdministrativeFirmBO admtFirmBO;
	@Inject
	private ReportRecordBO recordBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		Integer start = XParamUtils.getInterger("start", params);
		Integer year = XParamUtils.getInterger("year", params);
		Integer range = XParamUtils.getInterger("range", params);
		// Without "range", three months are covered; "start" is required, and "year" falls back to
		// the current calendar year.
		if(range==null){
			range = 3;
		}
		if (start == null) {
			return null;
		}
		if (year == null) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		}
		List<AdministrativeFirmModel> list = this.admtFirmBO
				.queryFirmRemote(action.getSiteID());
		if (list == null || list.isEmpty()) {
			return null;
		}
		QuarterReportDTO reportDTO = new QuarterReportDTO();
		// Example: start=10 and range=2 cover months 10 and 11, and only offset 1 gets the open
		// end.
		for (int i = 0; i < range; i++) {
			Date[] dates = DateUtils.getByMonth(start+i, year);
			String[] rangeStr = DateUtils.getDateDisplay(dates);
			// the last month runs up to the present
			if(i == range -1){
				// Only the end string given to the report lookup changes; the date pair itself is
				// left as computed, and only its first date is read later.
				rangeStr[1] = "NOW";
			}
			Map<String, SummaryFirmDTO> summaries = new HashMap<String, SummaryFirmDTO>();
			for (AdministrativeFirmModel firm : list) {
				ReportRecordModel recordModel = this.recordBO.load(
						firm.getSite(), firm.getUuid(), rangeStr[0],
						rangeStr[1]);
				// A firm with no stored report for the span is left out of that month's map rather
				// than given zero counts.
				if(recordModel !=null){
					SummaryFirmDTO summaryDTO = new SummaryFirmDTO(
							recordModel.getInventory(),
							recordModel.getReceived(), recordModel.getOntime(),
							recordModel.getSolved());
					// Firms that share a remote URI overwrite each other here, and the last one
					// loaded wins.
					summaries.put(firm.getRemoteURI(), summaryDTO);
				}
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dates[0]);
			// Calendar.MONTH is zero-based, so the stored month is one less than the usual month
			// number.
			SummaryQuarterDTO quarterDTO = new SummaryQuarterDTO(
					calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR), summaries);
			reportDTO.getQuarters().put(i, quarterDTO);
		}
		// With a range of 0 or less the loop never runs, and the empty map makes the result null.
		return reportDTO.getQuarters() == null
				|| reportDTO.getQuarters().isEmpty() ? null
				: new ObjectWebDataservice(reportDTO);
	}
}
