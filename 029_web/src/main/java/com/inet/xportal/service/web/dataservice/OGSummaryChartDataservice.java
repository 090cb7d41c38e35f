/*
 * Serves chart data for all remote firms of the site, one entry per month over "range" consecutive
 * months (three by default), starting at month "start" of "year" or of the current year. For each
 * month, every remote gets an OGateSummaryTask that runs in a fresh TaskExecutor, and the
 * summaries are kept per firm in a SummaryQuarterDTO stored under the month offset in a
 * QuarterReportDTO. Unlike the range summary, the third figure here counts only on-time records.
 * Months with no output or failed tasks are omitted, and no data at all gives null.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.web.ws.analysis.data.Summary;
import com.inet.xportal.concurence.TaskExecutor;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.data.QuarterReportDTO;
import com.inet.xportal.service.web.data.SummaryFirmDTO;
import com.inet.xportal.service.web.data.SummaryQuarterDTO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.task.OGateSummaryTask;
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

@Named(value = "ogchartsummary")
@XPortalDataService(description = "Onegate summary for chart service", page = 0, scope = 2, expired = 30)
@XPortalPageRequest(uri = "og/chartsummary", dispatch = true, result = "json-xstream")
public class OGSummaryChartDataservice extends DataServiceMarker {

	@Inject
	private AdministrativeFirmBO admtFirmBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

		Integer start = XParamUtils.getInterger("start", params);
		Integer year = XParamUtils.getInterger("year", params);
		Integer numberOfMonth = XParamUtils.getInterger("range", params);

		if (numberOfMonth == null) {
			numberOfMonth = 3;
		}

		// A missing start month stops the request with null before any remote is queried.
		if (start == null)
			return null;

		if (year == null) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		}

		List<AdministrativeFirmModel> remotes = admtFirmBO.queryFirmRemote(action.getSiteID());

		if (remotes == null || remotes.isEmpty())
			return null;

		QuarterReportDTO result = new QuarterReportDTO();
		
		// Chạy loop cho đến hết theo range
		for (int j = 0; j < numberOfMonth; j++) {
			// The offset is added to the start month, so start 10 with range 3 requests months 10,
			// 11 and 12 of the same year.
			Date[] dates = DateUtils.getByMonth(start + j, year);
			OGateSummaryTask[] tasks = new OGateSummaryTask[remotes.size()];
			int count = 0;
			for (AdministrativeFirmModel remote : remotes) {
				tasks[count++] = new OGateSummaryTask(remote.getRemoteURI(), dates[0], dates[1]);
			}

			// Each month gets its own executor sized to the remote count, so all firms for that
			// month are queried in parallel and the executor is released before the next month.
			TaskExecutor executor = new TaskExecutor(remotes.size());
			try {
				HashMap<String, Summary> outputs = executor.execute(tasks);
				Map<String, SummaryFirmDTO> quarterSummary = new HashMap<>();
				if (outputs != null && !outputs.isEmpty()) {
					for (String firm : outputs.keySet()) {
						Summary summary = outputs.get(firm);
						
						if (summary != null) {
							// Only the on-time count is passed as the third figure, without
							// before-appointment records; null summaries are skipped.
							quarterSummary.put(firm, new SummaryFirmDTO(summary.getPending(), summary.getReceived(), (summary.getOntime()), summary.getSolved()));
						}
					}
					Calendar instance = Calendar.getInstance();
					instance.setTime(dates[0]);
					// The stored month comes from Calendar.MONTH and is zero-based, so a window
					// starting in March is recorded as 2.
					result.getQuarters().put(j, new SummaryQuarterDTO(instance.get(Calendar.MONTH), instance.get(Calendar.YEAR), quarterSummary));
					
				}
				
			} catch (Exception e) {
				// The exception is logged and the month skipped, leaving the other months in the
				// result.
				logger.warn("Summary tasks failed for month {}/{}", start + j, year, e);
			}
			executor.shutdown();
		}

		return (result.getQuarters() != null && !result.getQuarters().isEmpty()) ? new ObjectWebDataservice<>(result) : null;
	}
}
