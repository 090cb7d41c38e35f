/*
 * Answers the summary request with three counts from TaskHistoryBO.countTaskStatus for the current
 * principal over the given graphs. The counts are returned as a long array in the order all,
 * expired, warn.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("firmtaskprocesssummary")
@XPortalDataService(roles = "$firm_user", description = "Summary service")
@XPortalPageRequest(uri = "firmtask/process/summary", inherit = true, result = "json-xstream")
public class FirmTaskSummaryDataservice extends TaskActorMapAbstraction {

	@Inject
	private TaskHistoryBO historyBO;

	@Override
	protected final WebDataService biz(SiteDataModel siteModel, SubFirmProfile firmModel, List<String> graphs,
			AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
		// The third argument is -1 for all, 0 for expired and warnHour for warn; when all is zero,
		// the other two queries are skipped and reported as 0.
		long all = historyBO.countTaskStatus(graphs, SecurityUtil.getPrincipal(), -1);
		long expired = all > 0L ? historyBO.countTaskStatus(graphs,
				SecurityUtil.getPrincipal(), 0) : 0L;
		// Defaults to 24. A request with warnHour=48 passes 48, cast to int, as the third
		// argument.
		long warnHour = XParamUtils.getInteger("warnHour", requestParams, 24);
		long warn = all > 0L ? historyBO.countTaskStatus(graphs,
				SecurityUtil.getPrincipal(), (int) warnHour) : 0L;
		// Clients read the counts by position: index 0 is all, 1 is expired and 2 is warn.
		return new ObjectWebDataservice(new long[] { all, expired, warn });
	}
}
