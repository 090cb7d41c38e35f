/*
 * Adds receiver users to a named group for the caller's organisation. The group and users inputs
 * must both be non-empty, and group is checked first. A missing one is logged at debug level,
 * recorded as GROUP_IS_NULL or USER_IS_NULL, and ends the request with WebOSBOException. The users
 * string is passed whole to ReceiverGroupBO.addUserGroup together with the organisation ID, and
 * the result is returned.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ReceiverGroupBO;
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Served at onegate/receivergroup/create for $xgate_admin, and the page request sets neither
 * inherit nor transaction.
 */
@Named("onegatereceivergroupcreate")
@XPortalDataService(roles = "$xgate_admin", description = "Receiver group service")
@XPortalPageRequest(uri = "onegate/receivergroup/create",result = ("json-xstream"))
public class ReceiverGroupCreateDataservice extends DeptBaseAbstraction {
	
	/**
	 * A logger of its own, bound to this class; the method's logger calls use it.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReceiverGroupCreateDataservice.class);
	
	@Inject
	private ReceiverGroupBO groupBO;

	@Override
	protected WebDataService service(FirmRegisterDTO registerDto, FirmProfileModel profileModel, SubFirmProfile firmProfile, AbstractBaseAction action,
			Map<String, Object> inputs) throws WebOSBOException {
		String group = XParamUtils.getString("group", inputs);
		String usr = XParamUtils.getString("users", inputs);
		
		// This log line runs before validation, so null or empty inputs still show up in the debug
		// log.
		logger.debug("Add receiver user {} into {}",usr,group);
		
		if (!StringUtils.hasLength(group)) {
			logger.debug("group is null");
			action.getViolation().add(new ViolationDTO("GROUP","GROUP",1, "GROUP_IS_NULL"));
			throw new WebOSBOException("Bad request!");
		}
		
		// If both inputs are missing, only GROUP_IS_NULL is recorded, because the group check
		// throws first.
		if (!StringUtils.hasLength(usr)) {
			logger.debug("user is null");
			action.getViolation().add(new ViolationDTO("USER","USER",1, "USER_IS_NULL"));
			throw new WebOSBOException("Bad request!");
		}
		
		// users is not split or parsed here and reaches the BO as one string.
		return new ObjectWebDataservice(groupBO.addUserGroup(registerDto.getOrganiId(),group, usr));
	}
}
