/*
 * Lists accounts by passing the raw request parameters to the user-profile handler's search and
 * returning its result as a single JSON object, for callers holding the community role.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("ldapdfirmacctlist")
@XPortalDataService(roles = "$community", description = "Account Firm service")
@XPortalPageRequest(uri = "system/account/list", inherit = true, result = "json-xstream")
public class AccountFirmDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The first two search arguments are fixed empty strings, so only the request parameters
		// vary between calls.
		return new ObjectWebDataservice(ConfigureLoader.INSTANCE.ini().getHdlUserProfile().search("", "", params));
	}

}
