/*
 * Sends a push message from the logged-in account to one or more aliases. The endpoint is
 * message/push. content and alias are required and are checked in that order. application falls
 * back to "iChat" when it is absent or empty. The payload map and an AckMessageImpl are built, the
 * split aliases are added, and the message is handed to the factory with the principal and login
 * session. The call always answers "SUCCESS" once send returns.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.protocol.impl.AckMessageImpl;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Push message service
 */
@Named(value = "unifiedpushmessagepush")
@XPortalDataService(roles = "$community", description = "Unified push service")
@XPortalPageRequest(uri = "message/push", inherit = true, result = "json-xstream")
public class MessagePushDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory service, AbstractBaseAction aba, Map<String, Object> parameters)
            throws WebOSBOException {
        String content = XParamUtils.getString("content", parameters);
        if (!StringUtils.hasLength(content)) {
            logger.error("The content is required");
            aba.getViolation().add(new ViolationDTO("CONTENT", "CONTENT", 1, "CONTENT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String alias = XParamUtils.getString("alias", parameters);
        if (!StringUtils.hasLength(alias)) {
            logger.error("The alias is required");
            aba.getViolation().add(new ViolationDTO("ALIAS", "ALIAS", 1, "ALIAS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String application = XParamUtils.getString("application", parameters);
        if (!StringUtils.hasLength(application)) {
            // The fallback is applied here, so the message always carries a non-empty application
            // name.
            application = "iChat";
        }

        logger.debug("Message push is executing...");
        // The fixed entries badge "1", ttl "-1" and sound "default" are sent with every message.
        Map<String, String> data = new HashMap<>();
        data.put("badge", "1");
        data.put("ttl", "-1");
        data.put("sound", "default");
        // The same text is placed under both alert and content.
        data.put("alert", content);
        data.put("content", content);

        // The sender is the session principal, and the timestamp is the current time in
        // milliseconds.
        AckMessageImpl message = new AckMessageImpl(application, SecurityUtil.getPrincipal(), "Example Vendor", data,
                new Date().getTime());
        // A comma list such as "u1,u2" adds two aliases. Items are not trimmed.
        message.getAlias().addAll(CollectionUtils.asList(alias.split(",")));

        service.send(SecurityUtil.getPrincipal(), SecurityUtil.logginSession(), message);

        // Any failure would have to surface as an exception from send; otherwise the reply is this
        // fixed string.
        return new ObjectWebDataservice("SUCCESS");
    }
}
