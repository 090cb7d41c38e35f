/*
 * Sends email asynchronously. The MIME message is built and stored through EmailQueueManager, and
 * only the returned key travels through the message queue. The public queue overloads build the
 * message with the shared mailBO, store it to obtain a key, and queue a JSON object holding
 * "mailqueue" and "mailkey". On delivery, messageDelivery asks EmailQueueManager to send the
 * stored message by that key. Failures at every stage are logged and swallowed, never thrown to
 * the caller.
 */
package com.inet.xportal.thesis.queueservice;

import com.inet.xportal.thesis.kafka.QueueProcessAbstraction;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.bo.JavaMailBO;
import com.inet.xportal.web.cache.EmailQueueManager;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.JSONUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.mail.internet.MimeMessage;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("MailQueueMessageBO")
public class MailQueueMessageBO extends QueueProcessAbstraction {

    /**
     * One injected instance whose sender, subject and content are set just before each build, so
     * those setters must run before mailBO.queue is called.
     */
    @Inject
    private JavaMailBO mailBO;

    @Inject
    protected MailQueueMessageBO(@ApplicationContext(context = "CloudThesisConfig"
    ) final CloudThesisConfig config) {
        super(config);
    }

    @Override
    public boolean matched(JSONObject message) {
        return JSONUtils.hasKey(message, "mailqueue")
                && message.getBoolean("mailqueue");
    }

    /**
     * Same as the five-argument overload with no template variables.
     */
    public void queue(final String body, final String subject, String sender, final String[] recipients) {
        queue(body, subject, null, sender, recipients);
    }

    /**
     * An empty sender falls back to the application email. If that is empty too, a warning is
     * logged and nothing is queued.
     */
    public void queue(final String body, final String subject, final Map<String, ?> variables,
            String sender, final String[] recipients) {
        if (!StringUtils.hasLength(sender)) {
            sender = ConfigureLoader.INSTANCE.serviceContext().applicationEmail();
            if (!StringUtils.hasLength(sender)) {
                logger.warn("Email sender is REQUIRED.");
                return;
            }
        }
        try {
            logger.debug("queue {} with {}", sender, recipients);
            mailBO.setSender(sender);
            mailBO.setSubject(subject);
            mailBO.setContent(body);
            // With null or empty variables the body is used as is. Otherwise mailBO.queue receives
            // the variables along with the recipients.
            if (CollectionUtils.isEmpty(variables)) {
                queue(mailBO.queue(recipients), sender);
            } else {
                queue(mailBO.queue(variables, recipients), sender);
            }
            logger.debug("queue {} successfully.", subject);
        } catch (Throwable thrown) {
            logger.warn("Email queue fail.", thrown);
        }
    }

    /**
     * A null or empty key from EmailQueueManager means nothing is put on the queue.
     */
    public void queue(MimeMessage message, String sender) {
        try {
            final String key = EmailQueueManager.INSTANCE.queue(message, sender);
            if (StringUtils.hasLength(key)) {
                queue(key);
            }
        } catch (Throwable thrown) {
            logger.warn("Email message {} queue fail.", message, thrown);
        }
    }

    /**
     * Only the storage key is serialized, so the JSON payload stays small whatever the email size.
     */
    private void queue(final String key) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("mailqueue", true);
            jsonObject.put("mailkey", key);
            queueMessage(jsonObject.toString());
        } catch (Throwable thrown) {
            logger.warn("Queue {} to Kafka fail.", key, thrown);
        }
    }

    @Override
    public void messageDelivery(JSONObject message) {
        logger.debug("messageDelivery : {}", message);
        if (JSONUtils.hasKey(message, "mailkey")) {
            final String mailKey = message.getString("mailkey");
            // An empty key is ignored. Send failures are logged and not retried here.
            if (StringUtils.hasLength(mailKey)) {
                try {
                    EmailQueueManager.INSTANCE.send(mailKey);
                } catch (Throwable thrown) {
                    logger.warn("Email {} sent fail.", message, thrown);
                }
            }
        }
    }
}
