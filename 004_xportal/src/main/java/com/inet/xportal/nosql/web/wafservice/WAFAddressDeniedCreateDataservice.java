/*
 * Creates a denied address for the current firm and returns the stored model as JSON. The request
 * is bound to a DeniedAddress model, scoped to the web context and stored through DeniedAddressBO.
 * The annotation limits the service to the $firm_admin role, and the page request runs in a
 * transaction.
 */
package com.inet.xportal.nosql.web.wafservice;

import com.inet.xportal.nosql.web.bo.DeniedAddressBO;
import com.inet.xportal.nosql.web.model.DeniedAddress;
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
 * Address deny list
 * 
 */
@Named("wafdeniedaddresscreate")
@XPortalDataService(roles = "$firm_admin", description = "WAF Address service")
@XPortalPageRequest(uri = "system/deniedaddress/create", transaction = true, result = "json-xstream")
public class WAFAddressDeniedCreateDataservice extends DataServiceMarker {

	@Inject
	private DeniedAddressBO addressBO;

	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction baseAction, final Map<String, Object> params) throws WebOSBOException {
		DeniedAddress model = baseAction.getModel(DeniedAddress.class);
		// Setting the firm context before add puts the new record in the same scope that the list
		// and delete services pass when they query and remove.
		model.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
		// add returns the new identifier, which is copied onto the model so the response carries
		// it.
		model.setUuid(addressBO.add(model));
		return new ObjectWebDataservice(model);
	}

}
