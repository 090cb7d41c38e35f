/*
 * Reports, for each registered data service, whether its system log switch is on, as a map from
 * service name to flag.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

/**
 * To Read a list of business log switches from registered data service.
 *
 */
@Named("systembizloglist")
@XPortalDataService(roles = "$firm_admin", description = "Business service")
@XPortalPageRequest(uri = "system/bizloglist", result = "json-xstream")
public class SystemBizLogDataservice extends DataServiceMarker {

    public SystemBizLogDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        Map<String, Boolean> biz = new HashMap<String, Boolean>();
        for (String key : DataServiceManager.INSTANCE.cache().getKeys()) {
            DataServiceDTO ds = DataServiceManager.INSTANCE.cache().getItem(key);
            // Keyed by service name, so two services sharing a name leave only the flag of the one
            // visited last. An empty cache gives an empty map.
            biz.put(ds.getName(), ds.isSystemLog());
        }
        // Returned as a single object, not as a list.
        return new ObjectWebDataservice<Map<String, Boolean>>(biz);
    }
}
