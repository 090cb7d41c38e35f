/*
 * Builds a map from procedure ID to ProcedureMapDTO for the caller's organization and passes it to
 * a subclass, which shapes the response. Procedures from the expressway are added first and local
 * procedures second. The organization's task UI mappings then copy each mapped form's brief, graph
 * ID and name onto its procedure. Subclasses implement only the overload that takes the map. The
 * request-level service here always runs the whole merge before calling it.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.model.ProcedureMaterial;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.data.ProcedureMapDTO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * 
 * The procedure map list query abstraction.
 * 
 */
public abstract class DeptProcedureMapAbstraction extends DeptBaseAbstraction {

	@Inject
	private TaskUIFormBO uiformBO;
	@Inject
	private ProdTaskUIMapBO produiBO;
	@Inject
	private FirmProcedureBO firmProdBO;
	@Inject
	private ExpwayUtilBO utilBO;

	@Override
	protected WebDataService service(FirmRegisterDTO firmRequest, FirmProfileModel model, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		Map<String, ProcedureMapDTO> procedureMap = new HashMap<>();
		
		// Query procedures from expressway
		SearchDTO result = utilBO.procedure(model, firmRequest.getProfileID());
		if (result != null && result.getTotal() > 0) {
			logger.debug("Found {} expway procedures", result.getTotal());
			for (ProcedureMaterial procedure : (List<ProcedureMaterial>) result.getItems()) {
				procedureMap.put(procedure.getUuid(), new ProcedureMapDTO(procedure));
			}
		}

		// Query local procedures
		result = firmProdBO.localByOrganId(firmRequest.getOrganiId());
		if (result != null && result.getTotal() > 0) {
			logger.debug("Found {} local procedures", result.getTotal());
			for (FirmProcedure procedure : (List<FirmProcedure>) result.getItems()) {
				// A local procedure whose ID equals an expressway uuid replaces that entry,
				// because put overwrites. For example, expway A plus local A and B leaves two
				// entries, and A holds the local one.
				procedureMap.put(procedure.getProcedureID(), new ProcedureMapDTO(procedure));
			}
		}

		// Query task map
		SearchDTO taskMapSearch = produiBO.query(firmRequest.getOrganiId());
		logger.debug("Found procedure map: {}", taskMapSearch);
		if (taskMapSearch != null && taskMapSearch.getTotal() > 0) {
			logger.debug("Found {} task map.", taskMapSearch.getTotal());
			Map<String, String> procedureTaskUI = new HashMap<>();

			// If two mappings name the same procedure, the later one in the result wins.
			for (ProdTaskUIMap taskMap : (List<ProdTaskUIMap>) taskMapSearch.getItems())
				procedureTaskUI.put(taskMap.getProcedureID(), taskMap.getTaskUI());

			// Mapping procedure with task UIForm
			SearchDTO taskForm = uiformBO.queryByIds(new ArrayList(procedureTaskUI.values()));
			if (taskForm != null && taskForm.getTotal() > 0) {
				for (TaskUIForm form : (List<TaskUIForm>) taskForm.getItems()) {
					TaskUIProcedureMap(form, procedureTaskUI, procedureMap);
				}
			}
		}

		return service(procedureMap, firmRequest, model, profile, action, params);
	}

	/**
	 * Receives the merged map. Procedures with no matching task map keep only what their
	 * ProcedureMapDTO constructor set.
	 */
	protected abstract WebDataService service(Map<String, ProcedureMapDTO> procedureMap, FirmRegisterDTO firmRequest,
			FirmProfileModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException;

	/**
	 * Mapping procedure with task UI form
	 */
	private void TaskUIProcedureMap(TaskUIForm form, Map<String, String> procedureTaskUI,
			Map<String, ProcedureMapDTO> procedureMap) {
		// All mapped procedures are scanned for each form, so every procedure pointing to this
		// form's uuid is updated. With mappings A→T1 and C→T1 and only A in procedureMap, form T1
		// updates A, and the null check skips C.
		for (String procedureId : procedureTaskUI.keySet()) {
			if (form.getUuid().equals(procedureTaskUI.get(procedureId))) {
				ProcedureMapDTO dto = procedureMap.get(procedureId);
				if (dto != null) {
					dto.setBrief(form.getBrief());
					dto.setGraphID(form.getGraphID());
					dto.setName(form.getName());
				}
			}
		}
	}
}
