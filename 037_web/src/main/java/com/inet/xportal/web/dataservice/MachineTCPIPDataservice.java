/*
 * Answers the machine/tcpip request with the host address reported by WebContext, wrapped as a
 * single JSON value.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * The machine IP service. Returns the host address known by the web context.
 */
@Named("machinetcpip") //contract-name
@XPortalDataService(description = "Machine IP service")
@XPortalPageRequest(uri = "machine/tcpip", inherit = true, result = "json-xstream")
public class MachineTCPIPDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // Neither the action nor the request parameters feed the result; the value comes straight
        // from WebContext.INSTANCE.hostAddress().
        return new ObjectWebDataservice(WebContext.INSTANCE.hostAddress());
    }
}
