/*
 * Lists the application pages behind a process graph for the caller's organization. The graph ID
 * from the request leads to a ProdTaskUIMap for the organization in firmRequest. That mapping's
 * task UI id leads to a TaskUIForm, and the form's plugin name is passed to the
 * cmsapplicationnavlist service, whose elements become the result. A missing graph ID, graph or
 * form adds a violation and throws. A form with no plugin name, or a null list, gives an empty
 * list instead.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 
 * The graph page list query service.
 * <p>
 * Parameters:
 * 
 * graph : graph ID
 *
 */
@Named("onegateapplicationpagelist")
@XPortalDataService(roles ="$firm_user", description = "Application Page service")
@XPortalPageRequest(uri = "onegate/application/pagelist", inherit = true, result = "json-xstream")
public class DeptGraphPageListDataservice extends DeptBaseAbstraction {

	@Inject
	private TaskUIFormBO uiformBO;
	@Inject
	private ProdTaskUIMapBO produiBO;

	@Override
	@SuppressWarnings("rawtypes")
	protected WebDataService service(FirmRegisterDTO firmRequest, FirmProfileModel model, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Get graph ID
		String graphId = XParamUtils.getString("graph", params);
		if (!StringUtils.hasLength(graphId)) {
			logger.error("Graph ID is required!");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The lookup receives the organization ID from firmRequest together with the graph ID.
		ProdTaskUIMap graph = produiBO.loadByGraphID(firmRequest.getOrganiId(), graphId);
		logger.debug("Org {} graph found: {}", firmRequest.getOrganiId(), graph);
		if (graph == null) {
			logger.error("Graph {} is not found!", graphId);
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// The form is loaded by the task UI id stored on the graph mapping, not by the graph ID.
		TaskUIForm form = uiformBO.load(graph.getTaskUI());
		logger.debug("Task {} found: {}", graph.getTaskUI(), form);
		if (form == null) {
			logger.error("There is no UIForm is mapped with {} graph!", graphId);
			action.getViolation().add(new ViolationDTO("FORMUI", "FORMUI", 1, "FORMUI_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// Find application pages
		if (StringUtils.hasLength(form.getPluginName())) {
			// The plugin name is put under "application" in the action's request parameters before
			// serviceExecute runs cmsapplicationnavlist on the same action. The result is cast to
			// ListDTO.
			action.getRequestParams().put("application", form.getPluginName());
			ListDTO list = (ListDTO) action.serviceExecute("cmsapplicationnavlist", false);
			logger.debug("Application {} pages list found {}", form.getPluginName(), list);
			if (list != null)
				return new ListWebDataservice(list.getElements());
		}

		// Reached when the form has no plugin name or the nested service returned null.
		return new ListWebDataservice(new ArrayList());
	}
}
