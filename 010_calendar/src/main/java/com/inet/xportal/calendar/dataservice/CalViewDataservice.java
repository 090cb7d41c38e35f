/*
 * Answers calendar/view with one calendar event looked up by the message parameter. A signed-in
 * caller's principal is passed to the service side of CaldFactoryManager, while an anonymous
 * request goes to the publish side with the publish scope. Either way, a missing id or a null
 * header is rejected with a violation and a WebOSBOException, and a found header is returned
 * wrapped in a HeaderDTO.
 */
package com.inet.xportal.calendar.dataservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.data.HeaderDTO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("calendarview")
@XPortalDataService(description = "Caldav service")
@XPortalPageRequest(uri = "calendar/view", inherit = true, result = "json-xstream")
public class CalViewDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(CalViewDataservice.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String messageId = XParamUtils.getString("message", params);
        // Both null and empty ids are refused before any lookup is attempted.
        if (!StringUtils.hasLength(messageId)) {

            logger.error("Message ID is required.");
            action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CalHeader header = null;
        String principal = SecurityUtil.getPrincipal();
        // A null or empty principal means no one is signed in, which selects publish mode.
        if (StringUtils.hasLength(principal)) {

            header = CaldFactoryManager.INSTANCE.service().loadReadMessage(messageId, principal);

        } else {

            // Publish mode
            header = CaldFactoryManager.INSTANCE.publish().loadReadMessage(messageId, "publish");
        }

        // A null header is reported with MESSAGE_NOT_FOUND, so the client can tell a failed lookup
        // apart from a missing id.
        if (null == header) {
            logger.error("Message {} is not found.", messageId);
            action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        return new ObjectWebDataservice(new HeaderDTO(header));
    }
}
