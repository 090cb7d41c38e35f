/*
 * Returns the number of accounts belonging to the caller's firm. AccountBO counts them by the firm
 * prefix taken from the current action. The number is returned as a string inside an IdentityDTO,
 * wrapped as a JSON object result.
 */
package com.inet.xportal.nosql.web.logservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("accountldaploadusercount")
@XPortalDataService(roles = "$analysis_admin", description = "Firm Account service")
@XPortalPageRequest(uri = "system/account/counter", result = "json-xstream")
public class FirmAccountCounterDataservice extends DataServiceMarker {

	@Inject
	private AccountBO accountBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> param) throws WebOSBOException {
		// The firm comes from the action, not from param, so the request cannot name another firm.
		// Concatenating with "" turns the count into text, so a count of 42 is sent as "42".
		return new ObjectWebDataservice(new IdentityDTO(""+accountBO.count(action.getFirmPrefix())));
	}

}
