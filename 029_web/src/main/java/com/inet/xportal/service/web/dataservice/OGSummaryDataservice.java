/*
 * Collects one summary per remote firm over the "start"/"end" range given in the request. Every
 * remote of the site is queried in parallel through a TaskExecutor, with one OGateSummaryTask
 * each. Results are stored in a SummaryReportDTO keyed by the executor's firm key. The response is
 * null when the site has no remotes or no firm returned a summary.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.web.ws.analysis.data.Summary;
import com.inet.xportal.concurence.TaskExecutor;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.data.SummaryFirmDTO;
import com.inet.xportal.service.web.data.SummaryReportDTO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.task.OGateSummaryTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.log4j.Logger;

@Named(value = "ogsummary")
@XPortalDataService(description = "Onegate firms report service", scope = 2, page = 0, expired = 15)
public class OGSummaryDataservice extends AbstractFirmDataservice {

	private static final Logger logger = Logger.getLogger(OGSummaryDataservice.class);
	
	@Inject
	private AdministrativeFirmBO admtFirmBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		logger.info("Excute OGSummaryDataservice at : " + new Date());
		List<AdministrativeFirmModel> remotes = admtFirmBO.queryFirmRemote(action.getSiteID());

		if (remotes == null || remotes.isEmpty())
			return null;

		// The dates are passed to every task as read, null included; no defaulting happens here.
		Date start = XParamUtils.getDate("start", params);
		Date end = XParamUtils.getDate("end", params);
		SummaryReportDTO result = new SummaryReportDTO();
		OGateSummaryTask[] tasks = new OGateSummaryTask[remotes.size()];
		int count = 0;
		for (AdministrativeFirmModel remote : remotes) {
			tasks[count++] = new OGateSummaryTask(remote.getRemoteURI(), start, end);
		}
		TaskExecutor executor = new TaskExecutor(remotes.size());
		try {
			HashMap<String, Summary> outputs = executor.execute(tasks);
			
			if (outputs != null && !outputs.isEmpty()) {
				for (String firm : outputs.keySet()) {
					Summary summary = outputs.get(firm);
					
					if (summary != null) {
						// The third figure sums the on-time and before-appointment counts; a firm
						// with a null summary is left out.
						result.getFirms().put(firm, new SummaryFirmDTO(summary.getPending(), summary.getReceived(), (summary.getOntime() + summary.getBefore_appointment()), summary.getSolved()));
					}
				}
			} 

		} catch (Exception e) {
			// The failure is logged, not rethrown, so any firms added before it are still
			// returned.
			logger.error("OGSummaryDataservice failed to execute firm summary tasks", e);
		}

		// The shutdown runs on both the success and failure paths because the catch does not
		// return.
		executor.shutdown();

		return (result.getFirms() != null && !result.getFirms().isEmpty()) ? new ObjectWebDataservice<>(result) : null;
	}
}
