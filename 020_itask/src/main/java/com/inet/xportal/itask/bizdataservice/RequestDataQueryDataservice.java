/*
 * Searches stored task requests and returns the result list wrapped for the JSON response. The
 * boolean "type" parameter picks a search by requestor or a search by subject. Both searches are
 * passed the "graph" and "keyword" parameters unchanged.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 
 * Request data service.<BR>
 *
 */
@Named("requestdatawarehousequery")
@XPortalDataService(description = "Request data service", roles = {"$firm_user"})
@XPortalPageRequest(uri="request/warehouse/query", inherit=true, result="json-xstream")
public class RequestDataQueryDataservice extends DataServiceMarker {

	@Inject
	private TaskRequestBO requestBO;
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// "type" defaults to true when absent, so a requestor search is the default and only an
		// explicit false switches to the subject search.
		if( XParamUtils.getBoolean("type", params, true) ) {
			return new ObjectWebDataservice(
					requestBO.queryByRequestor(
							XParamUtils.getString("graph", params),
							XParamUtils.getString("keyword", params)));
		} else {
			return new ObjectWebDataservice(
					requestBO.queryBySubject(
							XParamUtils.getString("graph", params),
							XParamUtils.getString("keyword", params)));
		}
	}

}
