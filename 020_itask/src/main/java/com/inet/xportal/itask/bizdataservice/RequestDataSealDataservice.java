/*
 * Marks the task request named by the "request" parameter as sealed, saves it, and returns the
 * model as JSON. A missing id adds a violation and throws.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Request data service.<BR>
 *
 */
@Named("requestdatawarehouseseal")
@XPortalDataService(description = "Request data service", roles = {"$firm_user"})
@XPortalPageRequest(uri="request/warehouse/seal", inherit=true, result="json-xstream")
public class RequestDataSealDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(RequestDataSealDataservice.class);

	@Inject
	private TaskRequestBO requestBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// resolve request ID
		String req = XParamUtils.getString("request", params);
		// hasLength rejects both null and an empty id, so either case records REQUEST_ID_MISSED
		// before the exception.
		if( !StringUtils.hasLength(req) ) {
			logger.error("The request ID is required");
			action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// load the request and seal it if found
		TaskRequest model = requestBO.load(req);
		// The sealed flag is set on the loaded model, which is then written back under its own
		// uuid.
		if( model != null ) {
			model.setSealed(true);
			requestBO.update(model.getUuid(), model);
		} else {
			// Unlike a missing id, an unknown id is not an error: the caller gets an empty
			// TaskRequest and nothing is saved.
			model = new TaskRequest();
		}
		// return
		return new ObjectWebDataservice(model);
	}
}
