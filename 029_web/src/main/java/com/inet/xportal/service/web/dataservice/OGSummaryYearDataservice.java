/*
 * Builds one year summary for all remote firms from stored report records instead of live remote
 * tasks. DateUtils turns the "year" parameter into a date range and then into display strings.
 * ReportRecordBO loads each firm's record by site ID, firm UUID and those strings. Found records
 * become SummaryFirmDTO entries in one SummaryQuarterDTO labeled with the month and year of the
 * range start.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.bo.ReportRecordBO;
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "ogrryearsummary")
@XPortalDataService(description = "Onegate firms year report service", scope = 0, page = 0, expired = 15)
@XPortalPageRequest(uri = "og/rryearsummary", dispatch = true, result = "json-xstream")
public class OGSummaryYearDataservice extends AbstractFirmDataservice {

	@Inject
	private AdministrativeFirmBO admtFirmBO;
	@Inject
	private ReportRecordBO reportRecordBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		
		List<AdministrativeFirmModel> remotes = admtFirmBO.queryFirmRemote(action.getSiteID());
		
		if(remotes ==null || remotes.isEmpty()){
			return null;
		}
		
		Integer year = XParamUtils.getInterger("year", params);
		// The same range feeds both the search strings and, at the end, the month and year label
		// of the result.
		Date[] dates = DateUtils.getByYear(year);
		String[] searchDate = DateUtils.getDateDisplay(dates);
		String stratDateSeacrch = searchDate[0];
		String endDateSearch = searchDate[1];
		
		List<ReportRecordModel> result = new ArrayList<>();
		for(AdministrativeFirmModel firm: remotes) {
			System.out.println("firm>>"+firm+">>"+stratDateSeacrch+">>"+endDateSearch);
			// Firms are looked up by UUID, while the map below is keyed by the record's firm
			// value; a firm with no record is simply absent.
			ReportRecordModel load = reportRecordBO.load(action.getSiteID(),firm.getUuid(), stratDateSeacrch, endDateSearch);
			if(load!=null) {
				System.out.println("addd");
				result.add(load);
			}
		}
		
		Map<String, SummaryFirmDTO> quarterSummary = new HashMap<>();
		for(ReportRecordModel record : result) {
			// The first figure comes from the inventory count, and a later record with the same
			// firm value replaces an earlier one.
			quarterSummary.put(record.getFirm(), new SummaryFirmDTO(record.getInventory(), record.getReceived(), (record.getOntime()), record.getSolved()));						
		}
		
		Calendar instance = Calendar.getInstance();
		instance.setTime(dates[0]);
		// Unlike the other summary services, this one returns a result even when no record was
		// found, with an empty firm map.
		return new ObjectWebDataservice<>(new SummaryQuarterDTO(instance.get(Calendar.MONTH), instance.get(Calendar.YEAR), quarterSummary));
	}
}
