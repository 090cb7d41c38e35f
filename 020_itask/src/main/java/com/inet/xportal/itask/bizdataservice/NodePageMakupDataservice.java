/*
 * Resolves a page-forward target from the "screen" attribute of the workflow task named by the
 * "task" HTTP parameter. An empty string is returned when the parameter is missing, the task is
 * not found, or the attribute is absent.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.PageForwardMarker;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

/**
 * Loading the dynamic screen location from ID injecting into
 * 
 */
@Named("WorkflowNodeScreen")
public class NodePageMakupDataservice extends PageForwardMarker {

	@Inject
	private TaskBO taskBO;

	@Override
	protected String forward(HttpServletRequest httpRequest, SiteDTO siteDTO) throws WebOSBOException {
		String taskID = httpRequest.getParameter("task");
		if (!StringUtils.hasLength(taskID)) {
			return "";
		}
		TaskModel gtask = taskBO.load(taskID);
		if (gtask == null) {
			return "";
		}
		// Both a null attribute object and a missing key fall through to the empty string.
		if (gtask.getAttributes() != null && gtask.getAttributes().has("screen")) {
			return gtask.getAttributes().getString("screen");
		}
		return "";
	}
}
