/*
 * Builds an Android GCM queue entry. The constructor turns the UnifiedPushMessage into a GCM
 * Message once, carrying the sender-prefixed alert, sound, badge, time-to-live and a collapse key,
 * plus each other data entry as a string. Device tokens are attached afterwards through the list
 * returned by getTokens.
 */
package com.inet.xportal.unifiedpush.queue;

import com.google.android.gcm.server.Message;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.unifiedpush.sender.message.UnifiedPushMessage;
import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.shiro.util.StringUtils;

/**
 * Android message (EventMessage de dua vao hang doi)
 *
 */
public class GCMQueueMessage implements EventMessage {
    private static final long serialVersionUID = 4908004223493591709L;
    private final Variant variant;
    private List<String> tokens = new ArrayList<String>();
    private final Message pushMessage;

    public GCMQueueMessage(Variant variant, UnifiedPushMessage message) {
        this.variant = variant;
        this.pushMessage = this.messageBuilder(message);
    }

    public Variant getVariant() {
        return this.variant;
    }

    public List<String> getTokens() {
        return this.tokens;
    }

    public Message getPushMessage() {
        return this.pushMessage;
    }

    private Message messageBuilder(UnifiedPushMessage message) {
        Message.Builder builder = new Message.Builder();
        String tmp = null;
        // Any Throwable while preparing or encoding the alert leaves the "alert" key out, and
        // building carries on with the remaining fields.
        try{
            tmp = message.getAlert();
            if(message.getSendHeader() != null && StringUtils.hasLength(message.getSendHeader().getSender())){
                String sender = "[" + message.getSendHeader().getSender() + "]";
                if(!message.getAlert().startsWith(sender)){
                    tmp = sender + message.getAlert();
                }
           }
            builder.addData("alert", new String(MessageUtil.encode(tmp, "utf-8")));
        } catch(Throwable e){}
        
        builder.addData("sound", message.getSound());
        // GCM data values are strings, so the numeric badge is concatenated into text; for
        // example, 3 becomes "3".
        builder.addData("badge", "" + message.getBadge());
        long timeToLive = message.getTimeToLive();
        // A time-to-live of zero or more is used as given, cast to int; a negative value falls
        // back to the fixed 2419200.
        if(timeToLive >= 0){
            builder.timeToLive((int)timeToLive);
        } else {
            builder.timeToLive(2419200);
        }
        // The ack message's UUID is the collapse key when present; otherwise a fresh random UUID
        // gives this message a key of its own.
        if(StringUtils.hasLength(message.getAckMessage().getUuid())){
            builder.collapseKey(message.getAckMessage().getUuid());
        } else {
            builder.collapseKey(UUID.randomUUID().toString());
        }
        for(final String key : message.getData().keySet()){
            if(!"content".equalsIgnoreCase(key) && !"alert".equalsIgnoreCase(key)){
                // Each value is stringified and encoded separately, so a failure drops only that
                // key; "content" and "alert" are skipped, as in the alert step.
                try{
                    Object value = message.getData().get(key);
                    builder.addData(key, new String(MessageUtil.encode(value == null ? null : value.toString(), "utf-8")));
                }catch(Throwable e){}
            }
        }
        return builder.build();
    }
}
