/*
 * Updates a procedure's material in two places: the local firm procedure record and the remote
 * material through ExpwayUtilBO. It gathers the optional inputs html, hours, expenseL2, expenseL3,
 * maxTimeWait and postOffice into a string map, taking only keys the request actually carries, and
 * adds each uploaded file by its name. Inside one try block, the local record, if found, gets
 * maxTimeWait and postOffice and is updated before materialUpdate is called. Any Throwable in that
 * block is reported as UPDATE_FAIL, and on success the BO's string result is returned.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The page request names FileUploadAction as the action, sets xssLevel to -1 and marks transaction
 * = true, and the cast further down relies on that action.
 */
@Named("onegatematerialupdate")
@XPortalDataService(roles = "$xgate_admin", description = "ExMaterial service")
@XPortalPageRequest(uri = "onegate/material/update", inherit=true, transaction = true,xssLevel = -1,action="com.inet.xportal.web.action.FileUploadAction",result = ("json-xstream"))
public class ProcedureMaterialUpdateDataservice extends DeptBaseAbstraction {
	
	@Inject
	private ExpwayUtilBO utilBO;
	
	@Inject
	private FirmProcedureBO firmProcedureBO;

	@Override
	protected WebDataService service(FirmRegisterDTO registerDto, FirmProfileModel profileModel, SubFirmProfile firmProfile, AbstractBaseAction action,
			Map<String, Object> inputs) throws WebOSBOException {
		String procedure = XParamUtils.getString("procedure", inputs);
		
		// Only procedure is required, and every other input is optional.
		if (!StringUtils.hasLength(procedure)) {
			logger.error("The material ID is required");
			action.getViolation().add(new ViolationDTO("PROCEDURE","PROFILE",1, "FIELD_REQUIRED"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The defaults are maxTimeWait 0 and postOffice false. Each is written to the local
		// procedure and forwarded only if present in inputs.
		int maxTimeWait = XParamUtils.getInteger("maxTimeWait", inputs, 0);
		boolean postOffice	= XParamUtils.getBoolean("postOffice", inputs, false);
		
		// params carries only what the request names, so an absent key is left out of the map
		// rather than sent with its default.
		Map<String,String> params = new HashMap<String, String>();
		
		if (inputs.containsKey("html")) {
			params.put("html", XParamUtils.getString("html", inputs));
		}
		
		if (inputs.containsKey("hours")) {
			params.put("hours", XParamUtils.getString("hours", inputs));
		}
		
		if (inputs.containsKey("expenseL2")) {
			params.put("expenseL2", XParamUtils.getString("expenseL2", inputs));
		}
		
		if (inputs.containsKey("expenseL3")) {
			params.put("expenseL3", XParamUtils.getString("expenseL3", inputs));
		}
		
		// The parsed value is sent, and the containsKey guard means the fallback 0 is never
		// forwarded by itself.
		if (inputs.containsKey("maxTimeWait")) {
			params.put("maxTimeWait", String.valueOf(maxTimeWait));
		}
		
		// With postOffice present, its value is sent as "true" or "false" through String.valueOf.
		if (inputs.containsKey("postOffice")) {
			params.put("postOffice", String.valueOf(postOffice));
		}
		
		Map<String,File> inputFile = new HashMap<String, File>();
		
		FileUploadAction fSubmitAction = (FileUploadAction) action;
		// Files and names share index i, and null file entries are skipped. For example, a.pdf
		// goes into inputFile under "a.pdf" and into params as "file[a.pdf]" -> "a.pdf". A second
		// file with the same name replaces the first in both maps.
		for (int i = 0; i < fSubmitAction.getFileUpload().size(); i++) {
			File f = fSubmitAction.getFileUpload().get(i);
			if (f != null) {
				logger.debug("filename {}",fSubmitAction.getFileName(i));
				inputFile.put(fSubmitAction.getFileName(i),f);
				params.put("file[" + fSubmitAction.getFileName(i) + "]",
						fSubmitAction.getFileName(i));
			}
		}
		try {
			// A missing local record is not an error: the local update is skipped and the remote
			// materialUpdate still runs.
			FirmProcedure procedureObj = firmProcedureBO.loadByProcedureID(registerDto.getOrganiId(), procedure);
			if (procedureObj!=null) {
				logger.debug("update procedure {} with maxTimeWait {}",procedureObj.getUuid(),maxTimeWait);
				
				// Only fields present in the request are copied, so an absent postOffice keeps the
				// stored flag instead of resetting it to false.
				if (inputs.containsKey("maxTimeWait")) {
					procedureObj.setMaxTimeWait(maxTimeWait);
				}
				if (inputs.containsKey("postOffice")) {
					procedureObj.setPostOffice(postOffice);
				}
				firmProcedureBO.update(procedureObj.getUuid(), procedureObj);
			}
			
			// The remote call gets the profile ID from registerDto along with the collected files
			// and params.
			String value = utilBO.materialUpdate(profileModel, registerDto.getProfileID(),procedure,inputFile,params);
			logger.debug("Value :{}",value.trim());
			return new ObjectWebDataservice<String>(value);
		} catch (Throwable e) {
			logger.error("The expway service fail! {}",e);
			action.getViolation().add(new ViolationDTO("UPDATE","UPDATE",1, "UPDATE_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}
}
