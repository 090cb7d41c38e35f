/*
 * Updates an existing additional dictionary entry named by the "additional" parameter, after the
 * same presence and organ checks as the delete service. Only two fields can change: brief on any
 * entry, and fieldName on non-system entries only. Each is applied only when the request supplies
 * a non-empty value, so an omitted parameter keeps the stored value. The modified entry is then
 * written back under its id and returned.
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

@Named("onegatedictadditionalupdate")
@XPortalDataService(roles = { "$xgate_admin" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/dictadditional/update", inherit = true, transaction = true, result = "json-xstream")
public class AdditionalDictionaryUpdateDataservice extends DeptBaseAbstraction {

	private static final Logger logger = LoggerFactory.getLogger(AdditionalDictionaryUpdateDataservice.class);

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
		// A foreign id and a missing id get the same ADDITIONAL_NOT_FOUND violation, and the entry
		// is not modified.
		if (model == null || !Objects.equals(model.getOrganId(), firmReg.getOrganiId())) {
			logger.error("Additional {} is not found", id);
			action.getViolation().add(new ViolationDTO("ADDITIONAL", "ADDITIONAL", 1, "ADDITIONAL_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		String newName = XParamUtils.getString("brief", inParams);
		if (StringUtils.hasLength(newName)) {
			model.setBrief(newName);
		}
		// A system entry keeps its field name. For example, brief "X" and fieldName "y" sent for a
		// system entry change only brief, and no error is raised.
		if (!model.isSystem()) {
			String fieldName = XParamUtils.getString("fieldName", inParams);
			if (StringUtils.hasLength(fieldName)) {
				model.setFieldName(fieldName);
			}
		}
		// The organ check above already required a match, so this writes back the same organ id.
		model.setOrganId(firmReg.getOrganiId());
		bo.update(id, model);
		return new ObjectWebDataservice(model);
	}
}
