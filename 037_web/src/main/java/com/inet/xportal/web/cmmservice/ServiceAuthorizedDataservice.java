/*
 * Reports whether an application is authorized, returning the result of
 * SecurityUtil.firmAuthorized as the JSON response. The application name comes from the "appName"
 * parameter and falls back to the action's firm prefix.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Check the authority of specify service
 * 
 * Use: <br>
 * /system/service/authorized
 * 
 */
@Named("serviceauthorized")
@XPortalDataService(roles = "$community", description = "Service Authorized")
@XPortalPageRequest(uri = "system/service/authorized", inherit = true, result = "json-xstream")
public class ServiceAuthorizedDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String appName = XParamUtils.getString("appName", params);
        // A missing or empty appName means the caller's own firm, as given by the action's firm
        // prefix, is the one checked.
        if (!StringUtils.hasLength(appName)) {
            appName = action.getFirmPrefix();
        }
        return new ObjectWebDataservice(SecurityUtil.firmAuthorized(appName));
    }

}
