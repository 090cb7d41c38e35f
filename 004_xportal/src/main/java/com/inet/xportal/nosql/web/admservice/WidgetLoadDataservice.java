/*
 * Serves the system/widget/load request: it reads the "id" request parameter, loads the matching
 * widget through the injected WidgetBO and returns it wrapped as an object result for JSON
 * rendering.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.WidgetBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("widgetload")
@XPortalDataService(roles = "$firm_admin", description = "Widget service")
@XPortalPageRequest(uri = "system/widget/load", result = "json-xstream")
public class WidgetLoadDataservice extends DataServiceMarker {

    @Inject
    private WidgetBO widgetBO;

    @Override
    protected WebDataService service(AbstractBaseAction ctx, Map<String, Object> params) throws WebOSBOException {
        // The lookup key comes only from the "id" entry of params, and any WebOSBOException raised
        // by the load reaches the caller unchanged.
        return new ObjectWebDataservice(widgetBO.load(XParamUtils.getString("id", params)));
    }

}
