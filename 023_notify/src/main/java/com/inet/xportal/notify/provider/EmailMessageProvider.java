/*
 * Hands email notifications off as events instead of sending mail directly. send turns the
 * acknowledgement's alias list into recipients, wraps them with the provider's uuid in an
 * EmailMessage, and posts that through the injected PushEventBO. EmailMessage is the event type
 * PushEventEmailService declares it handles. Both fee methods always report zero.
 */
package com.inet.xportal.notify.provider;

import com.inet.xportal.notify.MessageProvider;
import com.inet.xportal.notify.message.EmailMessage;
import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.bo.PushEventBO;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("EmailMessageProvider")
public class EmailMessageProvider implements MessageProvider {

    public static final String EMAIL_PROVIDER = "EmailMessageProvider";

    @Inject
    private PushEventBO eventBO;

    @Override
    public int send(NotifyProvider provider, AckMessageImpl ack) {

        String[] receipients = getReceipients(ack);
        // -1 means there are no recipients, and nothing is posted.
        if (receipients == null || receipients.length <= 0) return -1;

        EmailMessage message = new EmailMessage(ack);
        // The uuid, not the code, becomes providerCode, and the email service uses it to look up
        // templates.
        message.setProviderCode(provider.getUuid());
        message.setReceipients(receipients);

        eventBO.message(message);

        // 0 only means the event was posted, not that the mail was delivered.
        return 0;
    }

    @Override
    public float estimateFee(NotifyProvider provider, AckMessageImpl ack, float rate) {

        return 0;
    }

    @Override
    public float actualFee(NotifyProvider provider, AckMessageImpl ack, int totalSuccess, float rate) {

        return 0;
    }

    /**
     * A null or empty alias list gives null, which send treats as no recipients.
     */
    private String[] getReceipients(AckMessageImpl ack) {

        if (CollectionUtils.isEmpty(ack.getAlias())) {

            return null;

        }
        else {

            return ack.getAlias().toArray(new String[0]);
        }
    }

}
