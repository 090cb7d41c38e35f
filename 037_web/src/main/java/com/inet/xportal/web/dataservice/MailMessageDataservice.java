/*
 * Sends an HTML mail from request parameters for the mail/marketing request, whose model carries a
 * captcha. The subject, receiver list and content are each required and checked in that order. The
 * first one missing adds a violation and aborts with WebOSBOException. Valid input is set on the
 * injected JavaMailBO and sent to every comma-separated receiver. Any send failure is turned into
 * a SENT_FAIL violation.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.JavaMailBO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mail service. Receives mail sent method request for the Ajax request in
 * page. Not encrypts the mail content. The request model carries the captcha.
 */
@Named("mailmarketing") //contract-name
@XPortalDataService(description = "Mail service")
@XPortalPageRequest(uri = "mail/marketing", model = "com.inet.xportal.web.model.FormCaptchaMarker")
public class MailMessageDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(MailMessageDataservice.class);

    /**
     * The mail bean is configured with mime type, subject and content on each request before send
     * is called.
     */
    @Inject
    private JavaMailBO mailBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // Validation stops at the first missing field, so a request missing both subject and
        // content reports only SUBJECT_MISSED.
        String subject = XParamUtils.getString("subject", map);
        if (!StringUtils.hasLength(subject)) {
            logger.error("Subject is missed!");
            action.getViolation().add(new ViolationDTO("SUBJECT", "SUBJECT", 1, "SUBJECT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String receiver = XParamUtils.getString("receiver", map);
        if (!StringUtils.hasLength(receiver)) {
            logger.error("Receiver is missed!");
            action.getViolation().add(new ViolationDTO("RECEIVER", "RECEIVER", 1, "RECEIVER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String content = XParamUtils.getString("content", map);
        if (!StringUtils.hasLength(content)) {
            logger.error("Content is missed!");
            action.getViolation().add(new ViolationDTO("CONTENT", "CONTENT", 1, "CONTENT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // Content is always sent as text/html, whatever markup the caller supplied.
        mailBO.setMimetype("text/html");
        mailBO.setSubject(subject);
        mailBO.setContent(content);
        try {
            mailBO.send(receiver.split(","));
            // The result code is the literal "SUCESS", as the front end receives it.
            return new ObjectWebDataservice<>(new IdentityDTO("SUCESS"));
        } catch (Throwable th) {
            logger.error("Mail sent error!", th);
            action.getViolation().add(new ViolationDTO("SENT", "SENT", 1, "SENT_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
    }
}
