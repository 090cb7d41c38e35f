/*
 * Answers calendar/communityview with a single community event, looked up by the message
 * parameter. A missing or empty id is rejected before any lookup. Otherwise the header is loaded
 * through the publish side of CaldFactoryManager with the community scope, whether or not anyone
 * is signed in, and is returned wrapped in a HeaderDTO.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("calendarcommunityview")
@XPortalDataService(description = "Caldav service")
@XPortalPageRequest(uri = "calendar/communityview", inherit = true, result = "json-xstream")
public class CalCommunityViewDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(CalCommunityViewDataservice.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String messageId = XParamUtils.getString("message", params);
        logger.debug("Message ID : {}", messageId);

        // hasLength rejects both null and the empty string.
        if (!StringUtils.hasLength(messageId)) {

            logger.error("Message ID is required.");
            // The violation is recorded on the action before throwing, so the response can carry
            // the field-level reason along with the generic error.
            action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_IS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Unlike calendar/view, this path never consults the principal.
        CalHeader header = CaldFactoryManager.INSTANCE.publish().loadReadMessage(messageId, "community");
        return new ObjectWebDataservice(new HeaderDTO(header));
    }
}
