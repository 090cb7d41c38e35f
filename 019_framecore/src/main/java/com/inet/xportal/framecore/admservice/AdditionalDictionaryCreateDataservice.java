/*
 * Handles a create request for an additional dictionary entry. The request body is bound to an
 * AdditionalDictionary, stamped with the caller's organ id and marked non-system, then checked for
 * a procedure ID and a field name before AdditionalDictionaryBO stores it. A failed check records
 * a violation on the action and throws WebOSBOException before anything is stored. The stored
 * entry, carrying the uuid the BO returns, is sent back as the JSON result.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalDictionaryBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.AdditionalDictionary;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegatedictadditionalcreate")
@XPortalDataService(roles = { "$firm_user" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/dictadditional/create", inherit = true, transaction = true, result = "json-xstream")
public class AdditionalDictionaryCreateDataservice extends DeptBaseAbstraction {

	private static final Logger logger = LoggerFactory.getLogger(AdditionalDictionaryCreateDataservice.class);

	@Inject
	private AdditionalDictionaryBO bo;

	@Override
	protected WebDataService service(FirmRegisterDTO firmReg, FirmProfileModel siteModel, SubFirmProfile subfirmModel, AbstractBaseAction action, Map<String, Object> inParams) throws WebOSBOException {
		AdditionalDictionary model = action.getModel(AdditionalDictionary.class);
		// Entries made here are always user entries, which the delete and update services in this
		// package treat as removable and as having an editable field name.
		model.setSystem(false);
		// The organ id comes from the caller's registration, so any organ id sent in the body is
		// overwritten.
		model.setOrganId(firmReg.getOrganiId());
		// The checks run after the stamping, so a rejected request has changed only the bound
		// model and stored nothing.
		if (!StringUtils.hasLength(model.getProcedureID())) {
			logger.error("Procedure ID is required.");
			action.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		if (!StringUtils.hasLength(model.getFieldName())) {
			logger.error("Field name is required.");
			action.getViolation().add(new ViolationDTO("FIELD_NAME", "FIELD_NAME", 1, "FIELD_NAME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The BO returns the new entry's id, and copying it back makes the response carry it.
		model.setUuid(bo.add(model));
		return new ObjectWebDataservice(model);
	}
}
