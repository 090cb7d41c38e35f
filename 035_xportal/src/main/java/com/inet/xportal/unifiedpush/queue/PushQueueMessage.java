/*
 * Queue entry that keeps the UnifiedPushMessage itself, plus a variant and an alias list. It
 * serialises the message's ack part to JSON for a chosen set of aliases on demand.
 */
package com.inet.xportal.unifiedpush.queue;

import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.unifiedpush.sender.message.UnifiedPushMessage;
import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Push message (EventMessage de dua vao hang doi)
 *
 */
public class PushQueueMessage implements EventMessage {
    private static final long serialVersionUID = 92073374356743643L;
    private final Variant variant;
    private final List<String> alias = new ArrayList<String>();
    private final UnifiedPushMessage pushMessage;

    public PushQueueMessage(Variant variant, UnifiedPushMessage pushMessage) {
        this.variant = variant;
        this.pushMessage = pushMessage;
    }

    public Variant getVariant() {
        return this.variant;
    }

    public List<String> getAlias() {
        return this.alias;
    }
    
    /**
     * Temporarily replaces the ack message's alias list with the given aliases and serialises it.
     * The finally block then empties the list even if serialisation throws, so aliases held before
     * the call are lost. Calls on one instance must not overlap, since they share that list.
     */
    public String messageBuilder(List<String> alias) {
        this.pushMessage.getAckMessage().getAlias().clear();
        this.pushMessage.getAckMessage().getAlias().addAll(alias);
        try {
            return JSONUtils.toString(this.pushMessage.getAckMessage());
        } finally {
            this.pushMessage.getAckMessage().getAlias().clear();
        }
    }
    
    public UnifiedPushMessage getPushMessage() {
        return this.pushMessage;
    }
}
