/*
 * Returns the unread messages that a given sender has left for the logged-in account. The endpoint
 * is message/unread. The sender parameter is required, and a missing or empty value adds
 * SENDER_ADDRESS_MISSED and throws before the factory is queried.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Message unread service
 */
@Named("unifiedpushmsgunread")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "message/unread", inherit = true, result = "json-xstream")
public class MessageArchiveDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory service, AbstractBaseAction aba, Map<String, Object> parameters)
            throws WebOSBOException {
        String sender = XParamUtils.getString("sender", parameters);
        if (!StringUtils.hasLength(sender)) {
            logger.error("Sender is required");
            aba.getViolation().add(new ViolationDTO("SENDER_ADDRESS", "SENDER_ADDRESS", 1, "SENDER_ADDRESS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The recipient is always the session principal, and only the sender comes from the
        // request.
        return new ObjectWebDataservice(service.unreadMessage(SecurityUtil.getPrincipal(), sender));
    }

}
