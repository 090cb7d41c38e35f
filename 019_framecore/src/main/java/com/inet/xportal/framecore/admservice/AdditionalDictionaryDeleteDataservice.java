/*
 * Deletes one additional dictionary entry named by the "additional" parameter. The id must be
 * present and the loaded entry must belong to the caller's organ, and either failure adds a
 * violation and throws WebOSBOException. System entries pass both checks but are left in place.
 * The loaded entry is returned in every successful case, so the response alone does not show
 * whether a removal happened.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegatedictadditionaldelete")
@XPortalDataService(roles = { "$xgate_admin" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/dictadditional/delete", inherit = true, transaction = true, result = "json-xstream")
public class AdditionalDictionaryDeleteDataservice extends DeptBaseAbstraction {

	private static final Logger logger = LoggerFactory.getLogger(AdditionalDictionaryDeleteDataservice.class);

	@Inject
	private AdditionalDictionaryBO bo;

	@Override
	protected WebDataService service(FirmRegisterDTO firmReg, FirmProfileModel siteModel, SubFirmProfile subfirmModel, AbstractBaseAction action, Map<String, Object> inParams) throws WebOSBOException {
		String id = XParamUtils.getString("additional", inParams);
		if (!StringUtils.hasLength(id)) {
			logger.error("Additional ID is required.");
			action.getViolation().add(new ViolationDTO("ADDITIONAL", "ADDITIONAL", 1, "ADDITIONAL_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		AdditionalDictionary model = bo.load(id);
		// An entry of another organ is reported exactly like a missing one, as
		// ADDITIONAL_NOT_FOUND. Objects.equals also counts two null organ ids as a match.
		if (model == null || !Objects.equals(model.getOrganId(), firmReg.getOrganiId())) {
			logger.error("Additional {} is not found", id);
			action.getViolation().add(new ViolationDTO("ADDITIONAL", "ADDITIONAL", 1, "ADDITIONAL_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// A system entry is kept, and the call still succeeds and returns it as if it had been
		// deleted.
		if (!model.isSystem()) {
			bo.remove(id);
		}
		return new ObjectWebDataservice(model);
	}
}
