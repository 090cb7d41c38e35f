/*
 * Serves one calendar entry as a downloadable .ics file for calendar/content. The message id is
 * checked first. Then CalHeaderBO reads the entry for the current principal, writing its content
 * into an in-memory buffer and returning its header. That buffer becomes the download stream set
 * on the FileDownloadAction named in the annotation, with the header's uuid as the file name. Any
 * failure after the id check is logged and turned into a WebOSBOException.
 */
package com.inet.xportal.calendar.dataservice;

import com.inet.xportal.calendar.bo.CalHeaderBO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("calendarcontent")
@XPortalDataService(description = "Caldav service")
@XPortalPageRequest(uri = "calendar/content", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class CalContentDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(CalContentDataservice.class);

    /**
     * Injected by the container; it is the only source of both the header and the file bytes.
     */
    @Inject
    private CalHeaderBO caldavBO;

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @SuppressWarnings("resource")
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String messageId = XParamUtils.getString("message", params);
        // This check sits outside the try, so a missing id throws directly with its violation
        // recorded and is not logged as a missing file.
        if (!StringUtils.hasLength(messageId)) {

            logger.error("Message ID is required.");
            action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        try {

            // The whole entry is held in memory; closing a ByteArrayOutputStream has no effect,
            // which is why the resource warning is suppressed.
            ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
            CalHeader calHeader = caldavBO.readMessage(messageId, SecurityUtil.getPrincipal(), byteOS);

            // When no header comes back (an unknown id, or one the caller may not read), it is
            // reported as an error like the failures below.
            if (null != calHeader) {

                // The cast relies on the annotation's action being FileDownloadAction; a different
                // action type fails here and is caught below.
                FileDownloadAction downloadAction = (FileDownloadAction) action;
                downloadAction.setFileName(calHeader.getUuid() + ".ics");
                downloadAction.setInputStream(new ByteArrayInputStream(byteOS.toByteArray()));
                downloadAction.setContentType("text/calendar");
            } else {
                throw new WebOSBOException("Bad request!");
            }

        } catch (Throwable e) {
            // Every failure, including a failed cast, is logged and reported to the caller as an
            // error.
            logger.error("File {} is not existed.", messageId, e);
            throw new WebOSBOException("Bad request!");
        }

        // The returned identity only echoes the id, while the file body reaches the client through
        // the stream set on the action for the stream result type.
        return new ObjectWebDataservice(new IdentityDTO(messageId));
    }
}
