/*
 * Builds a task request for a workflow form, lets a subclass fill it in, and then either keeps it
 * as a draft or starts the workflow process for it. The final biz entry point first rejects an
 * empty graph list. It then calls loadTaskRequest, which either reloads a queued request by ID or
 * creates a new one for a form ID, and checks that the caller may start the form's graph. Next it
 * runs the abstract biz, followed by the hooks and the gateway node messages. processKickOff
 * writes start parameters into the action's request map, runs the process-start service, and
 * stores the new process UUID on the saved request.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.message.NodeMessage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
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

public abstract class FirmTaskSubmitBase extends FirmTaskAbstraction {

	// The form UI management
	@Inject
	protected TaskUIFormBO uiformBO;
	// The service for request of worker
	@Inject
	protected TaskRequestBO taskRequestBO;
	// The Graph actor business object
	@Inject
	private ProcessActorBO graphActorBO;

	/**
	 * Load form and request
	 * 
	 * @param siteModel
	 * @param firmModel
	 * @param uofficeNodes
	 * @return the form and the request
	 * @throws WebOSBOException
	 */
	protected Object[] loadTaskRequest(SiteDataModel siteModel, SubFirmProfile firmModel,
			List<String> uofficeNodes, AbstractBaseAction action, Map<String, Object> requestParams)
			throws WebOSBOException {
		// The "request" parameter takes priority over "form": when a request ID is given, the form
		// ID read here is replaced by the stored request's own form ID.
		String requestID = XParamUtils.getString("request", requestParams);
		logger.debug("Request ID: {}", requestID);
		String formID = XParamUtils.getString("form", requestParams);
		logger.debug("Form UUID: {}", formID);
		TaskRequest request = null;
		if (StringUtils.hasLength(requestID)) {
			// The current principal is passed along with the ID; a null result ends the call with
			// a REQUEST_NOT_FOUND violation and an exception.
			request = taskRequestBO.loadQueueRequest(SecurityUtil.getPrincipal(), requestID);
			if (request == null) {
				logger.error("The request {} is not found.", requestID);
				action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1,
						"REQUEST_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
			logger.debug("The request has appointment {} and expiredTime {}", request.getAppointment(),
					request.getExpiredTime());
			logger.debug("The request has additional {}", request.getAdditionalID());
			// Copies the stored request's additional ID, hours, appointment and expiry into the
			// action's own request parameter map, so code that reads that map later sees them.
			action.getRequestParams().put("additionalID", request.getAdditionalID());
			action.getRequestParams().put("hour", request.getTotalTime());
			action.getRequestParams().put("appointment", request.getAppointment());
			action.getRequestParams().put("expiredTime", request.getExpiredTime());
			formID = request.getFormID();
		} else if (StringUtils.hasLength(formID)) {
			// A fresh request carries only the receipt number at this point; biz treats a request
			// without a UUID as new.
			request = new TaskRequest();
			request.setReceiptNo(XParamUtils.getString("receiptNo", requestParams));
		} else {
			logger.error("The form UUID is required.");
			action.getViolation().add(new ViolationDTO("FORM_ID", "FORM_ID", 1,
					"FORM_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The form is looked up by ID together with the user's graph list; a null result is
		// reported as FORM_NOT_FOUND.
		TaskUIForm uiForm = uiformBO.loadUIForm(uofficeNodes, formID);
		logger.debug("Load formID: {} with graphs: {}", uiForm, uofficeNodes);
		if (uiForm == null) {
			logger.error("The form {} is not found.", formID);
			action.getViolation().add(new ViolationDTO("FORM_ID", "FORM_ID", 1,
					"FORM_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// The requestor and the form-derived fields are written on both new and reloaded requests,
		// replacing any values loaded from storage.
		request.setRequestor(SecurityUtil.getPrincipal());
		request.setRequestorName(SecurityUtil.getAlias());
		request.setGraphID(uiForm.getGraphID());
		request.setName(uiForm.getName());
		request.setAppID(uiForm.getPluginName());
		request.setFormID(uiForm.getUuid());
		// The order is fixed: index 0 is the form and index 1 is the request, and biz casts by
		// these positions.
		return new Object[] { uiForm, request };
	}

	/**
	 * Call this method to implement any operations post request created
	 */
	protected void afterRequestCreated(SiteDataModel siteModel, SubFirmProfile firmModel, TaskUIForm uiForm,
			TaskRequest request, AbstractBaseAction action, Map<String, Object> requestParams)
			throws WebOSBOException {
	}

	/**
	 * Call this method to implement any operations post process kick off
	 */
	protected void afterProcessKickOff(SiteDataModel siteModel, SubFirmProfile firmModel, TaskUIForm uiForm,
			TaskRequest request, AbstractBaseAction action, Map<String, Object> requestParams)
			throws WebOSBOException {
	}

	/**
	 * Final, so subclasses change behaviour only through the abstract biz, the two hooks and
	 * queueRequest; the order is validation, subclass work, new-request handling, then
	 * draft-or-start.
	 */
	@Override
	protected final WebDataService biz(SiteDataModel siteModel, SubFirmProfile firmModel, List<String> uofficeNodes,
			AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
		// Both form loading and the rights check need the graph list, so an empty or null list is
		// rejected before any lookup.
		if (CollectionUtils.isEmpty(uofficeNodes)) {
			logger.error("There is no graph in this user context");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1,
					"GRAPH_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		Object[] loadedArr = loadTaskRequest(siteModel, firmModel, uofficeNodes, action, requestParams);
		// These indices must match the array built at the end of loadTaskRequest.
		TaskRequest reqData = (TaskRequest) loadedArr[1];
		TaskUIForm uiform = (TaskUIForm) loadedArr[0];
		// Restrict the right
		if (!graphActorBO.enabled(UIFormUtil.getZone(siteModel, firmModel), siteModel.getFirmContext(),
				uiform.getGraphID(), SecurityUtil.getPrincipal())) {
			// Reached when graphActorBO refuses start rights for the current principal on the
			// form's graph in the zone from UIFormUtil.getZone.
			logger.error("The form {} is prohibited of right start by {}.", uiform.getName(),
					SecurityUtil.getPrincipal());
			action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1,
					"SECURITY_DINIED"));
			throw new WebOSBOException("Bad request!");
		}
		// This is read before the subclass biz runs, because that step may assign a UUID; only a
		// request that had no UUID beforehand goes through the new-request branch.
		boolean created = StringUtils.hasLength(reqData.getUuid());
		this.biz(siteModel, firmModel, uiform, reqData, action, requestParams);
		if (!created) {
			// Call this method to do any action new request before process kick
			// off
			afterRequestCreated(siteModel, firmModel, uiform, reqData, action, requestParams);
			// Check the flag for push the node to gateway
			if (StringUtils.hasLength(reqData.getAdditionalID())) {
				// The UUID is read after the subclass biz has run, so the message carries whatever
				// ID that step assigned, with the QUEUE status name as its action.
				NodeMessage msg = new NodeMessage();
				msg.setRequestID(reqData.getUuid());
				msg.setAdditionalID(reqData.getAdditionalID());
				msg.setAction(FirmTaskStatus.QUEUE.name());
				msg.setDepartment("xgate.receiver");
				TaskNote note = new TaskNote();
				note.setSender(SecurityUtil.getAlias());
				note.setSenderCode(SecurityUtil.getPrincipal());
				note.setNote(XParamUtils.getString("note", requestParams));
				msg.setNote(note);
				// The message is pushed through the PushEventBO bean taken from the web context
				// cache.
				WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(msg);
			}
		}
		logger.debug("Start process with {} request", reqData.getUuid());
		// queueRequest returning true means a draft: no SUBMITTED message is sent and no process
		// is started. For example, saveAsDraft=true returns the request unchanged.
		if (!this.queueRequest(action, requestParams)) {
			// Check for push the node status to other Application
			if (StringUtils.hasLength(reqData.getAdditionalID())) {
				// This message differs from the one above only in its SUBMITTED action, and it is
				// pushed before processKickOff is attempted.
				NodeMessage msg = new NodeMessage();
				msg.setRequestID(reqData.getUuid());
				msg.setAdditionalID(reqData.getAdditionalID());
				msg.setAction(FirmTaskStatus.SUBMITTED.name());
				msg.setDepartment("xgate.receiver");
				TaskNote note = new TaskNote();
				note.setSender(SecurityUtil.getAlias());
				note.setSenderCode(SecurityUtil.getPrincipal());
				note.setNote(XParamUtils.getString("note", requestParams));
				msg.setNote(note);
				WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(msg);
			}
			this.processKickOff(siteModel, firmModel, reqData, uiform, action, requestParams);
		}
		// The value returned by processKickOff is not used; the response wraps this method's own
		// reqData object.
		return new ObjectWebDataservice(reqData);
	}

	/**
	 * Do the business of process, which define in the parameters to form UI
	 * 
	 * @param firmModel
	 *            the firm model
	 * @param uiForm
	 *            the data template of request
	 * @param reqData
	 *            the basic request information
	 * @throws WebOSBOException
	 *             the exception why fail
	 */
	protected abstract void biz(SiteDataModel siteModel, SubFirmProfile firmModel, TaskUIForm uiForm,
			TaskRequest reqData, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException;

	/**
	 * Prepare method to check the start request for look to queue later or kick
	 * off business process
	 * 
	 * @return true - save as draft. false - kick off process
	 */
	protected boolean queueRequest(AbstractBaseAction action, Map<String, Object> requestParams) {
		// Defaults to false, so a request without the saveAsDraft flag starts the process.
		return XParamUtils.getBoolean("saveAsDraft", requestParams, false);
	}

	/**
	 * Spawn out a process action
	 * 
	 * @param action
	 *            the action of process
	 * @param requestParams
	 *            the request data inputing which the client POST to dataservice
	 * @return the started process
	 * @throws WebOSBOException
	 *             the exception why fail
	 */
	protected final TaskRequest processKickOff(SiteDataModel siteModel, SubFirmProfile firmModel, TaskRequest reqData,
			TaskUIForm uiForm, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
		// Every Throwable raised inside, including the exception thrown when the process is null
		// and any failure in afterProcessKickOff, is turned into a PROCESS_FAIL violation and a
		// new WebOSBOException.
		try {
			UIFormUtil.updateWFContext(siteModel, firmModel, action, requestParams);
			// Prepare the start process request
			action.getRequestParams().put("graph", uiForm.getGraphID());
			// _application is the form's plugin name, or "SYSTEM" when that name is empty.
			if (StringUtils.hasLength(uiForm.getPluginName())) {
				action.getRequestParams().put("_application", uiForm.getPluginName());
			} else {
				action.getRequestParams().put("_application", "SYSTEM");
			}
			action.getRequestParams().put("_site", action.getSiteID());
			// _element links the new process to the request UUID, and _form links it to the form.
			action.getRequestParams().put("_element", reqData.getUuid());
			action.getRequestParams().put("_form", uiForm.getUuid());
			action.getRequestParams().put("_companyName", uiForm.getName());
			if (StringUtils.hasLength(reqData.getAdditionalID())) {
				action.getRequestParams().put("_additionalID", reqData.getAdditionalID());
			}
			// The start service reads the parameters written above from the action, and its result
			// is cast to ProcessInstanceModel.
			ProcessInstanceModel process = (ProcessInstanceModel) action.serviceExecute("cloudwflprocstart");
			if (process == null) {
				logger.error("Couldn't start process {}.", uiForm.getGraphID());
				action.getViolation().add(new ViolationDTO("PROCESS_FAIL", "PROCESS_FAIL", 1,
						"PROCESS_FAIL"));
				throw new WebOSBOException("Bad request!");
			}
			// The request is reloaded from storage before the process UUID is set on it; if the
			// reload finds nothing, the update is skipped and null is passed to the hook and
			// returned.
			reqData = taskRequestBO.load(reqData.getUuid());
			if (reqData != null) {
				reqData.setProcessUUID(process.getUuid());
				taskRequestBO.update(reqData.getUuid(), reqData);
			}
			// Either parameter triggers exclusiveUpdate on the new process. For example, exclusive
			// "a,b" becomes the list [a, b], while an empty exclusive passes null.
			String exclusive = XParamUtils.getString("exclusive", requestParams);
			String member = XParamUtils.getString("member", requestParams);
			if (StringUtils.hasLength(exclusive) || StringUtils.hasLength(member)) {
				WebContext.INSTANCE.cache()
						.getBean(TaskHistoryBO.class)
						.exclusiveUpdate(UIFormUtil.getZone(siteModel, firmModel), siteModel.getFirmContext(),
								process.getUuid(),
								StringUtils.hasLength(exclusive) ? CollectionUtils.asList(exclusive.split(",")) : null,
								UIFormUtil.taskRoleUpdate(member));
			}
			// Call this method to do any action new request after process kick
			// off
			afterProcessKickOff(siteModel, firmModel, uiForm, reqData, action, requestParams);
			return reqData;
		} catch (Throwable e) {
			// The same violation code is used whatever the cause, so the log line is the only
			// place the graph ID appears.
			logger.error("Couldn't start process {}.", uiForm.getGraphID());
			action.getViolation().add(new ViolationDTO("PROCESS_FAIL", "PROCESS_FAIL", 1,
					"PROCESS_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}
}
