/*
 * Rejects a task request found by process instance ID or by queue request ID. It marks the request
 * REJECTED, stamps completion and elapsed time, appends an optional note, saves it, and marks the
 * user's task history completed. When the request has an additional ID, a push message reports the
 * rejection with the department name. Subclasses hook in through biz after the workflow context is
 * set up. When a process ID was given, the parent's workflow reject then runs; otherwise a SUCCESS
 * identity is returned.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.dataservice.ProcessInstanceRejectDataservice;
import com.inet.xportal.common.utils.TimeUtils;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.message.NodeMessage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base service for user reject a ticket request.
 * 
 */
public abstract class FirmTaskRejectedAbstraction extends ProcessInstanceRejectDataservice {
	private static final Logger logger = LoggerFactory.getLogger(FirmTaskRejectedAbstraction.class);
	@Inject
	protected SiteBO siteBO;
	@Inject
	protected TaskHistoryBO taskBO;
	@Inject
	protected TaskRequestBO requestBO;
	@Inject
	private PushEventBO eventBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String processID = XParamUtils.getString("process", params, "");
		String queueID = XParamUtils.getString("queueID", params, "");
		// This throws with violations when neither ID is given or a lookup fails, so everything
		// below works on a loaded request.
		TaskRequest request = loadRequestByParams(action, processID, queueID);

		SiteDataModel firmModel = siteBO.load(action.getSiteID());
		request.setStatus(FirmTaskStatus.REJECTED.name());
		// Completion time is stamped first because the amount on the next line is computed from
		// it, via TimeUtils.hourDiff from request time with TimeUnit.MINUTES.
		request.setCompletedTime(new Date().getTime());
		request.setAmountTime(TimeUtils.hourDiff(request.getRequestTime(), request.getCompletedTime(), TimeUnit.MINUTES));
		NodeMessage msg = new NodeMessage();
		msg.setAdditionalID(request.getAdditionalID());
		String note = XParamUtils.getString("note", params);
		// A blank or missing note adds nothing; otherwise the same TaskNote is stored on the
		// request and carried in the push message.
		if (StringUtils.hasLength(note)) {
			TaskNote mnote = new TaskNote();
			mnote.setSender(SecurityUtil.getAlias());
			mnote.setSenderCode(SecurityUtil.getPrincipal());
			mnote.setNote(note);
			// set note message into ticket message
			request.getComments().add(mnote);
			msg.setNote(mnote);
		}
		// The request is saved before the task history update and before the push event.
		requestBO.update(request.getUuid(), request);
		// update task
		taskBO.updateCompleted(processID, SecurityUtil.getAlias(), SecurityUtil.getPrincipal());
		
		// When no department is found for the member, the push message uses the firm name instead.
		SubFirmProfile dept = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal());
		// The push event is sent only for requests with an additional ID, and the message is
		// filled just before sending.
		if (StringUtils.hasLength(msg.getAdditionalID())) {
			msg.setRequestID(request.getUuid());
			msg.setAction(FirmTaskStatus.REJECTED.name());
			msg.setDepartment(dept != null ? dept.getName() : firmModel.getName());
			eventBO.message(msg);
		}
		
		// prepare for subclass
		UIFormUtil.updateWFContext(firmModel, dept, action, params);
		// The hook receives the action's request params, not the params map passed to service.
		biz(firmModel, dept, processID, request, action, action.getRequestParams());
		// Only the process path continues to the inherited workflow reject; a queue-only reject
		// ends here with SUCCESS.
		if (StringUtils.hasLength(processID))
			return super.service(action, params);
		return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
	}
	
	/**
	 * When both IDs are missing, a violation is recorded for each and the call fails. When both
	 * are given, the queue lookup runs last and replaces the request found by process ID, so
	 * process P with queue Q returns the request loaded for Q.
	 */
	private TaskRequest loadRequestByParams(AbstractBaseAction action, String processID, String queueID) throws WebOSBOException {
		logger.debug("load request by processID {}, queueID {}", processID, queueID);
		// load request
		if (!StringUtils.hasLength(processID) && !StringUtils.hasLength(queueID)) {
			if (!StringUtils.hasLength(processID)) {
				logger.error("The proccess instance ID is required.");
				action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
			}
			if (!StringUtils.hasLength(queueID)) {
				logger.error("Request has status queue UUID is required.");
				action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_ID_MISSED"));
			}
			throw new WebOSBOException("Bad request!");
		}
		TaskRequest request = null;
		if (StringUtils.hasLength(processID)) {
			request = requestBO.loadByProcess(processID);
			if (request == null) {
				logger.error("The proccess {} is not found.", processID);
				action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
		}
		if (StringUtils.hasLength(queueID)) {
			// The queue request is looked up by the current principal together with the queue ID.
			request = requestBO.loadQueueRequest(SecurityUtil.getPrincipal(), queueID);
			if (request == null) {
				logger.error("The request {} is not found.", queueID);
				action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
		}
		if (request == null) {
			logger.error("task request is not found.");
			action.getViolation().add(new ViolationDTO("REQUEST_DATA", "REQUEST_DATA", 1, "REQUEST_DATA_MISS"));
			throw new WebOSBOException("Bad request!");
		}
		return request;
	}

	/**
	 * Empty by default, and both shown subclasses keep it as is. Overrides run after the request
	 * is saved and the context is set, and may throw to fail the call.
	 */
	protected void biz(SiteDataModel siteModel, SubFirmProfile orgModel, String processID, TaskRequest request, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {}
}
