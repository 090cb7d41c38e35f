/*
 * Updates one editable field of a firm procedure in the caller's organisation, and the procedure's
 * expway flag decides which field. After the ID check and the lookup, an expway procedure may only
 * have maxTimeWait changed, while any other procedure may only have procedureName changed; the
 * other field keeps its stored value. The modified object is written back by uuid and returned.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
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
 * Served at onegate/firmprocedure/update for $xgate_admin, with the page request marked
 * transaction = true.
 */
@Named("onegatefirmprocedureupdate")
@XPortalDataService(roles = "$xgate_admin", description = "Firm Procedure service")
@XPortalPageRequest(uri = "onegate/firmprocedure/update", inherit=true, transaction = true,result = ("json-xstream"))
public class FirmProcedureUpdateDataservice extends DeptBaseAbstraction {
	
	@Inject
	private FirmProcedureBO firmProdBO;

	@Override
	protected WebDataService service(FirmRegisterDTO registerDto, FirmProfileModel profileModel, SubFirmProfile firmProfile,
			AbstractBaseAction action, Map<String, Object> inputs) throws WebOSBOException {
		// A missing or empty ID fails with PROCEDURE_MISSED before any lookup is made.
		String procedure = XParamUtils.getString("procedure", inputs);
		if (!StringUtils.hasLength(procedure)) {
			logger.error("Procedure ID is required!");
			action.getViolation().add(new ViolationDTO("PROCEDURE","PROCEDURE",1, "PROCEDURE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// A null lookup result for this organisation and ID is reported as PROCEDURE_NOT_FOUND.
		FirmProcedure firmProcedure = firmProdBO.loadByProcedureID(registerDto.getOrganiId(), procedure);
		if (firmProcedure==null) {
			logger.error("Procedure {} is not found!",procedure);
			action.getViolation().add(new ViolationDTO("PROCEDURE","PROCEDURE",1, "PROCEDURE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// Example: for an expway procedure, procedureName="X" is ignored and maxTimeWait=30 is
		// applied; for a non-expway one the reverse holds.
		if (firmProcedure.isExpway()) {
			// When maxTimeWait is absent, the current wait is kept.
			firmProcedure.setMaxTimeWait(XParamUtils.getInteger("maxTimeWait", inputs, firmProcedure.getMaxTimeWait()));
		} else {
			// When procedureName is absent, the current name is passed as the default, so the name
			// stays the same.
			firmProcedure.setProcedureName(XParamUtils.getString("procedureName",inputs,firmProcedure.getProcedureName()));
		}
		
		// Nothing is written if any check above throws, and the update is keyed by the stored
		// uuid.
		firmProdBO.update(firmProcedure.getUuid(), firmProcedure);
		return new ObjectWebDataservice<FirmProcedure>(firmProcedure);
	}
}
