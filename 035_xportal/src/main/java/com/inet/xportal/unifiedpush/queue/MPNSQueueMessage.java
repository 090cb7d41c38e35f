/*
 * Builds a Windows Phone queue entry whose payload is only the alert text, encoded through
 * MessageUtil once in the constructor. The text is prefixed with "[sender]" when a sender is set
 * and the prefix is not already there. Tokens are added later via getTokens.
 */
package com.inet.xportal.unifiedpush.queue;

import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.unifiedpush.sender.message.UnifiedPushMessage;
import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

/**
 * Window phone message (EventMessage de dua vao hang doi)
 *
 */
public class MPNSQueueMessage implements EventMessage {
    private static final long serialVersionUID = 3429216771495814795L;
    private final Variant variant;
    private final List<String> tokens = new ArrayList<String>();
    private final String pushMessage;

    public MPNSQueueMessage(Variant variant, UnifiedPushMessage message) {
        this.variant = variant;
        this.pushMessage = this.messageBuilder(message);
    }

    public Variant getVariant() {
        return this.variant;
    }

    public List<String> getTokens() {
        return this.tokens;
    }

    public String getPushMessage() {
        return this.pushMessage;
    }

    private String messageBuilder(UnifiedPushMessage message) {
        String tmp = null;
        try {
            tmp = message.getAlert();
            if (message.getSendHeader() != null && StringUtils.hasLength(message.getSendHeader().getSender())) {
                String sender = "[" + message.getSendHeader().getSender() + "]";
                // Checking the prefix first keeps "[bob]hi" from turning into "[bob][bob]hi".
                if (!message.getAlert().startsWith(sender)) {
                    tmp = sender + message.getAlert();
                }
            }
            return new String(MessageUtil.encode(tmp, "utf-8"));
        } catch (Throwable e) {
        }
        // Reached only when something in the try throws, so a failed build yields an empty payload
        // instead of an exception from the constructor.
        return "";
    }
}
