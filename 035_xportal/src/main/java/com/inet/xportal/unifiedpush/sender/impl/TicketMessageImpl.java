/*
 * Fans one unified push message out into per-platform queue messages and hands them to the push
 * event component. Each entry of the send criteria's variant set is split into variant ID, variant
 * type and device token, and the token is gathered into a GCM, APN or MPNS queue message built
 * from the variant that variantBO loads for that ID. Before grouping, a "uuid" key in the payload
 * is moved onto the ack message's own uuid. The grouping maps and messages are local to each call,
 * so nothing is shared between sends, and nothing is queued when the variant set is empty.
 */
package com.inet.xportal.unifiedpush.sender.impl;

import com.inet.xportal.unifiedpush.api.VariantType;
import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.unifiedpush.queue.APNQueueMessage;
import com.inet.xportal.unifiedpush.queue.GCMQueueMessage;
import com.inet.xportal.unifiedpush.queue.MPNSQueueMessage;
import com.inet.xportal.unifiedpush.sender.SenderService;
import com.inet.xportal.unifiedpush.sender.message.SendCriteria;
import com.inet.xportal.unifiedpush.sender.message.UnifiedPushMessage;
import com.inet.xportal.web.bo.PushEventBO;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered for injection under the name UnifiedTicketMessageImpl.
 */
@Named("UnifiedTicketMessageImpl")
public class TicketMessageImpl implements SenderService
{
    private static final Logger logger = LoggerFactory.getLogger(TicketMessageImpl.class);

    /**
     * Resolves a variant ID to the variant record that each queue message is built from.
     */
    @Inject
    private GenericVariantBO variantBO;

    /**
     * Receives every finished queue message.
     */
    @Inject
    private PushEventBO eventBO;

    @Override
    public void send(UnifiedPushMessage message)
    {
        logger.debug("Processing send request with {} payload", message);
        SendCriteria criteria = message.getSendCriteria();
        // The uuid is set before it is removed; reversing the two steps would lose the value.
        // Afterwards the data map no longer holds the key.
        if (message.getAckMessage().getMessage().containsKey("uuid"))
        {
            message.getAckMessage().setUuid(message.getAckMessage().getMessage().get("uuid"));
            message.getAckMessage().getMessage().remove("uuid");
        }
        if (!CollectionUtils.isEmpty(criteria.getVariants()))
        {
            Map<String, GCMQueueMessage> gcmMessages = new LinkedHashMap<String, GCMQueueMessage>();
            // These stay null until the first matching entry, and a null message is simply not
            // queued at the end.
            APNQueueMessage apnMessage = null;
            MPNSQueueMessage mpnsMessage = null;
            // each entry is "variantID;variantType;deviceToken"
            for (String token : criteria.getVariants())
            {
                logger.debug("Processing send request with {} device token", token);
                String[] array = token.split(";");
                // Entries that do not split into exactly three parts are skipped without a log.
                // For example, "v1;ANDROID;tokA" gives ["v1", "ANDROID", "tokA"], while
                // "v1;ANDROID;" gives two parts because split drops trailing empty strings.
                if (array.length == 3)
                {
                    logger.debug("The variant type {} will be sent.", array[1]);
                    // The type must equal the enum constant's name exactly, case included; entries
                    // of any other type are ignored.
                    if (VariantType.ANDROID.name().equals(array[1]))
                    {
                        logger.debug("GCM token : {}", array[2]);
                        // Android entries are grouped by variant ID, so each message uses
                        // the credentials of its own variant.
                        GCMQueueMessage gcmMessage = gcmMessages.get(array[0]);
                        if (gcmMessage == null)
                        {
                            gcmMessage = new GCMQueueMessage(variantBO.loadByVariantID(array[0]), message);
                            gcmMessages.put(array[0], gcmMessage);
                        }
                        // Keeps each device token once per variant.
                        if (!gcmMessage.getTokens().contains(array[2]))
                        {
                            gcmMessage.getTokens().add(array[2]);
                        }
                    }
                    else if (VariantType.IOS.name().equals(array[1]))
                    {
                        //SENDING APN NOTIFICATION
                        logger.debug("APN token : {}", array[2]);
                        // Only one APN message exists per call, built from the variant of the
                        // first iOS entry; tokens from later iOS entries join it whatever their
                        // variant ID.
                        if (apnMessage == null)
                        {
                            apnMessage = new APNQueueMessage(variantBO.loadByVariantID(array[0]), message);
                        }
                        if (!apnMessage.getTokens().contains(array[2]))
                        {
                            apnMessage.getTokens().add(array[2]);
                        }
                    }
                    else if (VariantType.WINDOWPHONE.name().equals(array[1]))
                    {
                        //SENDING MPNS NOTIFICATION
                        logger.debug("Windows token : {}", array[2]);
                        // As for APN, the first Windows Phone entry's variant builds the single
                        // MPNS message.
                        if (mpnsMessage == null)
                        {
                            mpnsMessage = new MPNSQueueMessage(variantBO.loadByVariantID(array[0]), message);
                        }
                        if (!mpnsMessage.getTokens().contains(array[2]))
                        {
                            mpnsMessage.getTokens().add(array[2]);
                        }
                    }
                }
            }
            // One GCM queue message per Android variant, then at most one APN and one MPNS
            // message, reach eventBO in the order GCM, APN, MPNS.
            for (GCMQueueMessage gcmMessage : gcmMessages.values())
            {
                eventBO.message(gcmMessage);
            }
            if (apnMessage != null)
            {
                eventBO.message(apnMessage);
            }
            if (mpnsMessage != null)
            {
                eventBO.message(mpnsMessage);
            }
        }
    }
}
