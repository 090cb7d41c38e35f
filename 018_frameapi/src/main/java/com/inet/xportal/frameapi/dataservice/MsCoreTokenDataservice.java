/*
 * Read-only mscore/firmtoken/list endpoint that returns the token business object's query result
 * unchanged, wrapped for JSON output. Neither the action nor the request parameters are consulted.
 */
package com.inet.xportal.frameapi.dataservice;

import com.inet.xportal.frameapi.bo.MsCoreTokenBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("mscorefirmtokenlist")
@XPortalDataService(roles = "$mscore_admin", description = "MsCore Admin Service")
@XPortalPageRequest(uri = "mscore/firmtoken/list", inherit = true, result = "json-xstream")
public class MsCoreTokenDataservice extends DataServiceMarker {
    
    @Inject
    private MsCoreTokenBO msCoreTokenBO = null;
    
    @Override
    protected final WebDataService service(AbstractBaseAction action,
        Map<String, Object> bizParams) throws WebOSBOException {
        // query takes no arguments, so every caller gets the same answer regardless of what
        // parameters the request carried.
        return new ObjectWebDataservice(
            msCoreTokenBO.query());
    }
    
}
