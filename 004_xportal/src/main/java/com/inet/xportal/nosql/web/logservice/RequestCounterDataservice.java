/*
 * Returns the request count that RequestCountBO keeps for the caller's firm, wrapped as a JSON
 * object result. Unlike the other services here, its XPortalDataService annotation names no roles.
 */
package com.inet.xportal.nosql.web.logservice;

import com.inet.xportal.nosql.web.bo.RequestCountBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Request webdataservice
 */
@Named("reqcounter")
@XPortalDataService(description = "Counter service")
@XPortalPageRequest(uri = "request/counter",  result="json-xstream")
public class RequestCounterDataservice extends DataServiceMarker {

	@Inject
	private RequestCountBO countBO;

	@Override
	protected WebDataService service(AbstractBaseAction base,
			Map<String, Object> param) throws WebOSBOException {
		// The firm prefix is read from the action rather than from request parameters. The count
		// object is returned without conversion.
		return new ObjectWebDataservice(countBO.count(base.getFirmPrefix()));
	}
	
}
