/*
 * Admin endpoint that lists Vert.x server records by wrapping the result of VertxServerBO.query in
 * a JSON response.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.unifiedpush.bo.VertxServerBO;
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

@Named("unifiedpushvertxlist")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/vertx/list", result = "json-xstream")
public class PushVertxServerDataservice extends DataServiceMarker {

    @Inject
    private VertxServerBO vertxBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // No request parameters are read. The query result, including a null one, is wrapped as it
        // is.
        return new ObjectWebDataservice(vertxBO.query());
    }
}
