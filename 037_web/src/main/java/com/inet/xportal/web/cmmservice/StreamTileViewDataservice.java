/*
 * Renders the stream tile window and returns whatever StreamActivityAction.windowRender produces
 * as the JSON response. The page request annotation names StreamActivityAction as its action
 * class, which is what the cast in service depends on.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.StreamActivityAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * 
 * <b>StreamTileViewDataservice</b><br>
 * <p>
 * The service for Render Stream tile view.<br>
 * 
 */
@Named("streamtilewindow")
@XPortalDataService(roles = "$community", description = "Stream Window service")
@XPortalPageRequest(uri = "streamtile/window", inherit = true, action = "com.inet.xportal.web.action.StreamActivityAction", result = "json-xstream")
public class StreamTileViewDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The cast holds only when the request is dispatched with StreamActivityAction. Any other
        // action type would raise ClassCastException here.
        return new ObjectWebDataservice(((StreamActivityAction) action).windowRender());
    }
    
}
