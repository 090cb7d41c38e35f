/*
 * Adds an address to the denied-address list of the caller's tenant context. WAFRuleAbstraction
 * picks the context string. service binds the request into a DeniedAddress, stamps it with that
 * context and stores it, then returns the saved record with its new uuid.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.DeniedAddressBO;
import com.inet.xportal.nosql.web.model.DeniedAddress;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * WAF Address denied create dataservice
 * 
 */
@Named("wafdeniedaddresscreate")
@XPortalDataService(roles = "$sub_admin", description = "WAF Address service")
@XPortalPageRequest(uri = "system/deniedaddress/create", transaction = true, inherit = true, result = "json-xstream")
public class WAFAddressDeniedCreateDataservice extends WAFRuleAbstraction {
	@Inject
	private DeniedAddressBO addressBO;
	
	@Override
	protected WebDataService service(String firmPrefix, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		DeniedAddress profile = actionCaller.getModel(DeniedAddress.class, params);
		// Setting the context after binding overrides any firm context that came in with the
		// request parameters.
		profile.setFirmContext(firmPrefix);
		// add returns the new record's identifier, which is copied back so the response carries
		// it.
		profile.setUuid(addressBO.add(profile));
		return new ObjectWebDataservice(profile);
	}

}
