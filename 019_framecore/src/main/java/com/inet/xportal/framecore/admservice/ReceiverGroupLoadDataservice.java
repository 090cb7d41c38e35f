/*
 * Loads a receiver group by name for the caller's organisation. The group input must be non-empty;
 * a missing one is logged at debug level, recorded as GROUP_IS_NULL and ends the request with
 * WebOSBOException. Otherwise, ReceiverGroupBO.loadByGroup is called with the organisation ID and
 * the group, and its result is returned as json-xstream.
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
 * Served at onegate/receivergroup/load for $xgate_admin, and the page request sets neither inherit
 * nor transaction.
 */
@Named("onegatereceivergroupload")
@XPortalDataService(roles = "$xgate_admin", description = "Receiver group service")
@XPortalPageRequest(uri = "onegate/receivergroup/load",result = ("json-xstream"))
public class ReceiverGroupLoadDataservice extends DeptBaseAbstraction {
	
	/**
	 * A logger of its own, bound to this class, and used for the debug line below.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReceiverGroupLoadDataservice.class);
	
	@Inject
	private ReceiverGroupBO groupBO;

	@Override
	protected WebDataService service(FirmRegisterDTO registerDto, FirmProfileModel profileModel, SubFirmProfile firmProfile, AbstractBaseAction action,
			Map<String, Object> inputs) throws WebOSBOException {
		String group = XParamUtils.getString("group", inputs);
		
		// A missing or empty group is rejected before the BO is called, so the BO is only called
		// with a non-empty name.
		if (!StringUtils.hasLength(group)) {
			logger.debug("group is null");
			action.getViolation().add(new ViolationDTO("GROUP","GROUP",1, "GROUP_IS_NULL"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The raw ObjectWebDataservice wraps whatever loadByGroup returns, without any check here
		// for a null or empty result.
		return new ObjectWebDataservice(groupBO.loadByGroup(registerDto.getOrganiId(),group));
	}
}
