/*
 * Answers the system/pageurl/redirect page request with a single string built from the "redirect"
 * parameter. When that parameter is non-empty, it is first passed through the action's
 * redirect-page check and then through the action's URI redirect builder. When it is missing or
 * empty, an empty string is returned.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Handle page which is redirect from other server to this server. <p/>
 * 
 */
@Named("pagepageurlredirect")
@XPortalDataService(description = "Page service")
@XPortalPageRequest(uri = "system/pageurl/redirect", result = "json-xstream", inherit = true)
public class PageUrlRedirectDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
        throws WebOSBOException {
        // The "" default means a missing parameter arrives as an empty string rather than null.
        String redirect = XParamUtils.getString("redirect", params, "");
        // hasLength is false for both null and "", so only a real value is rewritten.
        if (StringUtils.hasLength(redirect)) {
            // Redirect from other server
            redirect = action.uriRedirectBuilder(action.verifyRedirectPage(redirect),
                false);
        }
        // Returns either the rewritten target or the untouched empty string.
        return new ObjectWebDataservice<String>(redirect);
    }

}
