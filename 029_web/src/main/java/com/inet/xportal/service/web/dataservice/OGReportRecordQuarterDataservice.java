/*
 * Summarizes each remote firm of the site over four spans chosen by DateUtils.getDate with indexes
 * 0 to 3. For each span, ReportRecordBO loads every firm's stored report under the request's site
 * ID. The reports found become SummaryFirmDTO counts keyed by each report's own firm field. Each
 * map is stored in a QuarterReportDTO under its index, with the month and year of the span's first
 * date.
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
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ogrrquartersummary")
@XPortalDataService(description = "Onegate firms quarter report service", scope = 0, page = 0, expired = 15)
@XPortalPageRequest(uri = "og/rrquartersummary", dispatch = true, result = "json-xstream")
public class OGReportRecordQuarterDataservice extends AbstractFirmDataservice {
	@Inject
	private AdministrativeFirmBO admtFirmBO;
	@Inject
	private ReportRecordBO reportRecordBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		List<AdministrativeFirmModel> list = this.admtFirmBO
				.queryFirmRemote(action.getSiteID());
		if (list == null || list.isEmpty()) {
			return null;
		}
		QuarterReportDTO reportDTO = new QuarterReportDTO();
		// The bound is inclusive, so once the firm list is non-empty, four entries with keys 0 to
		// 3 are always built.
		for (int i = 0; i <= 3; i++) {
			Date[] dates = DateUtils.getDate(i);
			String[] rangeStr = DateUtils.getDateDisplay(dates);
			String start = rangeStr[0];
			String end = rangeStr[1];
			// For indexes 0 and 3 the end becomes the literal "NOW" in place of the formatted end
			// date, so those spans are read up to the present; indexes 1 and 2 keep their computed
			// ends.
			if(i==3 || i == 0){
				end = "NOW";
			}
			List<ReportRecordModel> summaries = new ArrayList<ReportRecordModel>();
			for (AdministrativeFirmModel firm : list) {
				System.out.println("firm>>"+firm+">>"+start+">>"+end);
				// The site passed is the request's site ID rather than each firm's own site, as
				// used by the range services.
				ReportRecordModel recordModel = this.reportRecordBO.load(
						action.getSiteID(), firm.getUuid(), start, end);
				// A firm with no stored report for the span adds nothing, so it is absent from
				// that span's map.
				if (recordModel != null) {
					System.out.println("addd");
					summaries.add(recordModel);
				}
			}
			Map<String,SummaryFirmDTO> result = new HashMap<String, SummaryFirmDTO>();
			for(ReportRecordModel r:summaries){
				// The key is the report's firm field, not the firm's remote URI; two reports with
				// the same firm value overwrite each other.
				result.put(r.getFirm(), new SummaryFirmDTO(r.getInventory(), r.getReceived(), r.getOntime(), r.getSolved()));
			}
			Calendar calendar = Calendar.getInstance();
			// The month read from the calendar is zero-based.
			calendar.setTime(dates[0]);
			SummaryQuarterDTO quarterDTO = new SummaryQuarterDTO(
					calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR),
					result);
			reportDTO.getQuarters().put(i, quarterDTO);
		}

		return reportDTO.getQuarters() == null
				|| reportDTO.getQuarters().isEmpty() ? null
				: new ObjectWebDataservice(reportDTO);
	}
}
