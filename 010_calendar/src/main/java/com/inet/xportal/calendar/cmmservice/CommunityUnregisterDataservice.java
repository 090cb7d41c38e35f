/*
 * Removes the current user's registration for the community calendar item named by the message
 * parameter, for the URI calendar/community/unregister. The parameter goes directly to
 * communityUnRegister together with the principal. The string that call returns is wrapped in an
 * IdentityDTO for the response.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("calendarcommunityunregister")
@XPortalDataService(roles = "$community", description = "Caldav service")
@XPortalPageRequest(uri = "calendar/community/unregister", inherit = true, transaction = true, result = "json-xstream")
public class CommunityUnregisterDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> requestParam) throws WebOSBOException {

        // The value is not checked in this method. Whatever getString yields for an absent
        // parameter is passed to communityUnRegister, and that call's handling decides the
        // outcome.
        final String uuid = XParamUtils.getString("message", requestParam);

        String result = CaldFactoryManager.INSTANCE.service().communityUnRegister(uuid, SecurityUtil.getPrincipal());

        return new ObjectWebDataservice(new IdentityDTO(result));
    }
}
