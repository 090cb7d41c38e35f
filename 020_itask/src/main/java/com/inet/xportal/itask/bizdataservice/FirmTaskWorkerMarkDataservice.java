/*
 * Toggles the current user in the workers list of one task history. The task must be among the
 * caller's open tasks, and its request status must equal SUBMITTED, ignoring case. The history is
 * reloaded by UUID, changed and saved back, and the updated history is returned.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("firmtaskprocessworkermark")
@XPortalDataService(roles = "$firm_user", description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/process/workermark", inherit = true, transaction = true, result = "json-xstream")
public class FirmTaskWorkerMarkDataservice extends FirmTaskOpenAbstraction {

	@Override
	protected WebDataService biz(SiteDataModel siteModel, List<TaskOpenDTO> myTasks, AbstractBaseAction action,
			Map<String, Object> requestParams) throws WebOSBOException {
		String taskID = XParamUtils.getString("task", requestParams);
		if (!StringUtils.hasLength(taskID)) {
			logger.error("The task ID is required");
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1,
					"TASK_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// An empty open-task list is reported as TASK_EMPTY, separately from a task that simply is
		// not matched.
		if (CollectionUtils.isEmpty(myTasks)) {
			logger.error("There is no task for this user");
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1,
					"TASK_EMPTY"));
			throw new WebOSBOException("Bad request!");
		}
		logger.debug("Execute {} task.", taskID);
		for (TaskOpenDTO pt : myTasks) {
			// Unlike the view service, there is no graph filter, and the first matching entry
			// returns at once.
			if (taskID.equals(pt.getHistory().getTaskID())
					&& FirmTaskStatus.SUBMITTED.name().equalsIgnoreCase(pt.getRequest().getStatus())) {
				TaskHistory history = taskBO.load(pt.getHistory().getUuid());
				if (history != null) {
					// Toggle the current user as a worker of the task
					TaskNote note = new TaskNote();
					note.setSender(SecurityUtil.getAlias());
					note.setSenderCode(SecurityUtil.getPrincipal());
					note.setNote(XParamUtils.getString("note", requestParams));
					// A present entry is removed and an absent one is added, so repeated calls
					// alternate between joining and leaving.
					if (history.getWorkers().indexOf(note) >= 0) {
						history.getWorkers().remove(note);
					} else {
						history.getWorkers().add(note);
					}
					taskBO.update(history.getUuid(), history);
				}
				// If the reload returned null, nothing is saved and the response wraps null.
				return new ObjectWebDataservice(history);
			}
		}
		// Also reached when the task ID matches but the request status is not SUBMITTED.
		logger.error("Task ID {} is not found", taskID);
		action.getViolation().add(
				new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
		throw new WebOSBOException("Bad request!");
	}
}
