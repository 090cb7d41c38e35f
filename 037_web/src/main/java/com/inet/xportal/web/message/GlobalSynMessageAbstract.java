package com.inet.xportal.web.message;

import com.inet.xportal.web.event.SynEventMessage;

import java.util.Set;

import net.sf.json.JSONObject;

/**
 * <b>This class is copy of class 'GlobalMessageAbstract'.</b> <br>
 * This class would be set as the synchronized cases.
 *
 */
public abstract class GlobalSynMessageAbstract implements SynEventMessage {

    private static final long serialVersionUID = -8038904426754704425L;

    /**
     * To cover the message objects.
     *
     * @param message The Object data strut
     */
    public GlobalSynMessageAbstract(JSONObject message, String event) {
        // Runs during superclass construction, before subclass field initializers. The two
        // abstract methods must not depend on instance fields. An unmatched event leaves the
        // object unfilled.
        if (matched(event)) {
            messageBuilder(message, event);
        }
    }

    /**
     * To list all messages you want to listen.
     *
     * @return All message strings.
     */
    protected abstract Set<String> eventListener();

    /**
     * To cover the message data into my customer message.
     *
     * @param message Object data strut
     */
    protected abstract void messageBuilder(JSONObject message, String event);

    /**
     * Check if this is one mapped message based on the {@code eventListener} return.
     */
    public final boolean matched(String event) {
        // eventListener is called on every check, and a null set throws NullPointerException.
        return eventListener().contains(event);
    }

}
