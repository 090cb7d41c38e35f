/*
 * Handles a delete request for a sub firm under the caller's parent firm profile. service resolves
 * the target through loadSubFirm, removes it by uuid, and returns the removed profile as the
 * response object. loadSubFirm requires a firmID parameter. If the ID is missing or unmatched, it
 * adds a FIRM_ID violation to the caller and throws WebOSBOException, so nothing is removed in
 * either case.
 */
package com.inet.xportal.nosql.web.subfirmservice;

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

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Remove the specified SubFirm object
 *
 */
@Named("subfirmprofiledelete")
@XPortalDataService(roles = "$sub_admin", description = "SubFirm service")
@XPortalPageRequest( uri = "subfirm/profile/delete", inherit = true, transaction = true, result = "json-xstream")
public class SubFirmProfileDeleteDataservice extends SubFirmBaseAbstraction {
	/**
	 * Load SubFirm profile by parent context
	 *   
	 */
	@Override
	protected SubFirmProfile loadSubFirm(SubFirmProfile parent, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		String target = XParamUtils.getString("firmID", params);
		// hasLength treats both null and an empty string as missing. Unlike the update service,
		// there is no fallback to the parent profile here.
		if (!StringUtils.hasLength(target)) {
			logger.error("Firm ID is required.");
			actionCaller.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The lookup is keyed by both the parent's uuid and the requested firm ID, not by the firm
		// ID alone.
		SubFirmProfile subfirm = subfirmBO.loadByParent(parent.getUuid(), target);
		if(subfirm == null) {
			logger.error("Firm ID {} is not found.", target);
			actionCaller.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		return subfirm;
	}
	
	@Override
	protected WebDataService service(SubFirmProfile parent, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		SubFirmProfile subfirm = loadSubFirm(parent, actionCaller, params);
		subfirmBO.remove(subfirm.getUuid());
		
		// The response carries the profile as loaded before removal, so the caller gets the
		// deleted record's fields.
		return new ObjectWebDataservice(subfirm);
	}

}
