/*
 * Removes a firm procedure from the caller's organisation, but only after a chain of guards
 * passes. The procedure ID must be non-empty, no task UI mapping may reference it, a record for it
 * must exist, and that record must not be flagged expway. Each failed guard logs, adds one
 * PROCEDURE violation with its own code to the action, and throws WebOSBOException, so the
 * violation code tells the caller which check stopped it. When all guards pass, the record is
 * removed by its uuid and the loaded object is returned for the json-xstream result.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Served at onegate/firmprocedure/remove for the $xgate_admin role, with the page request marked
 * transaction = true.
 */
@Named("onegatefirmprocedureremove")
@XPortalDataService(roles = "$xgate_admin", description = "Firm Procedure service")
@XPortalPageRequest(uri = "onegate/firmprocedure/remove", inherit=true, transaction = true,result = ("json-xstream"))
public class FirmProcedureRemoveDataservice extends DeptBaseAbstraction {
	
	@Inject
	private FirmProcedureBO firmProdBO;
	
	@Inject
	private ProdTaskUIMapBO taskmapBO;
	
	@Override
	protected WebDataService service(FirmRegisterDTO registerDto, FirmProfileModel profileModel, SubFirmProfile firmProfile,
			AbstractBaseAction action, Map<String, Object> inputs) throws WebOSBOException {
		// Shiro's hasLength is false for null and for an empty string, so a missing or empty
		// "procedure" input both end here as PROCEDURE_MISSED.
		String procedure = XParamUtils.getString("procedure", inputs);
		if (!StringUtils.hasLength(procedure)) {
			logger.error("Procedure ID is required!");
			action.getViolation().add(new ViolationDTO("PROCEDURE","PROCEDURE",1, "PROCEDURE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		//check whether this procedure is in used!
		Object map = taskmapBO.loadByProcedure(registerDto.getOrganiId(), procedure);
		
		// The in-use check comes before the record lookup, so a referenced ID is reported as
		// PROCEDURE_IN_USED even when no record exists for it.
		if (map!=null) {
			logger.error("Procedure {} is in used.",procedure);
			action.getViolation().add(new ViolationDTO("PROCEDURE","PROCEDURE",1, "PROCEDURE_IN_USED"));
			throw new WebOSBOException("Bad request!");
		}
		// The lookup pairs the organisation ID from registerDto with the request's procedure ID,
		// and a null result is reported as PROCEDURE_NOT_FOUND.
		FirmProcedure firmProcedure = firmProdBO.loadByProcedureID(registerDto.getOrganiId(), procedure);
		if (firmProcedure==null) {
			logger.error("Procedure {} is not found!",procedure);
			action.getViolation().add(new ViolationDTO("PROCEDURE","PROCEDURE",1, "PROCEDURE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// Procedures flagged expway are reported as PROCEDURE_LOCKED and never reach the remove
		// call.
		if (firmProcedure.isExpway()) {
			logger.error("Procedure {} is locked.",procedure);
			action.getViolation().add(new ViolationDTO("PROCEDURE","PROCEDURE",1, "PROCEDURE_LOCKED"));
			throw new WebOSBOException("Bad request!");
		}
		// Removal is keyed by the stored uuid rather than the request's procedure ID, and the
		// caller gets back the object loaded before removal.
		firmProdBO.remove(firmProcedure.getUuid());
		return new ObjectWebDataservice<FirmProcedure>(firmProcedure);
	}
}
