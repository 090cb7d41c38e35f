/*
 * Returns every data service descriptor held in DataServiceManager's cache to administrators.
 * service() wraps the list built by registered() in a ListWebDataservice, unfiltered by site or
 * role.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * Registered services
 * 
 */
@Named("datasvcs")
@XPortalDataService(roles = "$firm_admin", description = "Registered service")
@XPortalPageRequest(uri = "system/service/register", result = "json-xstream")
public class RegisteredDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // When the cache is empty, registered() returns null instead of an empty list, and that
        // null is what gets wrapped.
        List<DataServiceDTO> servicesList = registered();
        return new ListWebDataservice<DataServiceDTO>(servicesList);
    }

    /**
     * Get registered services
     * 
     * @return registered services
     */
    private List<DataServiceDTO> registered() {
        // 取回所有的数据服务集合
        List<DataServiceDTO> services = null;
        // The size is read first so that an empty cache returns before any list is allocated or
        // any keys are walked.
        int size = DataServiceManager.INSTANCE.cache().cacheSize();
        if (size <= 0)
            return null;
        services = new ArrayList<>();
        // Each cached DataServiceDTO is added as stored, in the cache's key order, one entry per
        // key.
        for (String key : DataServiceManager.INSTANCE.cache().getKeys()) {
            services.add(DataServiceManager.INSTANCE.cache().getItem(key));
        }
        return services;
    }
}
