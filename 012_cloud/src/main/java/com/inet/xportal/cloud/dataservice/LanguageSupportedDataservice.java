/*
 * Returns the shared LanguageSupported.LANGUAGES value as a JSON object. The service annotation
 * names no roles, unlike the other cloud services in this package.
 */
package com.inet.xportal.cloud.dataservice;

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
@XPortalPageRequest(
        uri = "cloud/language/supported",
        inherit = true,
        result = "json-xstream")
public class LanguageSupportedDataservice extends DataServiceMarker {






    @Override
    protected WebDataService service(final AbstractBaseAction act, final Map<String, Object> params) throws WebOSBOException {

        // Request parameters and the action are ignored, so every call returns the same value.
        return new ObjectWebDataservice(LanguageSupported.LANGUAGES);
    }

}
