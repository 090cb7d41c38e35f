/*
 * Sends an additional package through the expressway bridge on behalf of a firm user for an
 * existing task. getObject resolves the task inside its graph, loads its task request into the
 * requestInfo field, and returns the request's additional package. The attachment, metaform and
 * service overrides then read requestInfo to fall back to the request's files, stamp the request
 * ID into the form data, and record newly reached organizations. These overrides depend on
 * getObject having already set the field. service appends any exchange organizations not yet on
 * the request, persists it once, then triggers the inherited update notification.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.base.util.FileUtils;
import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.header.Organization;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * One gate PTC process request
 */
@Named("onegateprocessexpway")
@XPortalDataService(roles = "$firm_user", description = "Ticket service")
@XPortalPageRequest(uri = "onegate/process/expway", inherit = true, result = "json-xstream")
public class DeptTicketExpwayDataservice extends ExpwayBridgeAbstraction<AdditionalPackage> {

	@Inject
	private TaskRequestBO requestBO;

	@Inject
	private TaskHistoryBO historyBO;

	/**
	 * Instance state shared between getObject and the later overrides. It is set only after the
	 * task has been found, and it stays null until getObject reaches that point.
	 */
	private TaskRequest requestInfo = null;

	@Override
	protected AdditionalPackage getObject(FirmRegisterDTO register, AbstractBaseAction action,
			Map<String, Object> validParamMap) throws WebOSBOException {
		String taskID = XParamUtils.getString("task", validParamMap);
		if (!StringUtils.hasLength(taskID)) {
			logger.error("The task ID is required");
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		String graphID = XParamUtils.getString("graph", validParamMap);
		if (!StringUtils.hasLength(graphID)) {
			logger.error("There is no graph in this user context");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// The task must belong to the given graph, so a valid task ID under a different graph is
		// reported as TASK_NOT_FOUND.
		TaskHistory task = historyBO.loadTaskInGraph(graphID, taskID);
		if (task == null) {
			logger.error("Task ID {} is not found", taskID);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		requestInfo = requestBO.load(task.getRequestID());
		if (requestInfo == null) {
			logger.error("There is no data of task matched");
			action.getViolation()
					.add(new ViolationDTO("TASKREQUEST", "TASKREQUEST", 1, "TASKREQUEST_EMPTY"));
			throw new WebOSBOException("Bad request!");
		}
		// The package service is fetched from the web context cache, not injected.
		AdditionalPackageBO appackgBO = WebContext.INSTANCE.cache()
				.getBean(AdditionalPackageBO.class);
		// The package is loaded by the request's additionalID, limited to the caller's
		// organization.
		return appackgBO.loadByOrganId(requestInfo.getAdditionalID(), register.getOrganiId());
	}

	@Override
	protected List<Attachment> attachmentBuilder(AdditionalPackage object, FirmRegisterDTO register,
			AbstractBaseAction action, Map<String, Object> validParamMap) throws WebOSBOException {
		List<Attachment> attachments = new ArrayList<Attachment>();
		// Attachments stored on the package win. The task request's own files are used only when
		// the package has none and a request was loaded.
		if (!CollectionUtils.isEmpty(object.getAttachments())) {
			attachmentBuilder(attachments, register, object.getAttachments(), action, validParamMap);
		} else if (requestInfo != null) {
			attachmentRequestBuilder(attachments, register, requestInfo.getAttachments(), action, validParamMap);
		}
		return attachments;
	}

	private void attachmentRequestBuilder(List<Attachment> attachments, FirmRegisterDTO register,
			List<FileInfoModel> files, AbstractBaseAction action, Map<String, Object> validParamMap)
			throws WebOSBOException {
		for (FileInfoModel file : files) {
			// Each stored file is copied to the upload directory under its grid file UUID plus
			// ".tmp" before being wrapped as an attachment.
			File target = new File(action.getUploadSaveDir(), file.getGridfsUUID() + ".tmp");
			try {
				this.binaryBO.getLast(file.getGridfsUUID(), target);
				// Files missing after the copy or with zero length are skipped silently, not
				// reported.
				if (target.exists() && target.length() > 0L) {
					String ext = FileUtils.getExtension(file.getFile());
					logger.debug("Build attachment {} with file extension {}", file.getFile(), ext);
					Attachment attach = new Attachment(file.getFile(), target);
					attach.setFieldName(file.getFieldname());
					attach.setMimeType(file.getMimetype());
					attach.setName(file.getFile());
					attach.setFormat(ext);
					attachments.add(attach);
				}
			} catch (Throwable e) {
				logger.warn("File {} content load fail. {}", file.getFile(), e);
				throw new WebOSBOException(e);
			}
		}
	}

	@Override
	protected JSONObject metaformBuilder(AdditionalPackage object, FirmRegisterDTO register, AbstractBaseAction action,
			Map<String, Object> validParamMap) throws WebOSBOException {
		// The form data is copied from the package's request data. Any previous taskRequestID and
		// replyForOrgID are removed, so stale values never pass through.
		JSONObject revertField = JSONObject.fromObject(object.getRequestData());
		if (revertField.has("taskRequestID")) {
			revertField.remove("taskRequestID");
		}
		if (revertField.has("replyForOrgID")) {
			revertField.remove("replyForOrgID");
		}
		// With a loaded request, both keys are re-added with the request UUID and the sender's
		// organization ID. Without one, they are simply absent.
		if (requestInfo != null) {
			revertField.put("taskRequestID", requestInfo.getUuid());
			revertField.put("replyForOrgID", register.getOrganiId());
		}
		return revertField;
	}

	@Override
	protected String getSubject(AdditionalPackage object, AbstractBaseAction action, Map<String, Object> validParamMap)
			throws WebOSBOException {
		// A non-empty subject parameter overrides the package's own subject.
		String subject = XParamUtils.getString("subject", validParamMap);
		if (StringUtils.hasLength(subject)) {
			return subject;
		}
		return object.getSubject();
	}

	@Override
	protected WebDataService service(FirmRegisterDTO register, List<Organization> exchangeList, AdditionalPackage object,
			AbstractBaseAction action, Map<String, Object> validParamMap) throws WebOSBOException {
		logger.debug("update other organizations of exchange data process");
		// Organizations are merged only when a request was loaded and the exchange list is not
		// empty.
		if (this.requestInfo != null && !CollectionUtils.isEmpty(exchangeList)) {
			boolean isModified = false;
			for (Organization org : exchangeList) {
				// A negative index means the request does not list this organization yet. If three
				// organizations are sent and one is already present, two entries are appended.
				int orgIndex = TaskRequestUtils.getOrganization(requestInfo, org.getOrganId());
				if (orgIndex < 0) {
					isModified = true;
					requestInfo.getExternalData().add(toJSON(org));
				}
			}
			// The request is saved at most once, and only if at least one entry was appended.
			if (isModified) {
				requestBO.update(requestInfo.getUuid(), requestInfo);
			}
		}
		// Notification runs whether or not the request was modified.
		notifyUpdate(register, exchangeList, object, action, validParamMap);
		return new ObjectWebDataservice(object);
	}

	/**
	 * Builds an external-data entry from the organization, adding the current time in
	 * milliseconds, the caller's alias and principal, and a fixed action type.
	 */
	private JSONObject toJSON(Organization org) {
		JSONObject json = JSONObject.fromObject(org);
		json.put("sentDate", System.currentTimeMillis());
		json.put("senderName", SecurityUtil.getAlias());
		json.put("senderCode", SecurityUtil.getPrincipal());
		json.put("actionType", "EXPWAY-FRAME-FACTORY");
		return json;
	}

}
