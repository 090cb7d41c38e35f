/*
 * Opens a read-only view of one task. The task ID, and the graph if one is given, must match an
 * entry in the caller's open tasks supplied by the base class. The matched graph is then used to
 * load the bound UI form and the task history, and the history's request ID is used to load the
 * request data. The form's content is built with editmode set to false and returned with the forms
 * in a TaskOpenDTO. Any failed step ends in a violation and an exception.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.TaskBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("firmtaskprocessview")
@XPortalDataService(roles = "$firm_user", description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/process/view", inherit = true, result = "json-xstream")
public class FirmTaskViewDataservice extends FirmTaskOpenAbstraction {

	// The form UI management
	@Inject
	private TaskUIFormBO uiformBO;
	// The task_bo
	@Inject
	private TaskBO gtaskBO;

	@Override
	protected WebDataService biz(SiteDataModel siteModel, List<TaskOpenDTO> myTasks, AbstractBaseAction action,
			Map<String, Object> requestParams) throws WebOSBOException {
		// The task ID is required; a missing one fails with TASK_ID_MISSED before the open-task
		// list is checked.
		String taskID = XParamUtils.getString("task", requestParams);
		if (!StringUtils.hasLength(taskID)) {
			logger.error("The task ID is required");
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1,
					"TASK_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The optional "graph" parameter narrows the match when the same task ID appears in more
		// than one graph.
		String requestedGraphID = XParamUtils.getString("graph", requestParams);
		String graphID = null;
		{
			// Go to verify exist of task within my open task
			if (CollectionUtils.isEmpty(myTasks)) {
				logger.error("There is no task for this user");
				action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1,
						"TASK_EMPTY"));
				throw new WebOSBOException("Bad request!");
			}
			// The loop does not break, so the last match wins. With task t in graphs g1 then g2
			// and no graph parameter, g2 is used.
			for (TaskOpenDTO pt : myTasks) {
				if (taskID.equals(pt.getHistory().getTaskID())
						&& (!StringUtils.hasLength(requestedGraphID)
								|| requestedGraphID.equals(pt.getHistory().getGraphID()))) {
					graphID = pt.getHistory().getGraphID();
				}
			}
		}
		// An empty graph ID means no open task matched, and control falls through to
		// TASK_NOT_FOUND.
		if (StringUtils.hasLength(graphID)) {
			// Loading the UI form which bind with current task
			TaskUIForm form = uiformBO.loadUIForm(graphID);
			// Load the detail of history to the data
			TaskHistory history = taskBO.loadTaskInGraph(graphID, taskID);
			// Both the history and the form must exist; otherwise the result is TASK_NOT_FOUND,
			// the same as an unmatched task.
			if (history != null && form != null) {
				// Load the request information to the details
				TaskRequest data = requestBO.load(history.getRequestID());
				// Set before the content builder is called, so the builder, which receives
				// requestParams, sees the view-only flag.
				requestParams.put("editmode", false);
				TaskOpenDTO opening = new TaskOpenDTO(data, history);
				// The builder returns up to two strings: index 0 goes to content and index 1 to
				// mcontent; a null or empty array leaves both unset.
				String[] viewStr = UIFormUtil.formUIContentBuilder(data.getRequestData(), form, action, requestParams);
				if (viewStr != null && viewStr.length >= 1) {
					opening.setContent(viewStr[0]);
					if (viewStr.length >= 2) {
						opening.setMcontent(viewStr[1]);
					}
				}
				opening.setForms(form.getForms());
				return new ObjectWebDataservice(opening);
			}
		}
		logger.error("Task ID {} is not found", taskID);
		action.getViolation().add(
				new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
		throw new WebOSBOException("Bad request!");
	}
}
