/*
 * Returns every redirect currently held in the RedirectPageManager cache as a key-to-item map,
 * copied into a new HashMap for the response.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

@Named("redirecturl")
@XPortalPageRequest(uri = "system/redirecturl", result = "json-xstream")
@XPortalDataService(roles = {"$firm_admin"}, description = "Redirect Page service")
public class RedirectURLDataservice extends DataServiceMarker
{
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        Map<String, Object> data = new HashMap<String, Object>();
        // The cache is read as it is at call time; nothing here filters by site or request
        // parameter.
        Set<String> keys = RedirectPageManager.INSTANCE.map().getKeys();
        for (String key : keys)
        {
            // map() is called again for each key, and each item is looked up by its key as it is
            // copied.
            data.put(key, RedirectPageManager.INSTANCE.map().getItem(key));
        }
        return new ObjectWebDataservice(data);
    }
}
