/*
 * Returns a published calendar entry for the URI calendar/published/view. It reads the message
 * parameter and rejects the request when that value is missing or empty. Otherwise it passes the
 * value, with the current principal, to the calendar service's publishedLoad. The loaded result is
 * wrapped in a HeaderDTO and then in an ObjectWebDataservice for the response.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.data.HeaderDTO;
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

@Named("calendarpublishedview")
@XPortalDataService(roles = "$community", description = "Published Calendar service")
@XPortalPageRequest(uri = "calendar/published/view", inherit = true, result = "json-xstream")
public class CalPublishedViewDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(CalPublishedViewDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> requestParam) throws WebOSBOException {

        final String uuid = XParamUtils.getString("message", requestParam);

        // A null or an empty message value fails hasLength. The MESSAGE_ID_MISSED violation is
        // recorded on the action before the exception is thrown, so the caller can report which
        // field was wrong.
        if (!StringUtils.hasLength(uuid)) {
            logger.error("Message ID is required.");
            action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        return new ObjectWebDataservice(new HeaderDTO(CaldFactoryManager.INSTANCE.service().publishedLoad(uuid, SecurityUtil.getPrincipal())));
    }
}
