/*
 * Deletes one denied address of the current firm inside a transaction. The identifier comes from
 * the address parameter, DeniedAddressBO removes it within the web context, and the same
 * identifier is echoed back as an IdentityDTO.
 */
package com.inet.xportal.nosql.web.wafservice;

import com.inet.xportal.nosql.web.bo.DeniedAddressBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Address deny list
 * 
 */
@Named("wafdeniedaddressdelete")
@XPortalDataService(roles = "$firm_admin", description = "WAF Address service")
@XPortalPageRequest(uri = "system/deniedaddress/delete", transaction = true, result = "json-xstream")
public class WAFAddressDeniedDeleteDataservice extends DataServiceMarker {

	@Inject
	private DeniedAddressBO addressBO;

	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction baseAction, final Map<String, Object> params) throws WebOSBOException {
		// The value of the address parameter is treated as the record identifier, the uuid the
		// create service returns, and is passed on as it is.
		String uuid = XParamUtils.getString("address", params);
		// The web context is passed with the identifier so the removal works in the firm's scope,
		// the same scope the create and list services use.
		addressBO.remove(WebContext.INSTANCE.cache().getWebContext(), uuid);
		return new ObjectWebDataservice(new IdentityDTO(uuid));
	}

}
