/*
 * Carries a template ID, a server IP, a receiver and a deploy flag as a message object. It is
 * built either all at once by the four-argument constructor or field by field through setters. No
 * value is checked, and deploy stays false unless it is set.
 */
package com.inet.xportal.thesis.ai.message;

import com.inet.xportal.web.message.GlobalMessageAbstraction;

public class EventTemplateMessage extends GlobalMessageAbstraction {

    private static final long serialVersionUID = -7569955954338753078L;
    private String templateID;
    private String serverIP;
    private String receiver;
    /**
     * A primitive flag with no separate unset state; the no-argument constructor leaves it false.
     */
    private boolean deploy;

    public EventTemplateMessage() {

    }

    public EventTemplateMessage(String templateID, String serverIP, String receiver, boolean deploy) {
        this.templateID = templateID;
        this.serverIP = serverIP;
        this.receiver = receiver;
        this.deploy = deploy;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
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

    public boolean isDeploy() {
        return deploy;
    }

    public void setDeploy(boolean deploy) {
        this.deploy = deploy;
    }

}
