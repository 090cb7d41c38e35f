package com.inet.xportal.nosql.web.service;

import com.inet.base.util.IoUtils;
import com.inet.xportal.nosql.web.message.EmailMessage;
import com.inet.xportal.notify.bo.NotifyTemplateBO;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.bo.JavaMailBO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.model.NotifyTemplate;
import com.inet.xportal.web.util.TemplateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dich vu gui thong tin mail
 */
@Named(value = "PushEventEmailService")
@XPortalEvent
public class PushEventEmailService implements EventProvider<EmailMessage> {

    private static final Logger logger = LoggerFactory.getLogger(PushEventEmailService.class);

    public static final String EMAIL_SUBJECT = "subject";
    public static final String EMAIL_BODY = "body";

    @Inject
    private JavaMailBO mailBO;

    @Override
    public void delivery(EmailMessage obj) {
        // A message without an ack sends no mail at all.
        if (obj.getAck() == null) {
            return;
        }
        // Gui thong bao qua mail
        mailBO.setContent(msgBuilder(obj.getProviderID(), obj.getFirmCode(), obj.getLanguage(), obj.getAck()));
        // This must run after msgBuilder, because msgBuilder may add the template subject to the
        // ack message map that getSubject reads.
        mailBO.setSubject(getSubject(obj.getAck()));
        if (StringUtils.hasLength(obj.getAck().getSender())) {
            // Ghi de nguoi gui
            mailBO.setSender(obj.getAck().getSender());
        }
        if (CollectionUtils.isEmpty(obj.getAck().getVariants())) {
            // Khong co file dinh kem
            mailBO.send(obj.getReceipients());
        } else {
            mailBO.send(attachmentBuilder(obj.getAck()), obj.getReceipients());
        }
    }

    private String msgBuilder(String providerID, String firmCode, String language, AckMessageImpl ack) {
        String content = "";
        if (StringUtils.hasLength(ack.getUuid())) {
            logger.debug("Load template: {}", ack.getUuid());
            // Load mẫu nếu đã xác định
            NotifyTemplate template = ConfigureLoader.INSTANCE.ini().getServiceContext()
                    .template(providerID, firmCode, language, ack.getUuid());
            logger.debug("Template with provider {} content : {}", firmCode, template);
            // Tìm thấy dữ liệu mẫu
            if (template != null && StringUtils.hasLength(template.getMessage())) {
                // The body is rendered with the message map as template variables, and the result
                // is written back into that same map under "body".
                ack.getMessage().put(EMAIL_BODY,
                        TemplateUtil.contentBuilder(template.getMessage(), ack.getMessage()));
                // A subject already in the message wins over the template subject. The template
                // subject is rendered after "body" has been added to the variables.
                if (!ack.getMessage().containsKey(EMAIL_SUBJECT)
                        && StringUtils.hasLength(template.getSubject())) {
                    ack.getMessage().put(EMAIL_SUBJECT,
                            TemplateUtil.contentBuilder(template.getSubject(), ack.getMessage()));
                }
            }
            // A notify provider's message (023 MessageFactory) names the provider by its UUID: its
            // template is the one stored for that provider and code.
            else if (StringUtils.hasLength(providerID)) {
                com.inet.xportal.notify.model.NotifyTemplate notify = WebContext.INSTANCE.cache()
                        .getBean(NotifyTemplateBO.class).loadByCode(providerID, ack.getUuid());
                if (notify != null && StringUtils.hasLength(notify.getMessage())) {
                    ack.getMessage().put(EMAIL_BODY, TemplateUtil.contentBuilder(notify.getMessage(), ack.getMessage()));
                    if (!ack.getMessage().containsKey(EMAIL_SUBJECT) && StringUtils.hasLength(notify.getSubject())) {
                        ack.getMessage().put(EMAIL_SUBJECT,
                                TemplateUtil.contentBuilder(notify.getSubject(), ack.getMessage()));
                    }
                }
            }
        }
        // Without a template body, the content is every message value joined by spaces and
        // trimmed. For example, {a:"Hi", b:"there"} gives "Hi there", in map iteration order.
        // Every value must be a String.
        if (ack.getMessage().containsKey(EMAIL_BODY)) {
            return ack.getMessage().get(EMAIL_BODY);
        } else {
            // Khong xac dinh dc noi dung mail
            for (String key : (Set<String>) (Set) ack.getMessage().keySet()) {
                content += " " + ack.getMessage().get(key);
            }
            logger.debug("Default content: {}", content);
        }
        return content.trim();
    }

    /**
     * Tieu de mail cua thong bao <code>ack</code>
     *
     * @return
     */
    private String getSubject(AckMessageImpl ack) {
        // Khong xac định dc thi se lay ten chuong trinh la tieu de
        if (!CollectionUtils.isEmpty(ack.getMessage())
                && ack.getMessage().containsKey(EMAIL_SUBJECT)) {
            return ack.getMessage().get(EMAIL_SUBJECT);
        }
        // With no subject in the message, the application name is used as the subject.
        return ack.getApplication();
    }

    /**
     * Danh sach file dinh kem mail
     *
     * @param ack thong bao
     * @return
     */
    private Map<String, File> attachmentBuilder(AckMessageImpl ack) {
        // Neu khong co variants tra ve null 
        if (CollectionUtils.isEmpty(ack.getVariants())) {
            return null;
        }
        Map<String, File> files = new HashMap<>();
        // Duyet danh sach file
        for (String temp : (Set<String>) (Set) ack.getVariants()) {
            File file = new File(temp);
            // Paths that do not exist or point to empty files are skipped, so the map can be empty
            // even when variants were given.
            if (file.exists() && file.length() > 0) {
                // The key is the display name, so two files with the same display name keep only
                // the last one.
                files.put(fileAttachName(ack, temp, file.getName()), file);
            }
        }
        return files;
    }


    /**
     * Ten file dinh kem mail
     *
     * @param ack      thong bao
     * @param file     duong dan file
     * @param fileName ten file
     * @return
     */
    private String fileAttachName(AckMessageImpl ack, String file, String fileName) {
        // A message entry keyed by the full file path overrides the attachment name.
        if (ack.getMessage().containsKey(file)) {
            return ack.getMessage().get(file);
        }
        // ten file dinh kem 
        String[] strs = fileName.split(IoUtils.FILE_SEPARATOR);
        return strs[strs.length - 1];
    }
}
