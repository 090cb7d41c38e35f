/*
 * Removes one address from the denied list of the caller's tenant context and echoes that address
 * back wrapped in an IdentityDTO.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.DeniedAddressBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * WAF Address denied delete dataservice
 * 
 */
@Named("wafdeniedaddressdelete")
@XPortalDataService(roles = "$sub_admin", description = "WAF Address service")
@XPortalPageRequest(uri = "system/deniedaddress/delete", transaction = true, inherit = true, result = "json-xstream")
public class WAFAddressDeniedDeleteDataservice extends WAFRuleAbstraction {
	@Inject
	private DeniedAddressBO addressBO;
	
	@Override
	protected WebDataService service(String firmPrefix, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		// The address value itself, not a uuid, names the entry. remove is given both the tenant
		// context and that address.
		String identity = XParamUtils.getString("address", params);
		addressBO.remove(firmPrefix, identity);
		
		// The response echoes the requested address as given and does not report whether an entry
		// was actually removed.
		return new ObjectWebDataservice(new IdentityDTO(identity));
	}

}
