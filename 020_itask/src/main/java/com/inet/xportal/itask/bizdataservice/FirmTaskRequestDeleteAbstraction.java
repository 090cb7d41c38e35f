/*
 * Deletes a task request: biz checks that the user context has at least one graph and that a
 * "request" parameter is present, loads the request through requestLoad, removes it with requestBO
 * and returns the removed object wrapped for the response. Each failed check adds a violation to
 * the action before throwing, so nothing is removed unless every check passes.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class FirmTaskRequestDeleteAbstraction extends FirmTaskAbstraction{
	
	@Inject
	protected TaskRequestBO requestBO;
	/**
	 * The default lookup uses only the id and the current principal; graphIds, action and params
	 * are passed so a subclass can override the lookup with more context.
	 */
	protected TaskRequest requestLoad(String requestId, List<String> graphIds, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		return requestBO.loadRequestor(requestId, SecurityUtil.getPrincipal());
	}
	
	@Override
	protected WebDataService biz (SiteDataModel model, SubFirmProfile profile, List<String> graphIds, AbstractBaseAction action, Map <String,Object> params) throws WebOSBOException {
		if (CollectionUtils.isEmpty(graphIds)) {
			logger.error("There is no graph in this user context");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND" ));
			throw new WebOSBOException("Bad request!");
		}
		String requestId = XParamUtils.getString("request", params);
		if (!StringUtils.hasLength(requestId)) {
			logger.error("The request ID is required");
			action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_ID_MISSED" ));
			throw new WebOSBOException("Bad request!");
		}
		// A null result ends in REQUEST_NOT_FOUND, and no removal is attempted.
		TaskRequest request = requestLoad(requestId, graphIds, action, params);
		if (request == null) {
			logger.error("The request ID is not found");
			action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_NOT_FOUND" ));
			throw new WebOSBOException("Bad request!");
		}
		requestBO.remove(request);
		// The object is returned after removal, so the client receives the data of what was
		// deleted.
		return new ObjectWebDataservice(request);
	}
}
