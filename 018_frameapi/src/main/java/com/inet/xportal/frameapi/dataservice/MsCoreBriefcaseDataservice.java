/*
 * Exposes the mscore/briefcase/list endpoint, which returns whatever the injected briefcase
 * business object's query yields, wrapped in an ObjectWebDataservice for JSON output. It reads no
 * request parameters and keeps no state beyond that injected collaborator.
 */
package com.inet.xportal.frameapi.dataservice;

import com.inet.xportal.frameapi.bo.MsCoreBriefcaseBO;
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

@Named("mscorebriefcaselist")
@XPortalDataService(roles = "$mscore_admin", description = "MsCore Admin Service")
@XPortalPageRequest(uri = "mscore/briefcase/list", inherit = true, result = "json-xstream")
public class MsCoreBriefcaseDataservice extends DataServiceMarker {
    
    /**
     * service dereferences this without a null check, so it must be injected before any request
     * arrives.
     */
    @Inject
    private MsCoreBriefcaseBO msCoreBriefcaseBO = null;
    
    @Override
    protected final WebDataService service(AbstractBaseAction action,
        Map<String, Object> bizParams) throws WebOSBOException {
        // query is called with no arguments, so the action and bizParams have no effect on the
        // result.
        return new ObjectWebDataservice(
            msCoreBriefcaseBO.query());
    }
    
}
