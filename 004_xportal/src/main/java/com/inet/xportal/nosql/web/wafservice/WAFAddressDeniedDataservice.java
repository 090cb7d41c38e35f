/*
 * Lists the denied addresses stored for the current web context through DeniedAddressBO and
 * returns them as JSON. No request parameters are read, so every call for a firm gets that firm's
 * whole list.
 */
package com.inet.xportal.nosql.web.wafservice;

import com.inet.xportal.nosql.web.bo.DeniedAddressBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * WAF address access service
 * 
 */
@Named("wafdeniedaddresslist")
@XPortalDataService(roles = "$firm_admin", description = "WAF Address service")
@XPortalPageRequest(uri = "system/deniedaddress/list", result = "json-xstream")
public class WAFAddressDeniedDataservice extends DataServiceMarker {

	@Inject
	private DeniedAddressBO addressBO;

	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction baseAction, final Map<String, Object> params) throws WebOSBOException {
		// The firm context scopes the query and matches the context the create service stamps on
		// each record.
		return new ObjectWebDataservice(addressBO.query(WebContext.INSTANCE.cache().getWebContext()));
	}

}
