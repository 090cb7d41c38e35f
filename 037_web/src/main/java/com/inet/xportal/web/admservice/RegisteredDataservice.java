/*
 * Lists every data service description held in the DataServiceManager cache.
 */
package com.inet.xportal.web.admservice;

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
 * Return the registered dataservice list.
 */
@Named("datasvcs")
@XPortalDataService(roles = "$firm_admin", description = "Registered service")
@XPortalPageRequest(uri = "system/service/register", result = "json-xstream")
public class RegisteredDataservice extends DataServiceMarker {

    public RegisteredDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        // The list comes straight from registered(), so it can be null.
        return new ListWebDataservice<DataServiceDTO>(registered());
    }

    /**
     * return registered dataservice list.
     * 
     * @return DataServices
     */
    private List<DataServiceDTO> registered() {
        // An empty cache yields null, not an empty list, and ListWebDataservice is built around
        // that null.
        if (DataServiceManager.INSTANCE.cache().cacheSize() <= 0) {
            return null;
        }
        List<DataServiceDTO> list = new ArrayList<DataServiceDTO>();
        // Items are gathered in the cache's key order, one per key.
        for (String key : DataServiceManager.INSTANCE.cache().getKeys()) {
            list.add(DataServiceManager.INSTANCE.cache().getItem(key));
        }
        return list;
    }
}
