/*
 * Returns task history figures as an object for the json-xstream result at firmtask/view/history.
 * The annotation declares it for the $firm_user role. TaskHistoryBO.report builds the SearchDTO
 * from the graph, processor, from and to parameters.
 */
package com.inet.xportal.itask.report;

import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("firmtaskviewhistory")
@XPortalDataService(roles = {"$firm_user"}, description = "Report service")
@XPortalPageRequest(uri = "firmtask/view/history", result = "json-xstream")
public class HistoryViewDataservice extends DataServiceMarker {
	
	@Inject private TaskHistoryBO reportBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// A missing from becomes 0 and a missing to becomes the current time, so a request without
		// dates covers everything up to now.
		SearchDTO output = reportBO.report(XParamUtils.getString("graph", params), XParamUtils.getString("processor", params),
				XParamUtils.getLong("from", params, 0L), XParamUtils.getLong("to", params, new Date().getTime()));
		return new ObjectWebDataservice(output);
	}

}
