/*
 * Lists every resource message held in the MessageResourceManager cache for "system/message/list",
 * with no filter by site. Null entries are skipped, and an empty cache yields an empty list, never
 * null.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MessageResourceManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("resmsglist")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/list", result = "json-xstream")
public class MessageDataservice extends DataServiceMarker
{

    /**
     * all sites list
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model)
        throws WebOSBOException
    {
        List<TWPDataModel> twpModels = new ArrayList<>();
        // The size check skips the key walk when the cache is empty, and the list then stays
        // empty.
        if (MessageResourceManager.INSTANCE.cache().cacheSize() > 0)
        {
            for (String key : MessageResourceManager.INSTANCE.cache().getKeys())
            {
                // A key whose item comes back null is left out, so the list can be shorter than
                // the number of keys.
                TWPDataModel dto = MessageResourceManager.INSTANCE.cache().getItem(key);
                if (dto != null)
                {
                    twpModels.add(dto);
                }
            }
        }
        return new ListWebDataservice<>(twpModels);
    }
}
