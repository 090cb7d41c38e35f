/*
 * Base for services that create a sub-firm profile. service runs loadSubFirm to read and validate
 * the posted SubFirmProfile, then passes it to the subclass's abstract service. The organization
 * ID must be present and must not already belong to a stored profile, or a violation is recorded
 * and the request fails.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SubFirmProfileAbstraction extends SubFirmAbstraction {
	
	protected final static Logger logger = LoggerFactory.getLogger(SubFirmProfileAbstraction.class);
	
	/**
	 * Hides SubFirmAbstraction.subfirmBO. loadSubFirm uses this field, while inherited methods
	 * such as contactBuilder use the parent's field.
	 */
	@Inject
	protected SubFirmProfileBO subfirmBO;
		
	protected SubFirmProfile loadSubFirm(AbstractBaseAction action, Map<String,Object> parameters) throws WebOSBOException{
		SubFirmProfile subfirm = action.getModel(SubFirmProfile.class);		
		if(!StringUtils.hasLength(subfirm.getOrganiId())){
			logger.error("Organization ID is required.");
			action.getViolation().add(new ViolationDTO("ORGANIZATION", "ORGANIZATION", 1, "ORGANIZATION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}		
		// Any stored profile with this organization ID counts as a duplicate and fails the request
		// with ORGANIZATION_DUPLICATED.
		SubFirmProfile sSubfirm = subfirmBO.loadByOrganId(subfirm.getOrganiId());
		if(sSubfirm!=null){
			logger.error("Organization ID {} is existed.", subfirm.getOrganiId());
			action.getViolation().add(new ViolationDTO("ORGANIZATION", "ORGANIZATION", 1, "ORGANIZATION_DUPLICATED"));
			throw new WebOSBOException("Bad request!");
		}
		return subfirm;
	}
	
	protected abstract WebDataService service(SubFirmProfile subfirm, AbstractBaseAction action, Map<String,Object> parameters) throws WebOSBOException;
	
	protected final WebDataService service(AbstractBaseAction action, Map<String,Object> parameters) throws WebOSBOException{
		return service(loadSubFirm(action, parameters), action, parameters);
	}

}
