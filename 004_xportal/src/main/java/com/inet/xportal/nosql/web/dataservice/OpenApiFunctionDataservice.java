/*
 * Serves the list of discovered service methods flagged as open API under the system/openapi page
 * URI, limited to the $sub_admin role. service wraps the list from openApi in a
 * ListWebDataservice. openApi walks every key of the discovery service cache and keeps the entries
 * whose isOpenApi is true.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

/**
 * Lists the discovered service methods that are exposed as open API.
 */
@Named("systemopenapi")
@XPortalDataService(description = "Data Security service", roles = "$sub_admin")
@XPortalPageRequest(inherit = true, uri = "system/openapi", result = "json-xstream")
public class OpenApiFunctionDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context)
            throws WebOSBOException {
        // The list is rebuilt from the discovery cache on each request rather than stored here.
        return new ListWebDataservice(openApi());
    }

    @ExposeAnnotation
    public List<ExposeMethod> openApi() {
        List<ExposeMethod> openedServices = new ArrayList<>();
        // An empty cache skips the scan, so the result is an empty list and never null.
        if (DiscoveryServiceManager.INSTANCE.services().cacheSize() > 0) {
            for (String classname : (Set<String>) (Set) DiscoveryServiceManager.INSTANCE.services().getKeys()) {
                ExposeMethodDTO exposeMethodDTO = DiscoveryServiceManager.INSTANCE.services().getItem(classname);
                // Entries are kept in the cache's key iteration order, with no sorting or
                // filtering beyond the open-API flag.
                if(exposeMethodDTO.isOpenApi()){
                    openedServices.add(exposeMethodDTO);
                }
            }
        }
        return openedServices;
    }
}
