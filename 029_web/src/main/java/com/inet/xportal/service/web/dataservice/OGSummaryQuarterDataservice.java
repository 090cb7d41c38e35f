/*
 * Produces four summary windows for all remote firms of the site, taking its ranges from
 * DateUtils.getDate with indexes 0 to 3 and reading no request parameters. For each window, one
 * OGateSummaryTask per remote runs in a TaskExecutor. The per-firm results are stored under the
 * window index in a QuarterReportDTO. Windows that are skipped, fail or return nothing are absent
 * from the map, and an empty map gives null.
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
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "ogquartersummary")
@XPortalDataService(description = "Onegate firms quarter report service", scope = 0, page = 0, expired = 15)
@XPortalPageRequest(uri = "og/quartersummary", dispatch = true, result = "json-xstream")
public class OGSummaryQuarterDataservice extends AbstractFirmDataservice {

	@Inject
	private AdministrativeFirmBO admtFirmBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		
		List<AdministrativeFirmModel> remotes = admtFirmBO.queryFirmRemote(action.getSiteID());
		
		if(remotes ==null || remotes.isEmpty()){
			return null;
		}
		
		QuarterReportDTO result = new QuarterReportDTO();
		// Chạy loop cho đến hết 4 quý
		for(int j = 0; j <= 3; j++){
			Date[] dates = DateUtils.getDate(j);
			// A window with no start date is skipped before any task or executor is created.
			if(dates[0] ==null){
				continue;
			}
			OGateSummaryTask[] tasks = new OGateSummaryTask[remotes.size()];
			int count = 0;
			for(AdministrativeFirmModel remote: remotes){
				tasks[count++] = new OGateSummaryTask(remote.getRemoteURI(), dates[0],dates[1]);
			}
			
			TaskExecutor executor = new TaskExecutor(remotes.size());
			try {
				HashMap<String,Summary> outputs = executor.execute(tasks);
				Map<String, SummaryFirmDTO> quarterSummary = new HashMap<>();
				if(outputs!=null && !outputs.isEmpty()){
					for(String firm: outputs.keySet()){
						Summary summary = outputs.get(firm);
						if(summary!=null){
							// The third figure adds the on-time and before-appointment counts;
							// null summaries are skipped.
							quarterSummary.put(firm, new SummaryFirmDTO(summary.getPending(), summary.getReceived(), (summary.getOntime()+ summary.getBefore_appointment()), summary.getSolved()));						
						}
					}
					Calendar instance = Calendar.getInstance();
					instance.setTime(dates[0]);
					// Month and year are taken from the window start, and the month is zero-based,
					// so a window starting on 1 April is recorded as 3.
					result.getQuarters().put(j, new SummaryQuarterDTO(instance.get(Calendar.MONTH), instance.get(Calendar.YEAR), quarterSummary));
				}
			} catch (Exception e) {
				// The error is printed and the loop moves on to the next window, still shutting
				// the executor down after the catch.
				e.printStackTrace();
			}
			executor.shutdown();
		}
		
		return (result.getQuarters()!=null && !result.getQuarters().isEmpty())? new ObjectWebDataservice<>(result): null;
	}
}
