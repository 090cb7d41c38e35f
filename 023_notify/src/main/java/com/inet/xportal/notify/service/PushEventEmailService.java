/*
 * Delivers EmailMessage events as mail through the injected JavaMailBO. delivery first sets
 * content, subject and an optional sender on the mail object, then sends it. Attachments are added
 * when the acknowledgement lists file paths in its variants. Body and subject come from a template
 * looked up by provider code and ack uuid and rendered against the ack's message map. The rendered
 * values are written back into that same map under "body" and "subject", so getSubject reads what
 * msgBuilder stored and must run after it.
 */
package com.inet.xportal.notify.service;

import com.inet.base.util.IoUtils;
import com.inet.xportal.notify.bo.NotifyTemplateBO;
import com.inet.xportal.notify.message.EmailMessage;
import com.inet.xportal.notify.model.NotifyTemplate;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.bo.JavaMailBO;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.util.TemplateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("PushEventEmailService")
@XPortalEvent(clazz = EmailMessage.class)
public class PushEventEmailService implements EventProvider<EmailMessage> {

    private static final Logger logger = LoggerFactory.getLogger(PushEventEmailService.class);

    public static final String EMAIL_SUBJECT = "subject";
    public static final String EMAIL_BODY = "body";

    @Inject
    protected JavaMailBO mailBO;

    @Inject
    private NotifyTemplateBO templateBO;

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.web.event.EventProvider#delivery(com.inet.xportal.web.event.EventMessage)
     */
    @Override
    public void delivery(EmailMessage message) {

        // Without an acknowledgement there is nothing to build, so no mail is sent.
        if (message.getAck() == null) return;

        // Order matters, because msgBuilder fills the subject entry that getSubject reads next.
        mailBO.setContent(msgBuilder(message.getProviderCode(), message.getAck()));

        mailBO.setSubject(getSubject(message.getAck()));

        if (StringUtils.hasLength(message.getAck().getSender())) mailBO.setSender(message.getAck().getSender());

        // With variants, attachmentBuilder can still return an empty map if none of the files
        // exist.
        if (CollectionUtils.isEmpty(message.getAck().getVariants())) mailBO.send(message.getReceipients());
        else mailBO.send(attachmentBuilder(message.getAck()), message.getReceipients());
    }

    private String msgBuilder(String provider, AckMessageImpl ack) {

        String content = "";

        if (StringUtils.hasLength(provider) && StringUtils.hasLength(ack.getUuid())) {

            logger.debug("Load template: {}", ack.getUuid());
            NotifyTemplate template = templateBO.loadByCode(provider, ack.getUuid());

            logger.debug("Template with provider {} content : {}", provider, template);
            if (template != null && StringUtils.hasLength(template.getMessage())) {

                // The body rendered from the template replaces any body already in the map. The
                // subject is only filled when the caller gave none.
                ack.getMessage().put(EMAIL_BODY, TemplateUtil.contentBuilder(template.getMessage(), ack.getMessage()));
                if (!ack.getMessage().containsKey(EMAIL_SUBJECT) && StringUtils.hasLength(template.getSubject())) {

                    ack.getMessage().put(EMAIL_SUBJECT, TemplateUtil.contentBuilder(template.getSubject(),
                                                                                    ack.getMessage()));
                }
            }
        }

        // A body set by the caller is used as it is, even when no template was found, and it is
        // not trimmed.
        if (ack.getMessage().containsKey(EMAIL_BODY)) {

            return ack.getMessage().get(EMAIL_BODY);

        }
        else {

            // Fallback joins every message value with spaces, in the map's iteration order, and
            // the result is trimmed.
            for (String key : ack.getMessage().keySet()) {

                content += " " + ack.getMessage().get(key);
            }
            logger.debug("Default content: {}", content);
        }

        return content.trim();
    }

    private String getSubject(AckMessageImpl ack) {

        if (!CollectionUtils.isEmpty(ack.getMessage()) && ack.getMessage().containsKey(EMAIL_SUBJECT)) {

            return ack.getMessage().get(EMAIL_SUBJECT);

        }
        else {

            // Without a subject entry, the application name becomes the subject.
            return ack.getApplication();
        }
    }

    private Map<String, File> attachmentBuilder(AckMessageImpl ack) {

        if (CollectionUtils.isEmpty(ack.getVariants())) return null;

        Map<String, File> fileList = new HashMap<String, File>();
        for (String fileName : ack.getVariants()) {

            File attach = new File(fileName);
            // Missing or zero-length files are skipped silently.
            if (!attach.exists() || attach.length() <= 0) continue;

            fileList.put(fileAttachName(ack, fileName, attach.getName()), attach);
        }

        return fileList;
    }

    private String fileAttachName(AckMessageImpl ack, String fileName, String attachAs) {

        // The message map can rename an attachment by using its path as the key. For example, key
        // "/tmp/a.pdf" with value "Invoice.pdf" attaches the file as Invoice.pdf.
        if (ack.getMessage().containsKey(fileName)) {

            return ack.getMessage().get(fileName);

        }
        else {

            // Otherwise the name is the last piece of the file name after splitting on
            // IoUtils.FILE_SEPARATOR.
            String[] parts = attachAs.split(IoUtils.FILE_SEPARATOR);

            return parts[parts.length - 1];
        }
    }
}
