/*
 * Lists the denied addresses stored for the caller's tenant context, as chosen by
 * WAFRuleAbstraction. The query result is wrapped as the response object. A null result becomes an
 * empty SearchDTO, so the client always receives an object.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.DeniedAddressBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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
 * WAF Address denied DataService, list all address in deny list
 * 
 */
@Named("wafdeniedaddresslist")
@XPortalDataService(roles = "$sub_admin", description = "WAF Address service")
@XPortalPageRequest(uri = "system/deniedaddress/list", inherit = true, result = "json-xstream")
public class WAFAddressDeniedDataservice extends WAFRuleAbstraction {
	@Inject
	private DeniedAddressBO addressBO;
	
	@Override
	protected WebDataService service(String firmPrefix, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		// The query is keyed only by tenant context, and no paging or filter parameters are read
		// from params.
		SearchDTO<DeniedAddress> addresses = addressBO.query(firmPrefix);
		
		
		if(addresses == null) {
			addresses = new SearchDTO<DeniedAddress>();
		}
		
		return new ObjectWebDataservice(addresses);
	}

}
