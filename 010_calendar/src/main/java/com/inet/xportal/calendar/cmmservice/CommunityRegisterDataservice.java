/*
 * Registers the current user for the community calendar item named by the message parameter, for
 * the URI calendar/community/register. A missing message ID adds the violation code
 * MESSAGE_ID_MISSED to the action and throws WebOSBOException. An unknown ID does the same with
 * MESSAGE_NOT_FOUND. Otherwise the CalLinkEvent returned by communityRegister is sent back
 * unchanged.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.dataservice.AbstractCalReportDataservice;
import com.inet.xportal.calendar.model.CalLinkEvent;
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

@Named("calendarcommunityregister")
@XPortalDataService(roles = "$community", description = "Caldav service")
@XPortalPageRequest(uri = "calendar/community/register", inherit = true, transaction = true, result = "json-xstream")
public class CommunityRegisterDataservice extends AbstractCalReportDataservice {

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> requestParam) throws WebOSBOException {

        final String uuid = XParamUtils.getString("message", requestParam);

        if (!StringUtils.hasLength(uuid)) {
            // logger is not declared in this class; it is inherited from
            // AbstractCalReportDataservice.
            logger.error("Message ID is required.");
            action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CalLinkEvent result = CaldFactoryManager.INSTANCE.service().communityRegister(uuid, SecurityUtil.getPrincipal());

        // communityRegister signals an unknown message by returning null. That case becomes a
        // MESSAGE_NOT_FOUND violation rather than an empty response.
        if (result == null) {
            logger.error("Message {} is not found.", uuid);
            action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        return new ObjectWebDataservice(result);
    }
}
