/*
 * Returns the rendered global tile window as a JSON object. The page request annotation names
 * GlobalSearchAction as the handling action, and the result comes from its windowRender().
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.GlobalSearchAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("globaltilewindow")
@XPortalDataService(roles = "$community", description = "Global Window service")
@XPortalPageRequest(uri = "globaltile/window", inherit = true,
    action = "com.inet.xportal.web.action.GlobalSearchAction",
    result = "json-xstream")
public class GlobalTileViewDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        // The cast holds only while requests reach this service through the GlobalSearchAction
        // declared in the annotation; any other action type raises a ClassCastException.
        return new ObjectWebDataservice<Object>(((GlobalSearchAction)action).windowRender());
    }
}
