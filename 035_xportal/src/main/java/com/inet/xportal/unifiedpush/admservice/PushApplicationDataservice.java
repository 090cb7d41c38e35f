/*
 * Admin endpoint that lists push applications by wrapping the result of PushApplicationBO.query in
 * a JSON response.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.unifiedpush.bo.PushApplicationBO;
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

@Named("unifiedpushapplist")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/application/list", result = "json-xstream")
public class PushApplicationDataservice extends DataServiceMarker {
    @Inject
    private PushApplicationBO appBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // No paging or filter parameters are read from the request. Whatever query returns,
        // including null, is wrapped as it is.
        return new ObjectWebDataservice(appBO.query());
    }
}
