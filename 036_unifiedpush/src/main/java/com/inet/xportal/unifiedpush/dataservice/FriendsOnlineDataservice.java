/*
 * Returns the online friends of the logged-in account from the push factory. The endpoint is
 * mobile/online, and it takes no parameters.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

/**
 * Friends online list service
 */
@Named("unifiedpushfriendsonline")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "mobile/online", inherit = true, result = "json-xstream")
public class FriendsOnlineDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory service, AbstractBaseAction aba, Map<String, Object> parameters)
            throws WebOSBOException {
        // online is called with the session principal only, so any request parameters are ignored.
        return new ObjectWebDataservice(service.online(SecurityUtil.getPrincipal()));
    }

}
