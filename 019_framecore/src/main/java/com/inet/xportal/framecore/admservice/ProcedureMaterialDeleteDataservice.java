/*
 * Deletes one content item from a procedure's materials through ExpwayUtilBO for the current
 * profile. Both procedure and contentID must be non-empty. Each missing one logs, adds a
 * FIELD_REQUIRED violation under PROFILE and throws WebOSBOException. The BO call sits in a try
 * block, so any Throwable raised there becomes a DELETE_FAIL violation. On success, the string the
 * BO returns is sent back as the result.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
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

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Served at onegate/material/delete for $xgate_admin; unlike the firm procedure services, its page
 * request sets no transaction flag.
 */
@Named("onegatematerialdelete")
@XPortalDataService(roles = "$xgate_admin", description = "ExMaterial service")
@XPortalPageRequest(uri = "onegate/material/delete", inherit=true, result = ("json-xstream"))
public class ProcedureMaterialDeleteDataservice extends DeptBaseAbstraction {
	
	@Inject
	private ExpwayUtilBO utilBO;

	@Override
	protected WebDataService service(FirmRegisterDTO registerDto, FirmProfileModel profileModel, SubFirmProfile firmProfile, AbstractBaseAction action,
			Map<String, Object> inputs) throws WebOSBOException {
		// Both inputs are read before either is checked.
		String procedure = XParamUtils.getString("procedure", inputs);
		String contentID = XParamUtils.getString("contentID", inputs);
		
		// procedure is checked before contentID, so when both are missing only the PROCEDURE
		// violation is added.
		if (!StringUtils.hasLength(procedure)) {
			logger.error("The material ID is required");
			action.getViolation().add(new ViolationDTO("PROCEDURE","PROFILE",1, "FIELD_REQUIRED"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The field name differs (CONTENT) but the code FIELD_REQUIRED is the same as for
		// procedure, so the first argument is what tells the two apart.
		if (!StringUtils.hasLength(contentID)) {
			logger.error("The content ID is required");
			action.getViolation().add(new ViolationDTO("CONTENT","PROFILE",1, "FIELD_REQUIRED"));
			throw new WebOSBOException("Bad request!");
		}
		
		try {			
			// The response map starts empty and is handed to the BO, and this method never reads
			// it afterwards.
			Map<String,String> response = new HashMap<String, String>();
			logger.debug("find profile {} with procedure {}", registerDto.getProfileID(),procedure);	
			// The profile ID comes from registerDto, not from the request inputs.
			String value = utilBO.materialDelete(profileModel, registerDto.getProfileID(),procedure,contentID,response);
			logger.debug("Value return :{} - {}",value.trim(),contentID);
			return new ObjectWebDataservice<String>(value);
		} catch (Throwable e) {
			logger.error("The expway service fail! {}",e);
			action.getViolation().add(new ViolationDTO("DELETE","DELETE",1, "DELETE_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}
}
