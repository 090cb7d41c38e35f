/*
 * Records the current user's answer to a calendar request, for the URI calendar/reqconfirm. The
 * message parameter is checked first and the confirm parameter second. Each failed check adds a
 * violation to the action and throws WebOSBOException. The confirm value must pass both the
 * module's PartStat.valueOf and the ical4j PartStat constructor. Only then does requestConfirm
 * run, with the user, site and language taken from the action. A returned violation with a
 * non-empty code is passed on as a failure; otherwise the plain string SUCCESS is returned.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.data.PartStat;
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

@Named("calendarreqconfirm")
@XPortalDataService(roles = "$community", description = "Calendar service")
@XPortalPageRequest(uri = "calendar/reqconfirm", inherit = true, transaction = true, result = "json-xstream")
public class CalReqConfirmDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(CalReqConfirmDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> requestParam) throws WebOSBOException {

        final String uuid = XParamUtils.getString("message", requestParam);

        if (!StringUtils.hasLength(uuid)) {
            logger.error("Message ID is required.");
            action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // This check runs only after the message ID has been accepted, so a request that lacks
        // both values reports MESSAGE_ID_MISSED alone.
        final String confirm = XParamUtils.getString("confirm", requestParam);

        if (!StringUtils.hasLength(confirm)) {
            logger.error("Confirm status is required.");
            action.getViolation().add(new ViolationDTO("CONFIRM_STATUS", "CONFIRM_STATUS", 1, "CONFIRM_STATUS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Any Throwable raised inside this block, from valueOf or from the ical4j constructor, is
        // mapped to the CONFIRM_STATUS_BAD violation and a bad-request exception.
        try {
            if (PartStat.valueOf(confirm) == null) {
                logger.error("Confirm status {} is invalidate.", confirm);
                action.getViolation().add(new ViolationDTO("CONFIRM_STATUS", "CONFIRM_STATUS", 1, "CONFIRM_STATUS_BAD"));
                throw new WebOSBOException("Bad request!");
            }
            // the status must also be accepted as an iCalendar participation status
            new net.fortuna.ical4j.model.parameter.PartStat(confirm);
        } catch (Throwable e) {
            logger.error("Confirm status {} is invalidate.", confirm);
            action.getViolation().add(new ViolationDTO("CONFIRM_STATUS", "CONFIRM_STATUS", 1, "CONFIRM_STATUS_BAD"));
            throw new WebOSBOException("Bad request!");
        }

        // requestConfirm reports problems by returning a ViolationDTO instead of throwing. A null
        // result, or one whose code is empty, counts as success.
        ViolationDTO voilate = CaldFactoryManager.INSTANCE.service().requestConfirm(uuid, confirm, SecurityUtil.getPrincipal(), action.getSiteID(), action.getMultilangual());

        if (voilate != null && StringUtils.hasLength(voilate.getCode())) {
            action.getViolation().add(voilate);
            throw new WebOSBOException("Bad request!");
        }

        return new ObjectWebDataservice("SUCCESS");
    }
}
