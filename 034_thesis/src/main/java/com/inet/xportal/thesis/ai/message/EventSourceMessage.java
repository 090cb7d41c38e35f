/*
 * Carries an event ID, a server IP, a receiver, a remove flag and a brief text as a message
 * object. The four-argument constructor sets everything except brief, which only setBrief fills.
 * The remove flag is false after the no-argument constructor.
 */
package com.inet.xportal.thesis.ai.message;

import com.inet.xportal.web.message.GlobalMessageAbstraction;

public class EventSourceMessage extends GlobalMessageAbstraction {

    private static final long serialVersionUID = 5326065796745812846L;
    private String eventID;
    private String serverIP;
    private String receiver;
    private boolean remove;
    private String brief;

    public EventSourceMessage() {

    }

    /**
     * Leaves brief null; call setBrief afterwards when a brief text is needed.
     */
    public EventSourceMessage(String eventID, String serverIP, String receiver, boolean remove) {
        this.eventID = eventID;
        this.serverIP = serverIP;
        this.receiver = receiver;
        this.remove = remove;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

}
