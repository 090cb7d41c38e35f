/*
 * Builds an Apple push queue entry. The constructor renders the UnifiedPushMessage into an APNS
 * JSON payload string once and copies its time-to-live. The token list starts empty and is filled
 * by whoever enqueues the entry, through getTokens.
 */
package com.inet.xportal.unifiedpush.queue;

import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.unifiedpush.sender.message.UnifiedPushMessage;
import com.inet.xportal.web.event.EventMessage;
import com.notnoop.apns.APNS;
import com.notnoop.apns.internal.Utilities;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * IPhone message (EventMessage de dua vao hang doi)
 *
 */
public class APNQueueMessage implements EventMessage {
    private static final long serialVersionUID = -852098818649815568L;
    private final Variant variant;
    /**
     * Mutable and returned directly by getTokens; adding device tokens to that list is how
     * recipients get attached after construction.
     */
    private final List<String> tokens = new ArrayList<>();
    private final String pushMessage;
    private final long ttl;

    public APNQueueMessage(Variant variant, UnifiedPushMessage message) {
        this.variant = variant;
        // The payload string is fixed here, so later changes to the source message do not reach
        // this entry.
        this.pushMessage = this.messageBuilder(message);
        this.ttl = message.getTimeToLive();
    }

    public Variant getVariant() {
        return this.variant;
    }

    public List<String> getTokens() {
        return this.tokens;
    }

    public String getPushMessage(){
        return this.pushMessage;
    }

    public long getTtl() {
        return this.ttl;
    }

    private String messageBuilder(UnifiedPushMessage message) {
        Map<String, Object> customFields = new HashMap<String, Object>();
        // Every data entry except "content" and "alert" (case-insensitive) becomes an APNS custom
        // field; the alert text travels only as the alert body.
        if(!CollectionUtils.isEmpty(message.getData())){
            for(final String key : message.getData().keySet()){
                if(!"content".equalsIgnoreCase(key) && !"alert".equalsIgnoreCase(key)){
                    customFields.put(key, message.getData().get(key));
                }
            }
        }
        String content = message.getAlert();
        // With sender "bob" and alert "hi" the body becomes "[bob]hi"; an alert that already
        // starts with "[bob]" is left as is, so building again never doubles the prefix.
        if(message.getSendHeader() != null && StringUtils.hasLength(message.getSendHeader().getSender())){
             String tmp = "[" + message.getSendHeader().getSender() + "]";
             if(!message.getAlert().startsWith(tmp)){
                 content = tmp + message.getAlert();
             }
        }
        return new String(Utilities.toUTF8Bytes(APNS.newPayload().alertBody(content)
                .badge(message.getBadge()).sound(message.getSound()).customFields(customFields).build()), Charset.forName("utf-8"));
    }
}
