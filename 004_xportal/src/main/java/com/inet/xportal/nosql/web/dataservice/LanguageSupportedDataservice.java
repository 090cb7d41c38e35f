/*
 * Returns the static LanguageSupported.LANGUAGES value as JSON. It reads no parameters, and its
 * annotation lists no roles.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.LanguageSupported;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("cloudlanguagesupported")
@XPortalDataService(description = "Cloud Language service")
@XPortalPageRequest(uri = "cloud/language/supported", inherit = true, result = "json-xstream")
public class LanguageSupportedDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The same shared value is serialised on every call.
		return new ObjectWebDataservice(LanguageSupported.LANGUAGES);
	}

}
