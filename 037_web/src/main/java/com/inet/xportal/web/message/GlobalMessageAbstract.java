package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

import java.util.Set;

import net.sf.json.JSONObject;

/**
 * <b>The abstract class to define your global messages.</b> <br>
 * This class is recommended to construct of regular global messages. To define the globe messages, here are a couple of
 * things you may need to care about.
 *
 * <ul>
 * <li>You need to extend 'GlobalMessageAbstract' at first.</li>
 * <li>To implement the abstract method of 'eventListener', which set the all messages you want listen in.</li>
 * <li>To implement the abstract method of 'messageBuilder', which need to cover all fields from message 'Object' into
 * you own.</li>
 * </ul>
 *
 */
public abstract class GlobalMessageAbstract implements EventMessage {

    private static final long serialVersionUID = 161772489259173195L;

    /**
     * To cover the message objects.
     *
     * @param message The Object data strut
     */
    public GlobalMessageAbstract(JSONObject message, String event) {
        // This runs inside the superclass constructor, before subclass fields are initialized.
        // eventListener and messageBuilder must not rely on them; a set cached in a field would
        // still be null here. An unmatched event leaves the object unfilled.
        if(matched(event)) {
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
        // An exact lookup in the set. A null set throws NullPointerException.
        return eventListener().contains(event);
    }

}
